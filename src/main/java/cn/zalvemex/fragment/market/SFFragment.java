/*
 * Shows one instrument's intraday prices as an MPAndroidChart line chart and opens the full-screen
 * K-line screen on a double tap. onCreateView takes the instrument code from the host activity's
 * intent and, on the first call only, starts a request on the shared thread pool. The result comes
 * back through handler, which stores the points and the previous close and then calls
 * settingMPChart. settingMPChart sets up the chart and x axis, installs the label map built in
 * onCreateView, and gets its data from getLineData, which reads close_price for the right-axis
 * percentages.
 */
package cn.zalvemex.fragment.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.market.KLineFullActivity;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.FuturesTimeModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.widget.MyLineChart;
import cn.zalvemex.widget.MyXAxis;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SFFragment extends BaseFragment implements View.OnTouchListener{

    /**
     * Request parameters; only "code" is put, and only before the first request.
     */
    private Map<String, Object> map = new HashMap<>();
    private MyLineChart mChart;
    /**
     * Assigned in settingMPChart; setShowLabels needs it set first.
     */
    private   MyXAxis xAxisLine ;
    private List<FuturesTimeModel> chartList = new ArrayList<>();
    private String close_price;
    private View view;
    /**
     * Keys are minute slots on the 1441-slot x axis and values are label text; rebuilt on every
     * onCreateView call.
     */
    private SparseArray<String> stringSparseArray;
    /**
     * count holds the ACTION_DOWN presses since the last reset (0 to 2); firClick and secClick
     * hold their times in ms, or 0 when unset.
     */
    private int count=0;
    private long firClick=0;
    private long secClick=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read on every call, but only used when the view is first inflated, so a later code in
        // the intent is never requested.
        String code = getActivity().getIntent().getStringExtra("code");
        //生成x轴label
        stringSparseArray = setXLabels();
        // The view is inflated and the data requested once per fragment instance; later calls
        // reuse the built chart.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_sf, container, false);
            map.put("code",code);
            chartData(map);
        }

        // A reused view may still be attached to the previous container. It is detached here
        // because Android throws when adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        return view;
    }


    /**
     * Treats two ACTION_DOWN presses less than 500 ms apart as a double tap. For presses at 1000
     * and 1300 ms, 300 < 500, so KLineFullActivity opens on tab "0". For presses at 1000 and 1800
     * ms nothing opens. Both cases reset the counters, so the next press starts a new pair.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                count++;
                if (count==1){
                    firClick = System.currentTimeMillis();
                }else if(count==2){
                    secClick = System.currentTimeMillis();
                    if((secClick-firClick)<500){
                        Intent intent=new Intent(getActivity(), KLineFullActivity.class);
                        intent.putExtra("tab_index","0");
                        startActivity(intent);
                    }
                    count=0;
                    firClick=0;
                    secClick=0;
                }
                break;
        }
        return false;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Drops a message that lands after the fragment is detached, when getActivity and the
            // resources used below are no longer available.
            if (!isAdded()) return;
            switch (msg.what) {
                case 61:
                    // Unchecked cast; 61 is only sent with the successful Response as obj.
                    Response<ResultModel<ChartModel>> model = (Response) msg.obj;
                    chartList = model.body().getData().getChart();
                    // Must be stored before settingMPChart, because getLineData parses it for the
                    // right axis.
                    close_price = model.body().getData().getPre_close_price();

                    settingMPChart(chartList);

                    break;
                case 62:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * execute() blocks, so the request runs on the pool thread. Without a network nothing is
     * requested. A non-zero errcode posts nothing, and the chart keeps its no-data text; an
     * IOException posts 62, which tells the user.
     */
    private void chartData(final Map<String, Object> map) {
        // 加载数据
        if(NetworkUtil.isNetWork(getActivity())){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<ChartModel>> call = HttpRequestUtil.getFuturesTime(map);
                        Response<ResultModel<ChartModel>> modelResponse = call.execute();
                        // Retrofit leaves the body null for an unsuccessful HTTP status. Turning
                        // that into an IOException routes it to the 62 toast instead of failing on
                        // the errcode read.
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 61;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(62);
                    }
                }

            });
         }
    }

    /**
     * stringSparseArray and close_price must be set before this runs; getLineData parses
     * close_price.
     */
    private void settingMPChart(List<FuturesTimeModel> list) {
        // Looked up from the cached view on each call; the handler only gets here while the
        // fragment is added.
        mChart = (MyLineChart)view.findViewById(R.id.chart1);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("正在加载...");
        mChart.setDrawBorders(true);
        mChart.setDrawGridBackground(false);
        // Chart gestures are off so the chart neither pans nor zooms, but presses still reach the
        // view's OnTouchListener.
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        // onTouch counts the presses of a double tap
        mChart.setOnTouchListener(this);

        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        Legend mLegend = mChart.getLegend(); // 设置比例图标示
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        // 颜色
        mLegend.setTextColor(Color.RED);

        xAxisLine = mChart.getXAxis();
        xAxisLine.setDrawLabels(true); // 绘制标签
        xAxisLine.setPosition(XAxis.XAxisPosition.BOTTOM);//文字默认在坐标轴的下端,这里是底部

        // Animates the x axis over 2000 ms when the data is drawn.
        mChart.animateX(2000);

        //拿到从服务器获取的时间和价格数据
        ArrayList<String> dateArray = new ArrayList<String>();
        ArrayList<String> priceArray = new ArrayList<String>();

        // Copies each point's time and price strings in list order; only priceArray feeds the
        // chart.
        for(int i = 0; i < list.size(); i++){
            String date = list.get(i).getAnn_at();
            String price = list.get(i).getCurrent_price();
            dateArray.add(date);
            priceArray.add(price);
        }


       //设置x轴的Label；
        setShowLabels(stringSparseArray);

        //设置Y轴数据
        LineData mLineData = getLineData(priceArray,mChart);

        // setData replaces any earlier data, and invalidate redraws with the new axes.
        mChart.setData(mLineData);
        mChart.invalidate();
    }


    /**
     * Builds the single price data set and sets up both y axes: the left in prices, the right in
     * change relative to close_price.
     */
    private LineData getLineData(ArrayList<String> priceArray, MyLineChart chart) {

        List<String> priceList = new ArrayList<>();

        // y轴的数据
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        for (int i = 0; i < priceArray.size(); i++) {
            String price = priceArray.get(i);
            priceList.add(price);
            // Float.parseFloat throws on a price string that is not a number. The entry's x is the
            // list index i, so the i-th point sits in minute slot i whatever its time string says.
            float value = Float.parseFloat(priceArray.get(i));
            yValues.add(new Entry(value, i));
        }

        // y轴左侧的标签显示
        YAxis leftAxis = chart.getAxisLeft();
        // Passing true forces exactly 5 evenly spaced labels.
        leftAxis.setLabelCount(5, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawAxisLine(false); // true是坐标轴线，y轴右边那条线
         //自定义实现YAxisValueFormatter
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // "#0.00" keeps at least one integer digit and two decimals, so 98.5 is shown as
                // 98.50.
                DecimalFormat mFormat = new DecimalFormat("#0.00");//格式化Y轴刻度
                return mFormat.format(value);
            }
        });

        // The left axis bounds are built by Utils from the list's maximum, its minimum, and
        // addVal, which is derived from both extremes and 0.2f.
        float addVal = Utils.mul(Utils.sub((float)Utils.getMaxValue(priceList),(float)Utils.getMinValue(priceList)),0.2f);
        float maxValueLeft = Utils.add((float) Utils.getMaxValue(priceList),addVal);
        float minValueLeft = Utils.sub((float) Utils.getMinValue(priceList),addVal);

        leftAxis.setAxisMaxValue(maxValueLeft);
        leftAxis.setAxisMinValue(minValueLeft);

        // y轴右侧的标签显示
        YAxis rightAxis = chart.getAxisRight();

        rightAxis.setLabelCount(5, true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // The "%" suffix makes DecimalFormat multiply by 100, so a ratio of 0.0123 is
                // shown as 1.23%.
                DecimalFormat mFormat = new DecimalFormat("#0.00%");//格式化百分比
                return mFormat.format(value);
            }
        });
        DecimalFormat mFormat = new DecimalFormat("0.0000");

        // The right bounds express the left bounds as change from close_price, so both axes mark
        // the same heights. Float.parseFloat throws if close_price is null or not a number.
        float maxValueRight = Utils.div(maxValueLeft-Float.parseFloat(close_price),Float.parseFloat(close_price),4) ;
        float minValueRight = Utils.div(minValueLeft-Float.parseFloat(close_price),Float.parseFloat(close_price),4) ;

        rightAxis.setAxisMaxValue(maxValueRight);
        rightAxis.setAxisMinValue(minValueRight);


        //Y轴数据集
        LineDataSet lineDataSet = new LineDataSet(yValues,"");
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(Color.rgb(166,203,232)); //设置填充色
        lineDataSet.setLineWidth(1.75f);
        lineDataSet.setDrawCircles(false); // 不绘制圆点
        lineDataSet.setHighLightColor(Color.WHITE); // 高亮的线的颜色
        lineDataSet.setColor(Color.rgb(71,163,233));

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);
        //设置x轴的坐标值
        return new LineData(getMinutesCount(),lineDataSets);
    }

    /**
     * Keys are minute offsets on the x axis, 360 minutes (six hours) apart. Slots 0 and 1440 both
     * read 06:00, so the axis spans a full day starting at six.
     */
    private SparseArray<String> setXLabels() {
        SparseArray<String> xLabels=new SparseArray<>();
        xLabels.put(0,"06:00");
        xLabels.put(360,"12:00");
        xLabels.put(720,"18:00");
        xLabels.put(1080,"24:00");
        xLabels.put(1440,"06:00");
        return xLabels;
    }


    public String[] getMinutesCount() {
        // 24 * 60 + 1 = 1441 entries, all null; the x labels themselves come from setShowLabels.
        return new String[24 * 60 + 1];
    }


    /**
     * Hands the map to MyXAxis; this must run after settingMPChart has assigned xAxisLine.
     */
    public void setShowLabels(SparseArray<String> labels) {
        xAxisLine.setXLabels(labels);
    }

}
