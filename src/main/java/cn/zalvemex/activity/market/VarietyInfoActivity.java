/*
 * Shows one futures contract: a header of price figures that refreshes on a timer, five chart tabs
 * backed by lazily created fragments, and a data row for a touched chart point. onCreate reads the
 * code from the intent, then requests the details and the chart data on the shared thread pool,
 * and the replies reach the main thread through the handler as messages 61, 62 and 51. Each detail
 * reply starts a MyThread that sleeps for the user's refresh interval and then requests again, so
 * polling runs as a chain that onResume starts and onPause breaks by interrupting and clearing the
 * thread field. clickLine and notClickLine swap the tab strip for the point data row, and shared
 * fills that row from LineChangeModel only when the touched time differs from the one stored in
 * SharedPreferences.
 */
package cn.zalvemex.activity.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.adapter.CustemSpinerAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.fragment.market.DayFragment;
import cn.zalvemex.fragment.market.FifteenFragment;
import cn.zalvemex.fragment.market.FiveFragment;
import cn.zalvemex.fragment.market.TJXFragment;
import cn.zalvemex.fragment.market.ThirtyFragment;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.FuturesDetailsModel;
import cn.zalvemex.model.LineChangeModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.widget.AbstractSpinerAdapter;
import cn.zalvemex.widget.SpinerPopWindow;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 期货合约界面
 */
public class VarietyInfoActivity extends BaseExitAnimActivity implements AbstractSpinerAdapter.IOnItemSelectListener {
    /**
     * Set to this activity in onCreate and used for toasts, network checks and SharedPreferences
     * access.
     */
    private Context context;
    /**
     * Static reference assigned in onCreate; nothing in this class clears it, so it keeps pointing
     * at the last created instance.
     */
    public static VarietyInfoActivity instance;

    //期货详情--时间
    private TextView toolbar_date_time;
    //加载frag
    private LinearLayout frag_tab_layout;
    //选中点数据
    private LinearLayout tab_data_layout;

    /**
     * Previous close price, written only when message 51 arrives; it stays at its prior value
     * (null on first use) if the chart request fails or returns another errcode.
     */
    public static String closePrice;
    //期货代码
    public static String code;

    //分时图切换
    private FragmentManager fragmentManager;
    //tab 0：分时图
    private TJXFragment sfFragment;
    //tab 3
    private FiveFragment fiveFragment;
    //tab 2：日k线图
    private DayFragment dayFragment;
    //tab 1：分钟k线图
    private FifteenFragment fifteenFragment;
    //tab 4
    private ThirtyFragment thirtyFragment;
    private TextView mTitle;//标题
    private TextView mDateTime;//时间
    //期货详情 --价格、涨跌、涨跌幅、今开...
    private TextView price;
    private TextView textView2;
    private TextView change_pr;
    private TextView today_price;
    private TextView close_price;
    private TextView height_price;
    private TextView low_price;
    private TextView hours_time;

    private Toolbar mToolbar;

    //分时图标题的布局
    private LinearLayout hoursLayout;
    private LinearLayout minutesLayout;
    private LinearLayout daysLayout;
    private LinearLayout weeksLayout;
    private LinearLayout monthLayout;

    //分时图标题/分钟章节的文字
    private TextView hoursText;
    private TextView minutesText;
    private TextView daysText;
    private TextView weeksText;
    private TextView monthText;
    //分钟弹出窗
    private SpinerPopWindow mSpinerPopWindow;
    private CustemSpinerAdapter custemSpinerAdapter;
    //分钟选择条件
    public static int minutesIndex;
    private List<String> minutesList = new ArrayList<String>();

    /**
     * Current link of the refresh chain. Null means polling is stopped, and only the thread equal
     * to this field may issue a request after its sleep.
     */
    private MyThread thread;//更新请求数据Thread

    //分时图显示时间
    private TextView line_time;
    //分时图：开、高、低、收
    private TextView line_open;
    private TextView line_height;
    private TextView line_low;
    private TextView line_close;
    //分时图：涨跌、涨跌幅
    private TextView line_lines;
    private TextView line_amp;

    private String name;
    private String current_price;
    //请求参数
    private Map<String, Object> map = new HashMap<>();

    //更新UI
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 61://期货合约数据详情

                    // Any case 61 message comes from getFuturesData after errcode "0", so body()
                    // and getData() are expected to be present here.
                    final Response<ResultModel<FuturesDetailsModel>> detailsModel = (Response<ResultModel<FuturesDetailsModel>>) msg.obj;
                    price.setText(detailsModel.body().getData().getCurrent_price());
                    mTitle.setText(detailsModel.body().getData().getName());

                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留两位小数
                    String priceStr = detailsModel.body().getData().getChange_price();
                    // The raw change price is parsed and shown with two decimals, e.g. "1.5"
                    // becomes "1.50"; a value that is not a number throws NumberFormatException on
                    // the main thread.
                    textView2.setText("" + decimalFormat.format(Double.valueOf(priceStr)));
                    // The zero test runs on the formatted text, so a tiny change that rounds to
                    // 0.00 shows as neutral; the sign test below reads the raw string.
                    if (String.valueOf(decimalFormat.format(Double.valueOf(priceStr))).equals("0.00")) {
                        //如果涨跌价格为0.00，字体颜色为white_88
                        textView2.setTextColor(getResources().getColor(R.color.white_88));
                    } else if (detailsModel.body().getData().getChange_price().contains("-")) {
                        //如果是负值，调成字体颜色为绿色
                        textView2.setTextColor(getResources().getColor(R.color.news_green));
                    } else {
                        //如果不为负值，调成字体颜色为红色
                        textView2.setTextColor(getResources().getColor(R.color.news_red));
                    }
                    // The percentage text and its zero test both go through Utils.strToPer, while
                    // the sign test uses the raw percentage string.
                    change_pr.setText(Utils.strToPer(detailsModel.body().getData().getChange_percent()));
                    //涨跌幅
                    if (Utils.strToPer(detailsModel.body().getData().getChange_percent()).equals("0%")) {
                        change_pr.setTextColor(getResources().getColor(R.color.white_88));
                    } else if (detailsModel.body().getData().getChange_percent().contains("-")) {
                        //如果是负值，调成字体颜色为绿色
                        change_pr.setTextColor(getResources().getColor(R.color.news_green));
                    } else {
                        //如果不为负值，调成字体颜色为红色
                        change_pr.setTextColor(getResources().getColor(R.color.news_red));
                    }
                    //今开、昨收、最高、最低
                    today_price.setText(detailsModel.body().getData().getOpen_price());
                    close_price.setText(detailsModel.body().getData().getPre_close_price());
                    height_price.setText(detailsModel.body().getData().getHigh_price());
                    low_price.setText(detailsModel.body().getData().getLow_price());

                    // The main price colour depends only on a minus sign in the percentage, so a
                    // zero change such as "0" takes the red branch, unlike the neutral colour used
                    // for the two change fields.
                    if (detailsModel.body().getData().getChange_percent().contains("-")) {
                        //跌，价格的字体为深绿
                        price.setTextColor(getResources().getColor(R.color.news_green));

                    } else {
                        //涨，价格的字体为深红
                        price.setTextColor(getResources().getColor(R.color.news_red));

                    }
                    toolbar_date_time.setVisibility(View.VISIBLE);
                    toolbar_date_time.setText(detailsModel.body().getData().getAnn_at());
                    String annAt = detailsModel.body().getData().getAnn_at();
                    //截取末尾的时间，如 12:23:52
                    String strTime = annAt.substring(annAt.length() - 8, annAt.length());
                    hours_time.setText(strTime);

                    // Restarts the refresh cycle unless onPause has cleared the field. The field is
                    // replaced, and a replaced thread stops without requesting, so one chain runs.
                    if (thread != null) {
                        thread = new MyThread();
                        thread.start();
                    }

                    break;

                case 62://详情请求失败
                    // A failed request (obj holds its exception) is told; either way the refresh
                    // cycle restarts as after message 61.
                    if (msg.obj != null) {
                        // R.string.net_error is shown only when the failure came with an
                        // exception; a non-zero errcode arrives with a null obj and stays silent.
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    if (thread != null) {
                        thread = new MyThread();
                        thread.start();
                    }
                    break;

                case 51://分时数据

                    final Response<ResultModel<ChartModel>> model = (Response<ResultModel<ChartModel>>) msg.obj;
                    // Only the previous close is kept from the chart reply; the rest of the
                    // ChartModel is dropped.
                    closePrice = model.body().getData().getPre_close_price();

                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView looks up views.
        setContentView(R.layout.activity_variety_info);
        context = this;
        instance = this;
        // The data row of this screen starts empty, so no touched time counts as shown yet.
        SharedPreferencesUtils.getInstance().setSharedPreferences(context, Constants.LineShare5, null);
        // fragmentManager has to exist before findView, because findView ends with
        // setTabSelection(0), which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();

        // code is static and also sent as the request parameter, so a newer instance of this
        // screen overwrites it for everyone reading the field.
        code = getIntent().getStringExtra("code");
        name = getIntent().getStringExtra("name");
        current_price = getIntent().getStringExtra("current_price");

        //code号
        map.put("code", code);

        //实例化组件
        findView();
        // With a null or empty token nothing is requested and no message is shown; only a missing
        // UserInforModel produces the token_error toast.
        if (null != Variable.ACCESS_TOKEN) {
            if (!"".equals(Variable.ACCESS_TOKEN)) {
                if (UserInforModel.getInstance() != null) {
                    //期货多数据
                    getFuturesData();
                    //期货分时数据
                    chartData(map);
                } else {
                    Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //实例化组件
    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_date_time = (TextView) findViewById(R.id.toolbar_date_time);
        // Both toolbar_date_time and mDateTime point to the same view.
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mDateTime = (TextView) findViewById(R.id.toolbar_date_time);

        //期货详情布局
        price = (TextView) findViewById(R.id.price);//价格
        textView2 = (TextView) findViewById(R.id.textView2);//涨跌
        change_pr = (TextView) findViewById(R.id.change_pr);//涨跌幅
        today_price = (TextView) findViewById(R.id.today_price);//今开
        close_price = (TextView) findViewById(R.id.close_price);//昨收
        height_price = (TextView) findViewById(R.id.height_price);//最高
        low_price = (TextView) findViewById(R.id.low_price);//最低
        hours_time = (TextView) findViewById(R.id.hours_time);//时间

        //frag加载
        frag_tab_layout = (LinearLayout) findViewById(R.id.frag_tab_layout);
        //选中点数据
        tab_data_layout = (LinearLayout) findViewById(R.id.tab_data_layout);
        //5个button布局
        hoursLayout = (LinearLayout) findViewById(R.id.market_hours);
        minutesLayout = (LinearLayout) findViewById(R.id.market_minutes);
        daysLayout = (LinearLayout) findViewById(R.id.market_days);
        weeksLayout = (LinearLayout) findViewById(R.id.market_weeks);
        monthLayout = (LinearLayout) findViewById(R.id.market_month);

        //布局点击
        hoursLayout.setOnClickListener(this);
        minutesLayout.setOnClickListener(this);
        daysLayout.setOnClickListener(this);
        weeksLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);

        //button文字
        hoursText = (TextView) findViewById(R.id.hours_text);
        minutesText = (TextView) findViewById(R.id.minutes_text);
        daysText = (TextView) findViewById(R.id.days_text);
        weeksText = (TextView) findViewById(R.id.weeks_text);
        monthText = (TextView) findViewById(R.id.month_text);

        //分时数据
        line_open = (TextView) findViewById(R.id.line_open);//开
        line_close = (TextView) findViewById(R.id.line_close);//收
        line_height = (TextView) findViewById(R.id.line_height);//最高
        line_low = (TextView) findViewById(R.id.line_low);//最低
        line_lines = (TextView) findViewById(R.id.line_lines);//涨跌
        line_amp = (TextView) findViewById(R.id.line_amp);//涨跌幅
        line_time = (TextView) findViewById(R.id.line_time);//时间


        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // The navigation click reaches onClick, whose NO_ID case finishes the activity.
        mToolbar.setNavigationOnClickListener(this);
        //分钟条件
        minutesList.add("5分钟");
        minutesList.add("15分钟");
        minutesList.add("30分钟");
        minutesList.add("60分钟");
        minutesList.add("2小时");
        minutesList.add("4小时");
        custemSpinerAdapter = new CustemSpinerAdapter(this);
        custemSpinerAdapter.refreshData(minutesList, 0);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdapter(custemSpinerAdapter);
        // Selections from the popup arrive in onItemClick.
        mSpinerPopWindow.setItemListener(this);

        //显示默认分时图
        setTabSelection(0);
    }

    //图表被点击时，显示选中点的数据
    public void clickLine(String tag) {
        // Swaps the tab strip for the data row; notClickLine swaps them back.
        frag_tab_layout.setVisibility(View.GONE);
        tab_data_layout.setVisibility(View.VISIBLE);
        try {
            // Expects a compact time of at least 14 characters laid out as yyyyMMddHHmmss: the
            // first eight give the date and the last six give hours, minutes and seconds, joined
            // as "yyyy-MM-dd HH:mm". A shorter or null value throws and is caught below, leaving
            // the row unchanged.
            String fullTime = LineChangeModel.getInstance().getTime();
            String hms = fullTime.substring(fullTime.length() - 6, fullTime.length());
            String hours = hms.substring(0, 2);
            String minutes = hms.substring(2, 4);
            String seconds = hms.substring(4, hms.length());

            String date = fullTime.substring(0, 8);
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, date.length());

            String time = year + "-" + month + "-" + day + " " + hours + ":" + minutes;
            String time1 = year + "-" + month + "-" + day;
            // For "Click_Minutes" the label and the dedupe key are the date with hours and
            // minutes; any other tag shows only the date but passes the full time, so each
            // distinct second counts as a new point.
            if (tag.equals("Click_Minutes")) {
                line_time.setText(time);
                shared(time);
            } else {
                line_time.setText(time1);
                shared(fullTime);
            }
        } catch (Exception ex) {
            //时间格式不符时忽略
        }
    }

    /**
     * Restores the tab strip after a touch ends; the data row keeps its last values until the next
     * clickLine.
     */
    public void notClickLine() {
        tab_data_layout.setVisibility(View.GONE);
        frag_tab_layout.setVisibility(View.VISIBLE);
    }

    //存储数据至SharedPreferences
    private void shared(String time) {
        //读取SharedPreferences
        String sTime = SharedPreferencesUtils.getInstance().getSharedPreferences(context, Constants.LineShare5);
        //时间不为空
        if (!TextUtils.isEmpty(time)) {
            //与存储的时间不相同（或尚未存储）时，才页面跟新数据
            if (!time.equals(sTime)) {
                String openStr = LineChangeModel.getInstance().getOpen();//开
                String closeStr = LineChangeModel.getInstance().getClose();//新
                String highStr = LineChangeModel.getInstance().getHigh();//高
                String lowStr = LineChangeModel.getInstance().getLow();//低
                // The four prices are shown as received; each is then coloured against the
                // previous settlement: red above, green below, white_88 when equal.
                line_open.setText(openStr);
                line_close.setText(closeStr);
                line_height.setText(LineChangeModel.getInstance().getHigh());
                line_low.setText(LineChangeModel.getInstance().getLow());
                //昨结算
                String lastClose = LineChangeModel.getInstance().getLastClose();

                //与昨结算比较，设置颜色
                if (Double.valueOf(closeStr) > Double.valueOf(lastClose)) {
                    line_close.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(closeStr) < Double.valueOf(lastClose)) {
                    line_close.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_close.setTextColor(getResources().getColor(R.color.white_88));
                }
                if (Double.valueOf(openStr) > Double.valueOf(lastClose)) {
                    line_open.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(openStr) < Double.valueOf(lastClose)) {
                    line_open.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_open.setTextColor(getResources().getColor(R.color.white_88));
                }
                if (Double.valueOf(highStr) > Double.valueOf(lastClose)) {
                    line_height.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(highStr) < Double.valueOf(lastClose)) {
                    line_height.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_height.setTextColor(getResources().getColor(R.color.white_88));
                }
                if (Double.valueOf(lowStr) > Double.valueOf(lastClose)) {
                    line_low.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(lowStr) < Double.valueOf(lastClose)) {
                    line_low.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_low.setTextColor(getResources().getColor(R.color.white_88));
                }

                String linesStr = LineChangeModel.getInstance().getLines();
                // Shown rounded to two decimals, e.g. "12.345" becomes "12.35" (String.format
                // rounds half up); the zero test uses this text while the sign test reads the
                // first character of the raw string.
                String strs = String.format("%.2f", Float.parseFloat(linesStr));
                line_lines.setText(strs);
                if (strs.equals("0.00")) {
                    line_lines.setTextColor(getResources().getColor(R.color.white_88));
                } else if (linesStr.substring(0, 1).equals("-")) {
                    line_lines.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_lines.setTextColor(getResources().getColor(R.color.news_red));
                }
                String ampStr = LineChangeModel.getInstance().getAmp();

                Log.e("%%%%%%%----", "额度：" + linesStr + "  幅度:" + ampStr);
                // Formatted through Utils.strToPer; its result is compared with "0%" for the
                // neutral colour, and the raw string's first character decides green or red.
                line_amp.setText(Utils.strToPer(ampStr));//涨跌幅 %
                if (Utils.strToPer(ampStr).equals("0%")) {
                    //涨跌幅的字体颜色
                    line_amp.setTextColor(getResources().getColor(R.color.white_88));
                } else if (ampStr.substring(0, 1).equals("-")) {
                    //涨跌幅的字体颜色
                    line_amp.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    //涨跌幅的字体颜色
                    line_amp.setTextColor(getResources().getColor(R.color.news_red));
                }
            }
            // Stored even when the row was not redrawn, so the last seen time is always the one
            // compared next.
            SharedPreferencesUtils.getInstance().setSharedPreferences(context, Constants.LineShare5, time);
        } else {
            // An empty or null time is stored too, which makes the next non-empty time count as
            // new.
            SharedPreferencesUtils.getInstance().setSharedPreferences(context, Constants.LineShare5, time);
        }
    }

    //设置tab被点击时选中的效果
    public void setTabSelection(int index) {
        //开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //隐藏所有的Fragment，防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        //将五个按钮恢复默认背景色
        changeBackground();
        switch (index) {
            case 0:
                hoursLayout.setBackgroundResource(R.color.black_99);
                hoursText.setTextColor(getResources().getColor(R.color.white_99));
                if (sfFragment == null) {
                    //如果分时图为空，则创建一个并添加到界面上
                    sfFragment = new TJXFragment();
                    transaction.add(R.id.market_frag, sfFragment);
                } else {
                    //如果分时图不为空，则直接将它显示出来
                    transaction.show(sfFragment);
                }
                break;
            // Tab 1 is the minutes tab; onItemClick sets minutesIndex before calling this, and an
            // existing fragment is only shown, not recreated.
            case 1:
                minutesLayout.setBackgroundResource(R.color.black_99);
                minutesText.setTextColor(getResources().getColor(R.color.white_99));
                if (fifteenFragment == null) {
                    //如果分钟K线图为空，则创建一个并添加到界面上
                    fifteenFragment = new FifteenFragment();
                    transaction.add(R.id.market_frag, fifteenFragment);
                } else {
                    //如果K线图不为空，则直接将它显示出来
                    transaction.show(fifteenFragment);
                }
                break;
            case 2:
                daysLayout.setBackgroundResource(R.color.black_99);
                daysText.setTextColor(getResources().getColor(R.color.white_99));
                if (dayFragment == null) {
                    //如果K线图（日）为空，则创建一个并添加到界面上
                    dayFragment = new DayFragment();
                    transaction.add(R.id.market_frag, dayFragment);
                } else {
                    //如果K线图（日）不为空，则直接将它显示出来
                    transaction.show(dayFragment);
                }
                break;
            // Tab 3 is the weeks button and uses FiveFragment.
            case 3:
                weeksLayout.setBackgroundResource(R.color.black_99);
                weeksText.setTextColor(getResources().getColor(R.color.white_99));
                if (fiveFragment == null) {
                    //如果K线图为空，则创建一个并添加到界面上
                    fiveFragment = new FiveFragment();
                    transaction.add(R.id.market_frag, fiveFragment);
                } else {
                    //如果K线图不为空，则直接将它显示出来
                    transaction.show(fiveFragment);
                }
                break;
            // Tab 4 is the month button and uses ThirtyFragment.
            case 4:
                monthLayout.setBackgroundResource(R.color.black_99);
                monthText.setTextColor(getResources().getColor(R.color.white_99));
                if (thirtyFragment == null) {
                    //如果K线图为空，则创建一个并添加到界面上
                    thirtyFragment = new ThirtyFragment();
                    transaction.add(R.id.market_frag, thirtyFragment);
                } else {
                    //如果K线图不为空，则直接将它显示出来
                    transaction.show(thirtyFragment);
                }
                break;
        }
        // Committing once applies the hides and the add or show together.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation listener set in findView reports no id, so it lands here.
            case View.NO_ID:
                finish();
                break;
            case R.id.market_hours:
                setTabSelection(0);
                break;
            // The minutes button does not switch tabs itself; it opens the popup, and the
            // selection in onItemClick switches to tab 1.
            case R.id.market_minutes:
                showSpinWindow();
                break;
            case R.id.market_days:
                setTabSelection(2);
                break;
            case R.id.market_weeks:
                setTabSelection(3);
                break;
            case R.id.market_month:
                setTabSelection(4);
                break;
        }
    }

    /**
     * Interrupting wakes a thread still sleeping so it ends without requesting; clearing the field
     * also blocks a thread that has finished sleeping and makes the handler skip restarting the
     * chain.
     */
    @Override
    public void onPause() {
        super.onPause();
        //页面onPause 停止请求数据 thread
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first launch, right after onCreate. The reply to onCreate's request then
        // replaces this thread, which stops after its sleep without requesting.
        thread = new MyThread();
        thread.start();
    }

    /*
    * 分钟弹出窗
    * */
    @Override
    public void onItemClick(int pos) {
        // Positions outside the list are ignored, leaving the tab and the label unchanged.
        if (pos >= 0 && pos < minutesList.size()) {
            String value = minutesList.get(pos);
            minutesText.setText(value);

            minutesIndex = pos;
            setTabSelection(1);
        }
    }

    //隐藏所有的 Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; ones never selected do not exist yet.
        if (sfFragment != null) transaction.hide(sfFragment);
        if (fiveFragment != null) transaction.hide(fiveFragment);
        if (dayFragment != null) transaction.hide(dayFragment);
        if (fifteenFragment != null) transaction.hide(fifteenFragment);
        if (thirtyFragment != null) transaction.hide(thirtyFragment);
    }

    //将5个button设置背景色
    private void changeBackground() {
        hoursLayout.setBackgroundResource(R.color.black_88);
        minutesLayout.setBackgroundResource(R.color.black_88);
        daysLayout.setBackgroundResource(R.color.black_88);
        weeksLayout.setBackgroundResource(R.color.black_88);
        monthLayout.setBackgroundResource(R.color.black_88);

        hoursText.setTextColor(getResources().getColor(R.color.white_88));
        minutesText.setTextColor(getResources().getColor(R.color.white_88));
        daysText.setTextColor(getResources().getColor(R.color.white_88));
        weeksText.setTextColor(getResources().getColor(R.color.white_88));
        monthText.setTextColor(getResources().getColor(R.color.white_88));
    }

    private void showSpinWindow() {

        // The popup width is matched to the label before it is shown so the list lines up under
        // it.
        mSpinerPopWindow.setWidth(minutesText.getWidth());
        mSpinerPopWindow.showAsDropDown(minutesText);
    }

    //请求分时数据（昨收价）
    private void chartData(final Map<String, Object> map) {
        //是否有网络连接
        if (NetworkUtil.isNetWork(context)) {
            //多线程
            ThreadUtil.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs synchronously on a pool thread, so the main thread is not blocked;
                        // only the message goes back to the handler.
                        Response<ResultModel<ChartModel>> modelResponse = HttpRequestUtil.getFuturesTime(map).execute();
                        // A missing body (for example an error status) is turned into an
                        // IOException and handled like a transport failure.
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        // Only errcode "0" posts message 51. Any other code, or an IOException,
                        // leaves closePrice as it was; the intraday chart, which makes the same
                        // request, tells the user.
                        if (modelResponse.body().getErrcode().equals("0")) {
                            //将数据Response 封装发送
                            message.what = 51;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取 详情
     */
    private void getFuturesData() {
        if (null != Variable.ACCESS_TOKEN) {
            if (!"".equals(Variable.ACCESS_TOKEN)) {
                //是否有网络连接
                if (NetworkUtil.isNetWork(context)) {
                    //多线程
                    ThreadUtil.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //请求期货详情数据
                                Response<ResultModel<FuturesDetailsModel>> response = HttpRequestUtil.getFuturesView(code).execute();
                                // An empty body becomes an IOException, so it reaches the catch
                                // and posts 62 with the exception, which shows the network error
                                // toast.
                                if (response.body() == null) throw new IOException("HTTP " + response.code());
                                Message message = handler.obtainMessage();
                                // Another errcode posts 62 and a failed request posts 62 with its
                                // exception, so the chain goes on at the next interval.
                                if (response.body() != null) {
                                    if (response.body().getErrcode().equals("0")) {
                                        //将数据Response 封装发送
                                        message.what = 61;
                                        message.obj = response;
                                        message.sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(62);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The exception is sent as obj so case 62 can tell a failed
                                // request from a non-zero errcode.
                                handler.obtainMessage(62, e).sendToTarget();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 按刷新频率延时后重新请求详情
     */
    class MyThread extends Thread {
        /**
         * Sleeps for the user's refresh interval, then requests the details again. A reply arrives
         * as message 61 (or 62 on failure), and that case starts a new MyThread, so the polling
         * runs as a chain of one-shot threads rather than a loop.
         */
        @Override
        public void run() {
            // Without a UserInforModel the thread ends without requesting, which stops the chain.
            if (UserInforModel.getInstance() != null) {
                int time = 0;
                // The refresh setting is mapped to milliseconds, e.g. "15秒" gives 15000. Any other
                // text leaves time at 0, so the request goes out without delay.
                String str = Utils.refresh(UserInforModel.getInstance().getRefresh_frequency());
                if (str.equals("5秒")) {
                    time = 5000;
                } else if (str.equals("10秒")) {
                    time = 10000;
                } else if (str.equals("15秒")) {
                    time = 15000;
                } else if (str.equals("30秒")) {
                    time = 30000;
                } else if (str.equals("1分")) {
                    time = 60000;
                }
                try {
                    // An interrupt from onPause lands in the catch below, so no request is made.
                    sleep(time);
                    // A thread replaced by the handler or cleared by onPause finds it no longer
                    // matches the field and ends without requesting, which keeps a single chain
                    // running.
                    if (thread == this) {
                        getFuturesData();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
