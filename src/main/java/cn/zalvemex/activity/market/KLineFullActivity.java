/*
 * Shows a full-screen quote chart for one instrument, with a tab row that switches five chart
 * fragments inside one container and a header that keeps refreshing its price. The minutes tab
 * opens a dropdown, and the interval picked there is kept in the static minutesIndex1. The refresh
 * is a loop: getFuturesData fetches on a pool thread, the handler paints the reply and starts a
 * MyThread1, and that thread sleeps for the user's refresh frequency before fetching again. The
 * field thread marks the live loop; onResume starts it and onPause clears it. clickLine and
 * notClickLine swap the tab row for a row of values at a touched chart point, and shared keeps the
 * last shown time in preferences so the same point is not painted twice.
 */
package cn.zalvemex.activity.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.adapter.CustemSpinerAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.fragment.market.FullDayFragment;
import cn.zalvemex.fragment.market.FullHoursFragment;
import cn.zalvemex.fragment.market.FullMinutesFragment;
import cn.zalvemex.fragment.market.FullMonthFragment;
import cn.zalvemex.fragment.market.FullWeekFragment;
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
import java.util.List;

import retrofit2.Response;

/**
 * K线：全屏
 */

public class KLineFullActivity extends BaseExitAnimActivity implements AbstractSpinerAdapter.IOnItemSelectListener {
    //分时、5分、15分....
    private LinearLayout hoursLayout, minutesLayout, daysLayout, weeksLayout, monthLayout, back_layout;
    //分时、5分、15分....
    private TextView hoursText, minutesText, daysText, weeksText, monthText;

    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including from the
     * handler and the pool task.
     */
    private Context context;
    /**
     * Dropdown under the minutes tab; its item clicks come back to onItemClick.
     */
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * The order of these labels fixes the meaning of minutesIndex1 and of the spinner positions,
     * for example index 2 is "30分钟".
     */
    private List<String> minutesList = new ArrayList<String>();
    private CustemSpinerAdapter custemSpinerAdapter;

    private TextView title_code, title_tv, title_tv1, title_tv2, btn_right;

    /**
     * onCreate sets it to the most recently created activity, so it points at the latest instance.
     */
    public static KLineFullActivity instance; //静态变量
    //分时，日，周，月，分钟
    private FullHoursFragment fullHoursFragment;
    private FullDayFragment fullDayFragment;
    private FullWeekFragment fullWeekFragment;
    private FullMonthFragment fullMonthFragment;
    private FullMinutesFragment fullMinutesFragment;
    private LinearLayout frag_tab_layout, tab_data_layout;
    //选中的位置分钟
    public static int minutesIndex1;

    /**
     * Taken once in initView; every tab switch runs its own transaction on it.
     */
    private FragmentManager fragmentManager;

    //时线、日线、
    private TextView line_open, line_close, line_height, line_low, line_lines, line_amp, line_time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_full);
        context = KLineFullActivity.this;
        // Published before initView so it is already set while the first tab's fragment is being
        // added.
        instance = KLineFullActivity.this;
        // The data row of this screen starts empty, so no touched time counts as shown yet.
        SharedPreferencesUtils.getInstance().setSharedPreferences(context, Constants.LineShare6, null);
        initView();
        // The first fetch fills the header at once; onResume starts the refresh loop. The header
        // stays empty until message 61 arrives.
        getFuturesData();
    }

    private void initView() {
        // "tab_index" is required. Integer.parseInt below throws NumberFormatException when it is
        // missing or not a number, and the screen then fails to open.
        String index = getIntent().getStringExtra("tab_index");
        String index2 = getIntent().getStringExtra("minutes_index");
        int tabIndex = Integer.parseInt(index);
        fragmentManager = getSupportFragmentManager();
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        frag_tab_layout = (LinearLayout) findViewById(R.id.frag_tab_layout);
        tab_data_layout = (LinearLayout) findViewById(R.id.tab_data_layout);
        //选项
        hoursLayout = (LinearLayout) findViewById(R.id.market_hours);
        minutesLayout = (LinearLayout) findViewById(R.id.market_minutes);
        daysLayout = (LinearLayout) findViewById(R.id.market_days);
        weeksLayout = (LinearLayout) findViewById(R.id.market_weeks);
        monthLayout = (LinearLayout) findViewById(R.id.market_month);
        //选项的点击事件
        back_layout.setOnClickListener(this);
        hoursLayout.setOnClickListener(this);
        minutesLayout.setOnClickListener(this);
        daysLayout.setOnClickListener(this);
        weeksLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);

        //分时等
        hoursText = (TextView) findViewById(R.id.hours_text);
        minutesText = (TextView) findViewById(R.id.minutes_text);
        daysText = (TextView) findViewById(R.id.days_text);
        weeksText = (TextView) findViewById(R.id.weeks_text);
        monthText = (TextView) findViewById(R.id.month_text);
        title_code = (TextView) findViewById(R.id.title_code);
        //当前价格文本
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv1 = (TextView) findViewById(R.id.title_tv1);
        //涨跌百分比
        title_tv2 = (TextView) findViewById(R.id.title_tv2);
        //当前时间
        btn_right = (TextView) findViewById(R.id.btn_right);

        //底部文本
        line_open = (TextView) findViewById(R.id.line_open);
        line_close = (TextView) findViewById(R.id.line_close);
        line_height = (TextView) findViewById(R.id.line_height);
        line_low = (TextView) findViewById(R.id.line_low);
        line_lines = (TextView) findViewById(R.id.line_lines);
        line_amp = (TextView) findViewById(R.id.line_amp);
        line_time = (TextView) findViewById(R.id.line_time);

        minutesList.add("5分钟");
        minutesList.add("15分钟");
        minutesList.add("30分钟");
        minutesList.add("60分钟");
        minutesList.add("2小时");
        minutesList.add("4小时");
        custemSpinerAdapter = new CustemSpinerAdapter(this);
        // The adapter gets the full interval list before the popup is built, so positions in
        // onItemClick match minutesList indexes.
        custemSpinerAdapter.refreshData(minutesList, 0);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdapter(custemSpinerAdapter);
        mSpinerPopWindow.setItemListener(this);

        // The label and minutesIndex1 follow "minutes_index". Values other than "0" to "5" keep
        // the layout's default text.
        if (getIntent().getStringExtra("minutes_index") != null) {
            // Parsed before the equality chain, so a non-numeric "minutes_index" throws here even
            // though the chain would ignore it.
            minutesIndex1 = Integer.parseInt(index2);
            if (index2.equals("0")) {
                minutesText.setText(minutesList.get(0));
            } else if (index2.equals("1")) {
                minutesText.setText(minutesList.get(1));
            } else if (index2.equals("2")) {
                minutesText.setText(minutesList.get(2));
            } else if (index2.equals("3")) {
                minutesText.setText(minutesList.get(3));
            } else if (index2.equals("4")) {
                minutesText.setText(minutesList.get(4));
            } else if (index2.equals("5")) {
                minutesText.setText(minutesList.get(5));
            }
        }
        // Runs last, after the labels and listeners are ready. A tabIndex outside 0 to 4 leaves
        // every fragment hidden and no tab highlighted.
        setTabSelection(tabIndex);
    }

    /**
     * Hides every fragment already created, greys all tabs, then highlights the chosen one and
     * shows its fragment. A fragment is created and added to R.id.market_frag only the first time
     * its tab is chosen; later it is only shown again, so each keeps its state between switches.
     * For example, choosing 2 and then 0 hides the day fragment and shows the hours fragment. This
     * method passes no data to the fragments.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        changeBackground();
        switch (index) {
            case 0:
                hoursLayout.setBackgroundResource(R.color.black_99);
                hoursText.setTextColor(getResources().getColor(R.color.white_99));
                if (fullHoursFragment == null) {
                    fullHoursFragment = new FullHoursFragment();
                    transaction.add(R.id.market_frag, fullHoursFragment);
                } else {
                    transaction.show(fullHoursFragment);
                }
                break;

            case 1:
                minutesLayout.setBackgroundResource(R.color.black_99);
                minutesText.setTextColor(getResources().getColor(R.color.white_99));
                if (fullMinutesFragment == null) {
                    fullMinutesFragment = new FullMinutesFragment();
                    transaction.add(R.id.market_frag, fullMinutesFragment);
                } else {
                    transaction.show(fullMinutesFragment);
                }
                break;

            case 2:
                daysLayout.setBackgroundResource(R.color.black_99);
                daysText.setTextColor(getResources().getColor(R.color.white_99));
                if (fullDayFragment == null) {
                    fullDayFragment = new FullDayFragment();
                    transaction.add(R.id.market_frag, fullDayFragment);
                } else {
                    transaction.show(fullDayFragment);
                }
                break;

            case 3:
                weeksLayout.setBackgroundResource(R.color.black_99);
                weeksText.setTextColor(getResources().getColor(R.color.white_99));
                if (fullWeekFragment == null) {
                    fullWeekFragment = new FullWeekFragment();
                    transaction.add(R.id.market_frag, fullWeekFragment);
                } else {
                    transaction.show(fullWeekFragment);
                }
                break;

            case 4:
                monthLayout.setBackgroundResource(R.color.black_99);
                monthText.setTextColor(getResources().getColor(R.color.white_99));
                if (fullMonthFragment == null) {
                    fullMonthFragment = new FullMonthFragment();
                    transaction.add(R.id.market_frag, fullMonthFragment);
                } else {
                    transaction.show(fullMonthFragment);
                }
                break;
        }
        // Hide, add and show are applied together here, so no two chart fragments are visible at
        // once.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.market_hours:
                setTabSelection(0);
                break;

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
            case R.id.back_layout:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Positions outside the list are ignored, so the label, minutesIndex1 and the shown tab
        // stay as they were.
        if (pos >= 0 && pos < minutesList.size()) {
            minutesText.setText(minutesList.get(pos));
            // minutesIndex1 is updated before the tab is shown, so the new interval is already set
            // when the minutes fragment becomes visible.
            minutesIndex1 = pos;
            setTabSelection(1);
        }
    }

    /**
     * 上面选项弹出框
     */
    private void showSpinWindow() {
        // The popup takes the label's width so it lines up under the minutes tab.
        mSpinerPopWindow.setWidth(minutesText.getWidth());
        mSpinerPopWindow.showAsDropDown(minutesText);
    }

    /**
     * The live polling thread. null means the loop is stopped. The handler reads it to decide
     * whether to go on, and a running MyThread1 compares itself with it before fetching.
     */
    private MyThread1 thread;

    @Override
    public void onPause() {
        super.onPause();
        //停止
        if (thread != null) {
            // Interrupting wakes a thread that is sleeping in MyThread1, which then ends in its
            // catch block without fetching.
            thread.interrupt();
            // Clearing the field also stops a reply still in flight from restarting the loop,
            // because the handler only starts a new thread while the field is non-null.
            thread = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first launch, right after onCreate. The reply to onCreate's request then
        // replaces this thread, which stops after its sleep without requesting.
        thread = new MyThread1();
        thread.start();
    }

    /**
     * Together with getFuturesData and MyThread1 this forms a polling loop. Each message 61
     * repaints the header and starts a new MyThread1, which waits and then fetches again; message
     * 62, a failed fetch, starts one too. The loop runs from onResume until onPause.
     */
    private Handler handler = new Handler() {
        // Created on the main thread, so messages from the pool task are handled there and may
        // touch views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 61:
                    // obj is the Retrofit Response that getFuturesData posted with message 61.
                    Response<ResultModel<FuturesDetailsModel>> detailsModel = (Response<ResultModel<FuturesDetailsModel>>) msg.obj;
                    title_code.setText(detailsModel.body().getData().getName());
                    //保留两位小数
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                    String price = detailsModel.body().getData().getChange_price();
                    // The change percent goes through Utils.strToPer. A result of exactly "0%" is
                    // shown grey, otherwise a "-" in the raw percent gives green and anything else
                    // red.
                    String change_price = "" + Utils.strToPer(detailsModel.body().getData().getChange_percent());
                    title_tv2.setText(change_price);
                    if (change_price.equals("0%")) {
                        title_tv2.setTextColor(getResources().getColor(R.color.white_88));
                    } else {
                        if (detailsModel.body().getData().getChange_percent().contains("-")) {
                            title_tv2.setTextColor(getResources().getColor(R.color.news_green));
                        } else {
                            title_tv2.setTextColor(getResources().getColor(R.color.news_red));
                        }
                    }
                    String change_percent = detailsModel.body().getData().getChange_percent();
                    title_tv.setText(detailsModel.body().getData().getCurrent_price() + "");
                    // The current price is coloured only by the sign of the percent. It has no
                    // grey case, so a zero change shows red.
                    if (change_percent.contains("-")) {
                        title_tv.setTextColor(getResources().getColor(R.color.news_green));
                    } else {
                        title_tv.setTextColor(getResources().getColor(R.color.news_red));
                    }
                    String time = detailsModel.body().getData().getAnn_at();
                    // Keeps the last eight characters of ann_at. A value shorter than eight
                    // characters throws StringIndexOutOfBoundsException in the handler.
                    String time1 = time.substring(time.length() - 8, time.length());
                    btn_right.setText(time1);
                    //价格
                    title_tv1.setText(String.valueOf(decimalFormat.format(Double.valueOf(price))));
                    // The grey check compares the formatted text, so a change that rounds to
                    // "0.00" is grey even if it is not exactly zero.
                    if (String.valueOf(decimalFormat.format(Double.valueOf(price))).equals("0.00")) {
                        title_tv1.setTextColor(getResources().getColor(R.color.white_88));
                    } else {
                        if (detailsModel.body().getData().getChange_price().contains("-")) {
                            title_tv1.setTextColor(getResources().getColor(R.color.news_green));
                        } else {
                            title_tv1.setTextColor(getResources().getColor(R.color.news_red));
                        }
                    }
                    //按刷新频率定时再次获取（onPause 清空 thread 后不再继续）
                    if (thread != null) {
                        thread = new MyThread1();
                        thread.start();
                    }
                    break;
                case 62:
                    // A failed fetch (obj holds its exception) is told; either way the loop goes
                    // on as after message 61.
                    if (msg.obj != null) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    if (thread != null) {
                        thread = new MyThread1();
                        thread.start();
                    }
                    break;
            }
        }
    };
    //时线、分时线、点击数据事件
    public void clickLine(String tag) {
        frag_tab_layout.setVisibility(View.GONE);
        tab_data_layout.setVisibility(View.VISIBLE);
        try {
            // The first eight characters of the time are split 4/2/2 into year, month and day, and
            // the last six 2/2/2 into hour, minute and second. A 14-character value therefore
            // becomes "yyyy-MM-dd HH:mm". A shorter or null value throws and is swallowed below.
            String textTime = LineChangeModel.getInstance().getTime();
            String textTime1 = textTime.substring(textTime.length() - 6, textTime.length());
            //时间
            String line_hour = textTime1.substring(0, 2);
            String line_min = textTime1.substring(2, 4);
            String line_sec = textTime1.substring(4, textTime1.length());

            String line_years = textTime.substring(0, 8);
            String line_year = line_years.substring(0, 4);
            String line_month = line_years.substring(4, 6);
            String line_day = line_years.substring(6, line_years.length());
            String line_time_text = line_year + "-" + line_month + "-" + line_day + " " + line_hour + ":" + line_min;
            String line_time1 = line_year + "-" + line_month + "-" + line_day;

            // "Click_Minutes1" shows date plus hour:minute and passes that formatted text to
            // shared. Other tags show the date only and pass the raw time. So the stored
            // comparison key has a different format per tag.
            if (tag.equals("Click_Minutes1")) {
                line_time.setText(line_time_text);
                shared(line_time_text);
            } else {
                line_time.setText(line_time1);
                shared(textTime);
            }
        } catch (Exception e) {
        }

    }

    //没有点击事件
    public void notClickLine() {
        // Undoes clickLine's swap. The stored time in LineShare6 is left as it is, so touching the
        // same point again does not repaint the data row.
        tab_data_layout.setVisibility(View.GONE);
        frag_tab_layout.setVisibility(View.VISIBLE);
    }

    //显示点击位置的数据
    private void shared(String time) {
        //与上次存储的时间比较
        String TimeTerm = SharedPreferencesUtils.getInstance().getSharedPreferences(context,
                Constants.LineShare6);

        if (!TextUtils.isEmpty(time)) {  //不为空
            if (!time.equals(TimeTerm)) {  //当前时间不相同（或尚未存储）刷新
                line_open.setText(LineChangeModel.getInstance().getOpen());
                line_close.setText(LineChangeModel.getInstance().getClose());
                line_height.setText(LineChangeModel.getInstance().getHigh());
                line_low.setText(LineChangeModel.getInstance().getLow());
                // Open, close, high and low are each coloured against the previous close: red
                // above, green below, grey when equal. For example, close 10.5 against a previous
                // close of 10.2 is red.
                String lastClose = LineChangeModel.getInstance().getLastClose();
                //收盘，上次收盘={红，绿}
                if (Double.valueOf(LineChangeModel.getInstance().getClose()) > Double.valueOf(lastClose)) {
                    line_close.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(LineChangeModel.getInstance().getClose()) < Double.valueOf(lastClose)) {
                    line_close.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_close.setTextColor(getResources().getColor(R.color.white_88));
                }
                //开盘，上次收盘={红，绿}
                if (Double.valueOf(LineChangeModel.getInstance().getOpen()) > Double.valueOf(lastClose)) {
                    line_open.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(LineChangeModel.getInstance().getOpen()) < Double.valueOf(lastClose)) {
                    line_open.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_open.setTextColor(getResources().getColor(R.color.white_88));
                }
                //最高，上次收盘={红，绿}
                if (Double.valueOf(LineChangeModel.getInstance().getHigh()) > Double.valueOf(lastClose)) {
                    line_height.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(LineChangeModel.getInstance().getHigh()) < Double.valueOf(lastClose)) {
                    line_height.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_height.setTextColor(getResources().getColor(R.color.white_88));
                }
                //最低，上次收盘={红，绿}
                if (Double.valueOf(LineChangeModel.getInstance().getLow()) > Double.valueOf(lastClose)) {
                    line_low.setTextColor(getResources().getColor(R.color.news_red));
                } else if (Double.valueOf(LineChangeModel.getInstance().getLow()) < Double.valueOf(lastClose)) {
                    line_low.setTextColor(getResources().getColor(R.color.news_green));
                } else {
                    line_low.setTextColor(getResources().getColor(R.color.white_88));
                }
                //涨跌lines
                String line_lines_text = String.format("%.2f", Float.parseFloat(LineChangeModel.getInstance().getLines()));
                line_lines.setText(line_lines_text);
                if (line_lines_text.equals("0.00")) {
                    line_lines.setTextColor(getResources().getColor(R.color.white_88));
                } else {
                    // The colour comes from the first character of the raw value, not from the
                    // rounded text: a leading "-" means green.
                    if (LineChangeModel.getInstance().getLines().substring(0, 1).equals("-")) {
                        line_lines.setTextColor(getResources().getColor(R.color.news_green));
                    } else {
                        line_lines.setTextColor(getResources().getColor(R.color.news_red));
                    }
                }
                //振幅
                line_amp.setText(Utils.strToPer(LineChangeModel.getInstance().getAmp()));
                if (Utils.strToPer(LineChangeModel.getInstance().getAmp()).equals("0%")) {
                    line_amp.setTextColor(getResources().getColor(R.color.white_88));
                } else {
                    if (LineChangeModel.getInstance().getAmp().substring(0, 1).equals("-")) {
                        line_amp.setTextColor(getResources().getColor(R.color.news_green));
                    } else {
                        line_amp.setTextColor(getResources().getColor(R.color.news_red));
                    }
                }
            }
            //存储当前时间
            SharedPreferencesUtils.getInstance().setSharedPreferences(context,
                    Constants.LineShare6, time);
        } else {
            //存储当前时间
            SharedPreferencesUtils.getInstance().setSharedPreferences(context,
                    Constants.LineShare6, time);
        }
    }

    /**
     * Only fragments already created are hidden. One never chosen is still null and has nothing to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fullHoursFragment != null) {
            transaction.hide(fullHoursFragment);
        }
        if (fullMinutesFragment != null) {
            transaction.hide(fullMinutesFragment);
        }
        if (fullDayFragment != null) {
            transaction.hide(fullDayFragment);
        }
        if (fullWeekFragment != null) {
            transaction.hide(fullWeekFragment);
        }
        if (fullMonthFragment != null) {
            transaction.hide(fullMonthFragment);
        }
    }


    /**
     * Puts every tab in its unselected colours, so setTabSelection only has to highlight the
     * chosen one.
     */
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

    //按用户设置的刷新频率等待后重新获取行情
    class MyThread1 extends Thread {
        public void run() {
            if (UserInforModel.getInstance() != null) {
                // The refresh frequency is mapped to milliseconds, for example "15秒" to 15000 and
                // "1分" to 60000. Any other text leaves 0, so the next fetch starts at once.
                String time = Utils.refresh(UserInforModel.getInstance().getRefresh_frequency());
                int sleep_ = 0;
                if (time.equals("5秒")) {
                    sleep_ = 5000;
                } else if (time.equals("10秒")) {
                    sleep_ = 10000;
                } else if (time.equals("15秒")) {
                    sleep_ = 15000;
                } else if (time.equals("30秒")) {
                    sleep_ = 30000;
                } else if (time.equals("1分")) {
                    sleep_ = 60000;
                }
                try {
                    // sleep is static and pauses the running thread, whatever the field holds,
                    // even null.
                    thread.sleep(sleep_);
                    // A thread replaced by a newer one, or dropped by onPause, ends here.
                    if (thread == this) {
                        getFuturesData();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取行情信息
    private void getFuturesData() {
        // Nothing is fetched without a non-empty access token and a network, and then no message
        // comes back and the polling loop ends until the next onResume.
        if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN) && NetworkUtil.isNetWork(context)) {
            // The blocking Retrofit execute runs on the shared pool, off the main thread; results
            // reach the views only through the handler.
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The instrument code is read from VarietyInfoActivity.code each time the
                        // task runs, so every poll uses the current value there.
                        String code = VarietyInfoActivity.code;
                        Response<ResultModel<FuturesDetailsModel>> detailsModel = HttpRequestUtil.getFuturesView(code).execute();
                        // A missing body becomes an IOException with the HTTP status, so it goes
                        // the same way as a network failure, as message 62 carrying the exception,
                        // which shows the error toast.
                        if (detailsModel.body() == null) throw new IOException("HTTP " + detailsModel.code());
                        Message msg = handler.obtainMessage();
                        if (detailsModel.body() != null) {
                            // Only errcode "0" posts message 61. Another errcode posts 62, and a
                            // failed request posts 62 with its exception.
                            if (detailsModel.body().getErrcode().equals("0")) {
                                msg.what = 61;
                                msg.obj = detailsModel;
                                msg.sendToTarget();
                            } else {
                                // An empty 62 carries no obj, so the handler goes on polling
                                // without a toast.
                                handler.sendEmptyMessage(62);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only IOException is caught here. Another exception leaves the task
                        // without posting a message, and the polling loop then stops.
                        handler.obtainMessage(62, e).sendToTarget();
                    }
                }
            });
        }
    }
}
