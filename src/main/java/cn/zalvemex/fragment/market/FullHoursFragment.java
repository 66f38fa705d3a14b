/*
 * Fetches intraday prices for the variety whose code is held in VarietyInfoActivity.code and draws
 * them as one white line in a SlipLineChart. onCreateView starts chartData, which runs the request
 * on ThreadUtil.threadPool, stores the returned list in data and posts code 0, 11 or 12 to
 * mHandler. For code 0 the handler rebuilds ohlc from data, and then initTickChart styles the
 * chart. initTickChartLines then turns ohlc into the line's points.
 */
package cn.zalvemex.fragment.market;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.view.GridChart;
import cn.limc.androidcharts.view.SlipLineChart;
import cn.zalvemex.R;
import cn.zalvemex.activity.market.VarietyInfoActivity;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.FuturesTimeModel;
import cn.zalvemex.model.KLineModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 描述：行情分时图
 */

public class FullHoursFragment extends BaseFragment {

    /**
     * Kept so initTickChart can look up the chart after onCreateView has returned.
     */
    private View view;
    /**
     * One entry per price point, holding the price times 100 and a timestamp of the digits
     * yyyyMMddHHmmss as a long.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();
    SlipLineChart m_TickChart;
    /**
     * Written on the pool thread before message 0 is sent, then read in mHandler.
     */
    private List<FuturesTimeModel> data ;


    /**
     * Request parameters; only "code" is put.
     */
    private Map<String, Object> map = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_full_hour, container, false);
        // If NetworkUtil reports no network, chartData sends no message, so neither a toast nor
        // the chart appears.
        map.put("code", VarietyInfoActivity.code);
        chartData(map);
        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached, when getActivity() returns null
            // and the Toast calls would fail.
            if (!isAdded()) return;
            // Only case 11 reads this; messages 0 and 12 are sent empty, so obj is null for them.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0:
                    if (data != null && data.size()>0) {
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            FuturesTimeModel model = data.get(i);
                            // A value shaped "yyyy-MM-dd HH:mm:ss" becomes the 14 digits
                            // yyyyMMddHHmmss; any other character left over makes Long.parseLong
                            // throw NumberFormatException.
                            String time = model.getAnn_at().replace("-","").replace(":","").replace(" ","");
                            // The price is scaled by 100, e.g. 12.34 becomes 1234.0. ohlc was
                            // cleared above, so it holds this response's points only.
                            ohlc.add(new OHLCEntity(Double.valueOf(model.getCurrent_price()) * 100,Long.parseLong(time)));
                        }
                        // The chart is built only when at least one point arrived.
                        initTickChart();
                    }else {
                        Toast.makeText(getActivity(), "没有分时数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:// 接口返回错误

                    // body() is non-null here because the worker throws for a null body before it
                    // can send 11.
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*

      * 初始化分时图的坐标系及背景框线

      */
    private void initTickChart() {
        // Runs on every successful reply, so the same chart is looked up and restyled each time.
        m_TickChart = (SlipLineChart) view.findViewById(R.id.timeschart);
        m_TickChart.setVisibility(View.VISIBLE);
        m_TickChart.setBackgroundResource(R.color.black);

        // X轴颜色

        m_TickChart.setAxisXColor(Color.LTGRAY);

// Y轴颜色

        m_TickChart.setAxisYColor(Color.LTGRAY);

// 边框颜色

        m_TickChart.setBorderColor(Color.LTGRAY);

// 经度指标字体大小

        m_TickChart.setLongitudeFontSize(14);

// 经度指标字体颜色

        m_TickChart.setLongitudeFontColor(Color.LTGRAY);

// 纬度颜色

        m_TickChart.setLatitudeColor(Color.GRAY);

// 纬度指标字体颜色

        m_TickChart.setLatitudeFontColor(Color.LTGRAY);

// 经度颜色

        m_TickChart.setLongitudeColor(Color.GRAY);

// 数据范围：定义展示数据的起始位置 （从第 0 个点开始计数）

        m_TickChart.setDisplayFrom(0);

// 数据范围：定义展示多少条数据

        m_TickChart.setDisplayNumber(ohlc.size());

//设置可滑动的最小显示个数

        m_TickChart.setMinDisplayNumber(ohlc.size());

// 经线标题是否显示（如1/8、2/8、...）

        m_TickChart.setDisplayLongitudeTitle(true);

// 纬线标题是否显示（如0.01、0.02、...）

        m_TickChart.setDisplayLatitudeTitle(true);

// 是否显示纬线

        m_TickChart.setDisplayLatitude(true);

// 是否显示经线

        m_TickChart.setDisplayLongitude(true);

        // Inner padding of 5 on every side of the plotted area.
        m_TickChart.setDataQuadrantPaddingTop(5);

        m_TickChart.setDataQuadrantPaddingBottom(5);

        m_TickChart.setDataQuadrantPaddingLeft(5);

        m_TickChart.setDataQuadrantPaddingRight(5);

// X轴刻度位置（底部）

        m_TickChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);

// Y轴刻度位置（右侧）

        m_TickChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

// 数据为n/a的替代值

        m_TickChart.setNoneDisplayValue(new float[]{0});

// 绑定交叉线到蜡烛线

        m_TickChart.setBindCrossLinesToStick(GridChart.BIND_TO_TYPE_BOTH);

        // Lines go in last, after the display range was set to start at point 0 and span
        // ohlc.size() points, so the whole series is in view.
        initTickChartLines();
    }

    /**

     * 初始化分时图的线：

     * 类似于android中常用的Path进行绘图，<br>

     * 其中的原理是使用ArrayList<LineEntity<DateValueEntity>>的代表一组折线

     */

    private void initTickChartLines() {

        DecimalFormat df = new DecimalFormat("00");

// 第一组线


        List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();

        // Built in the same order as ohlc, one point per entry.
        List<DateValueEntity> arrMinsLineDatas = new ArrayList<>();
        for (int i = 0; i < ohlc.size(); i++) {
// 点
            String newDate = String.valueOf(ohlc.get(i).getDate());
            // Takes the last 6 digits as HHmmss and the first 8 as yyyyMMdd; a timestamp shorter
            // than 8 digits makes substring throw.
            String hms = newDate.substring(newDate.length()-6,newDate.length());
            String hour = hms.substring(0,2);
            String minute = hms.substring(2,4);
            String second = hms.substring(4,hms.length());
            String ymd = newDate.substring(0,8);
            String year = ymd.substring(0,4);
            String month = ymd.substring(4,6);
            String day = ymd.substring(6,ymd.length());
            String dataTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
            double price = ohlc.get(i).getCurrent();
            // The x value is only the 8-digit day part, e.g. yyyyMMdd parsed as an int, so all
            // points from one day share it; the price stays scaled by 100.
            arrMinsLineDatas.add(new DateValueEntity(Float.valueOf(price+""), Integer.parseInt(ymd)));
        }

// 线

        LineEntity<DateValueEntity> minsLineEntity = new LineEntity<DateValueEntity>();

        minsLineEntity.setTitle("line");

// 线颜色


        minsLineEntity.setLineColor(Color.WHITE);

// 线数据
        minsLineEntity.setLineData(arrMinsLineDatas);

        // The chart receives exactly one line.
        lines.add(minsLineEntity);

// 设置数据源
        m_TickChart.setLinesData(lines);
    }

    private void chartData(final Map<String, Object> map) {

        if(NetworkUtil.isNetWork(getActivity())){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks until the reply arrives, which is why this runs on the
                        // pool thread and not on the UI thread.
                        Response<ResultModel<ChartModel>> response = HttpRequestUtil.getFuturesTime(map).execute();
                        // Retrofit gives a null body for unsuccessful HTTP codes; turning that
                        // into an IOException routes it to message 12.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // The error code is compared as the string "0"; any other value, including
                        // "00", is treated as an error.
                        if (response.body().getErrcode().equals("0")) {
                            // Assigned before message 0 is sent, so the handler reads this reply's
                            // list.
                            data = response.body().getData().getChart();
                            mHandler.sendEmptyMessage(0);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 11;
                            // The whole response travels with the message so the handler can show
                            // its errmsg.
                            message.obj = response;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        // A failed request is logged and sends code 12; the chart stays hidden.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }

    }
}
