/*
 * Shows one instrument's intraday prices as a single line in an androidcharts SlipLineChart and
 * opens the full-screen K-line screen on a double tap. onCreateView inflates the layout and calls
 * chartData, which fetches the time-sharing points on the shared thread pool and stores them in
 * data before posting to mHandler. On message 0 the handler turns each point into an OHLCEntity in
 * ohlc. initTickChart then styles the chart, and initTickChartLines builds the line from ohlc.
 * Other messages toast the server's errmsg or a network error. replaceTickValue writes closes from
 * a list of entries onto the existing line and finds runs of non-zero values.
 */
package cn.zalvemex.fragment.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.entity.ShaleData;
import cn.limc.androidcharts.view.GridChart;
import cn.limc.androidcharts.view.SlipLineChart;
import cn.zalvemex.R;
import cn.zalvemex.activity.market.KLineFullActivity;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.FuturesTimeModel;
import cn.zalvemex.model.KLineModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DateTimeUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TJXFragment extends BaseFragment implements View.OnTouchListener{

    /**
     * Inflated anew on every onCreateView call, unlike SFFragment, which caches its view.
     */
    private View view;
    SlipLineChart mTickChart;

    /**
     * Filled by mHandler from data. initTickChart and initTickChartLines read it, so they run only
     * after it is filled.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();//数据

    private Map<String, Object> map = new HashMap<>();
    /**
     * Written on a pool thread before message 0 is sent, and read by mHandler when that message
     * arrives.
     */
    private List<FuturesTimeModel> data;
    /**
     * Double-tap press counter and press times, used as in SFFragment.
     */
    private int count=0;
    private long firClick=0;
    private long secClick=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each call inflates a new view and sends a new request.
        view = inflater.inflate(R.layout.frag_hours, container, false);
        String code = getActivity().getIntent().getStringExtra("code");
        //获取折线图的数据
        map.put("code",code);
        chartData(map);

        return view;
    }


    /**
     * Must run after ohlc is filled; it reads ohlc.size() and finishes by building the line data.
     */
    private void initTickChart() {
        mTickChart = (SlipLineChart)view.findViewById(R.id.timeschart);
        mTickChart.setVisibility(View.VISIBLE);
        mTickChart.setBackgroundResource(R.color.black);

        // 设置X轴颜色
        mTickChart.setAxisXColor(Color.LTGRAY);
        // 设置Y轴颜色
        mTickChart.setAxisYColor(Color.LTGRAY);
        // 设置边框颜色
        mTickChart.setBorderColor(Color.LTGRAY);
        // 设置经线字体大小
        mTickChart.setLongitudeFontSize(14);
        // 设置经线字体颜色
        mTickChart.setLongitudeFontColor(Color.LTGRAY);
        // 设置纬线颜色
        mTickChart.setLatitudeColor(Color.GRAY);
        // 设置纬线字体颜色
        mTickChart.setLatitudeFontColor(Color.LTGRAY);
        // 设置经线颜色
        mTickChart.setLongitudeColor(Color.GRAY);
        // 设置数据
        mTickChart.setDisplayFrom(0);
        // The display window starts at point 0 and covers every ohlc point; the minimum display
        // number is the same count.
        mTickChart.setDisplayNumber(ohlc.size());
        // 设置最小显示的个数
        mTickChart.setMinDisplayNumber(ohlc.size());
        // 设置是否显示经线标题
        mTickChart.setDisplayLongitudeTitle(true);
        // 设置是否显示纬线标题
        mTickChart.setDisplayLatitudeTitle(true);
        // 设置是否显示纬线
        mTickChart.setDisplayLatitude(true);
        // 设置是否显示经线
        mTickChart.setDisplayLongitude(true);
        // 设置数据区域 上补白
        mTickChart.setDataQuadrantPaddingTop(5);
        // 设置数据区域 下补白
        mTickChart.setDataQuadrantPaddingBottom(5);
        // 设置数据区域 左补白
        mTickChart.setDataQuadrantPaddingLeft(5);
        // 设置数据区域 右补白
        mTickChart.setDataQuadrantPaddingRight(5);
        // 设置X轴数据显示方向
        mTickChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        // 设置Y轴数据显示方向
        mTickChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        // 设置不显示的值
        mTickChart.setNoneDisplayValue(new float[] { 0 });
        // 设置十字线绑定方式
        mTickChart.setBindCrossLinesToStick(GridChart.BIND_TO_TYPE_BOTH);
        mTickChart.setOnTouchListener(this);
        // Line data is set last, after all display settings.
        initTickChartLines();
    }

    // 初始化分时线数据
    private void initTickChartLines() {
        DecimalFormat df = new DecimalFormat("00");

        // 创建多线的点数
        List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();

        List<DateValueEntity> arrMinsLineDatas = new ArrayList<DateValueEntity>();

        // Each date holds the yyyyMMddHHmmss digits made by mHandler. The last 6 digits give hour,
        // minute and second, and the first 8 give the day. A value shorter than 12 digits makes
        // substring throw.
        for (int i = 0; i < ohlc.size(); i++) {

            String str =String.valueOf(ohlc.get(i).getDate());
            String time = str.substring(str.length() - 6, str.length());
            String hh = time.substring(0,2);
            String mm = time.substring(2, 4);
            String ss = time.substring(4, time.length());

            String str1 = str.substring(0,8);
            String yyyy = str1.substring(0,4);
            String MM = str1.substring(4,6);
            String dd = str1.substring(6,str1.length());
            String date =  yyyy + "-" + MM + "-" + dd + " " + hh + ":" + mm + ":" + ss;

            String showTime = str.substring(0,12);

            double close = ohlc.get(i).getCurrent();

            // The close goes through a string to a Float. The point's date is only the 8-digit
            // day, so every point on the same day gets the same date; 8 digits fit in an int.
            arrMinsLineDatas.add(new DateValueEntity(Float
                    .valueOf(close+""), Integer.parseInt(str1)));


        }

        // One white line holds all points, and setLinesData hands the list to the chart.
        LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
        line.setTitle("line");
        line.setLineColor(Color.WHITE);
        line.setLineData(arrMinsLineDatas);
        lines.add(line);

        mTickChart.setLinesData(lines);
    }

    /**
     * Same double-tap rule as SFFragment: two presses under 500 ms apart open KLineFullActivity on
     * tab "0", and the counters reset after every second press. Returning false leaves the event
     * unconsumed.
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


    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Drops messages that arrive after the fragment is detached, when getActivity would no
            // longer give an activity for the toasts.
            if (!isAdded()) return;
            // Unchecked cast whose generic type is not checked at runtime. For message 12, obj is
            // null; only case 11 reads it, calling getErrmsg on its body.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {

                case 0:
                    // data is set on the pool thread before message 0 is posted. A null or empty
                    // result shows a toast instead of a chart.
                    if(data != null && data.size() > 0){
                        ohlc.clear();

                        for(int i=0;i<data.size();i++){
                            FuturesTimeModel model = data.get(i);
                            // Removing '-', ':' and ' ' turns "yyyy-MM-dd HH:mm:ss" into the 14
                            // digits yyyyMMddHHmmss, parsed as a long; Long.parseLong throws if
                            // any other character is left in.
                            String time = model.getAnn_at().replace("-","").replace(":","").replace(" ","");
                            // The price is scaled by 100, so "12.34" becomes 1234.0.
                            ohlc.add(new OHLCEntity(Double.valueOf(model.getCurrent_price())*100,Long.parseLong(time)));

                        }
                        // The chart is set up only after ohlc holds every point.
                        initTickChart();

                    }else{
                        Toast.makeText(getActivity(), "没有分时数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    // Shows the server's error message for a non-zero errcode.
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Writes closes from ohlcvDatas onto the chart's existing first line and records runs of
     * non-zero close in shaleDatas. It needs the lines set by initTickChartLines first, and a
     * non-empty list, since the last element is read.
     */
    private void replaceTickValue(List<OHLCEntity> ohlcvDatas) {
        //数据格式化  2016   0000
        DecimalFormat df = new DecimalFormat("00000000");
        // 对数据进行装载
        Map<String, OHLCEntity> mapOhlcvDatas = new HashMap<String, OHLCEntity>();
        for (OHLCEntity ohlcvData : ohlcvDatas) {

            // The key is the entry's date reformatted by DateTimeUtils.dateFormat with the two
            // patterns; a later entry with the same key replaces the earlier one.
            mapOhlcvDatas.put(DateTimeUtils.dateFormat(String.valueOf(ohlcvData.getDate()),"yyyy-MM-dd HH:mm:ss","2016HHmm"), ohlcvData);
        }
        // 分时线链表数据
        List<DateValueEntity> arrMinsLineDatas;

        Log.e("str----111--",ohlcvDatas.get(ohlcvDatas.size()-1).getDate()+"");

        // The last entry's date digits are rebuilt into "yyyy-MM-dd HH:mm:ss" so they can be
        // reformatted the same way as the map keys.
        String str =String.valueOf(ohlcvDatas.get(ohlcvDatas.size()-1).getDate());
        // 取最后时间
        String time = str.substring(str.length() - 6, str.length());
        // 得到时，分
        String hh = time.substring(0,2);
        String mm = time.substring(2, 4);
        String ss = time.substring(4, time.length());

        String str1 = str.substring(0,8);
        // 得到年，月，日
        String yyyy = str1.substring(0,4);

        String MM = str1.substring(4,6);
        String dd = str1.substring(6,str1.length());

        String rq =  yyyy + "-" + MM + "-" + dd + " " + hh + ":" + mm + ":" + ss;
        Log.e("str------",rq);
        // 转成数字进行装载
        long finalTime = Long.parseLong(DateTimeUtils.dateFormat(rq,"yyyy-MM-dd HH:mm:ss", "2016HHmm"));
        Log.e("finalTime-----2222-",finalTime+"");
        // 得到多空线
        ShaleData[] shaleDatas = new ShaleData[2];
        shaleDatas[0] = new ShaleData();
        shaleDatas[1] = new ShaleData();

        // 获得线段的链表数据
        int startIndex = -1;
        arrMinsLineDatas = mTickChart.getLinesData().get(0).getLineData();
        Log.e("arrMinsLineDatas.size()",""+arrMinsLineDatas.size());
        // Example with looked-up closes 0, 5, 5, 0, 7, 0 at i = 0..5: i=1 opens a run, i=3 closes
        // it as 1..2, i=4 opens a run, and i=5 closes it as 4..4. The first run goes to
        // shaleDatas[0] while its start index is -1; each later run overwrites shaleDatas[1].
        for (int i = 0; i < arrMinsLineDatas.size(); i++) {
            DateValueEntity lineData = arrMinsLineDatas.get(i);
            // 循环检查是否存在这一份数据
            if (mapOhlcvDatas.get(df.format(lineData.getDate())) != null) {
                lineData.setValue((float) mapOhlcvDatas.get(
                        df.format(lineData.getDate())).getClose());

                if (startIndex == -1
                        && mapOhlcvDatas.get(df.format(lineData.getDate()))
                        .getClose() != 0) {
                    startIndex = i;
                } else if (startIndex != -1
                        && mapOhlcvDatas.get(df.format(lineData.getDate()))
                        .getClose() == 0) {
                    // The point whose close is zero is not part of the run.
                    int finalIndex = i - 1;
                    if (shaleDatas[0].getStartIndex() == -1) {
                        shaleDatas[0]
                                .setStartIndex(startIndex);
                        shaleDatas[0]
                                .setFinalIndex(finalIndex);
                    } else {
                        shaleDatas[1]
                                .setStartIndex(startIndex);
                        shaleDatas[1]
                                .setFinalIndex(finalIndex);
                    }
                    startIndex = -1;
                } else if (startIndex != -1
                        && lineData.getDate() == finalTime) {
                    // The point at finalTime ends the run and is left out of it.
                    int finalIndex = i - 1;
                    if (shaleDatas[0].getStartIndex() == -1) {
                        shaleDatas[0]
                                .setStartIndex(startIndex);
                        shaleDatas[0]
                                .setFinalIndex(finalIndex);
                    } else {
                        shaleDatas[1]
                                .setStartIndex(startIndex);
                        shaleDatas[1]
                                .setFinalIndex(finalIndex);
                    }
                    startIndex = -1;
                }
            } else {
                // Points with no matching entry are set to 0.
                lineData.setValue(0.0f);
            }
        }
        Log.e("shaleDatas--",shaleDatas.length+"-------"+shaleDatas.toString());
        // postInvalidate schedules a redraw and may be called off the UI thread.
        mTickChart.postInvalidate();
    }


    /**
     * Same request as in SFFragment, but a non-zero errcode posts 11 so its errmsg is toasted. An
     * IOException is printed and posts 12.
     */
    private void chartData(final Map<String, Object> map) {
        //请求分时数据
        if(NetworkUtil.isNetWork(getActivity())){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<ChartModel>> call = HttpRequestUtil.getFuturesTime(map);
                        Response<ResultModel<ChartModel>> modelResponse = call.execute();
                        // A null body from an unsuccessful HTTP status is treated as an
                        // IOException and toasted as a network error.
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = mHandler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            // Stored before the message is sent, so mHandler finds it on arrival.
                            data = modelResponse.body().getData().getChart();
                            message.what = 0;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 11;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }

            });
        }
    }
}
