/*
 * Activity screen that lists system notices, with pull-to-refresh, load-more on scroll and a login
 * prompt. When an access token is set, getNoticeListData fetches page 1 on a pool thread and posts
 * code 71. The handler then shows the list or an empty view through findView. Reaching the bottom
 * while idle requests the next page under a progress dialog, and the handler appends it on code
 * 73. Without a token the list is hidden behind a login layout whose text opens LoginActivity.
 * pageNum, isOK, map and noticeList are shared between the UI thread and pool threads.
 */
package cn.zalvemex.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.message.SysMessageContentActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.SysMessageAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.NoticeListModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/************************************************
 *
 * 系统消息
 *
 ************************************************/

public class SystemMessageFragment extends BaseExitAnimActivity {

    private View view;
    private ListView systemMessagelv;
    private LinearLayout noLoginLayout, noDataLayout;
    private TextView loginMark;
    private SwipeRefreshLayout systemSwipe;
    private SysMessageAdapter sysMessageAdapter;

    private Toolbar mToolbar;
    private TextView mTitle;

    private List<NoticeListModel> noticeList = new ArrayList<>();
    private int pageCount;
    private int pageNum = 1;
    /**
     * Gate for load-more: false while a next-page request runs; failures and getNoticeListData set
     * it back to true, but the no-more-pages path (code 77) leaves it false until page 1 is loaded
     * again.
     */
    private boolean isOK = true;
    /**
     * Holds only "page"; both the first-page load and load-more write it before a pooled request
     * reads it.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_system_message);

        initView();

        // The list is requested only with a non-empty token and a user info instance; otherwise
        // the login layout takes the list's place.
        if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {

            if (UserInforModel.getInstance() != null) {

                // onResume runs after onCreate and also loads when a token is set, so on first
                // start both request page 1.
                getNoticeListData();
            } else {

                systemMessagelv.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            }
        } else {

            systemMessagelv.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);

        mToolbar.setTitle("");
        mTitle.setText(R.string.message);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        loginMark = (TextView) findViewById(R.id.market_login_tv);
        noLoginLayout = (LinearLayout) findViewById(R.id.market_no_login_layout);
        systemMessagelv = (ListView) findViewById(R.id.systemMessagelv);
        noDataLayout = (LinearLayout) findViewById(R.id.message_no_data_layout);
        systemSwipe = (SwipeRefreshLayout) findViewById(R.id.system_refresh);

        loginMark.setOnClickListener(this);
        systemSwipe.setOnRefreshListener(this);
        systemSwipe.setColorSchemeResources(R.color.news_red);
        systemMessagelv.setOnScrollListener(this);
    }

    /**
     * Picks between showing rows and the no-data layout; with an empty list no adapter is built,
     * so sysMessageAdapter keeps any earlier value.
     */
    private void findView(final List<NoticeListModel> noticeList) {

        if (noticeList.size() > 0) {

            systemMessagelv.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
            // A new adapter is made for each first-page load, bound to the list passed in, which
            // is the noticeList object that code 73 later appends to.
            sysMessageAdapter = new SysMessageAdapter(this, noticeList);
            systemMessagelv.setAdapter(sysMessageAdapter);
            systemMessagelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(SystemMessageFragment.this, SysMessageContentActivity.class);
                    // Position indexes the captured list, the same object noticeList holds until
                    // the next first-page load reassigns it.
                    intent.putExtra("INTO_SYSTEM_MSG_ID", noticeList.get(position).getNotice_id());
                    startActivity(intent);
                }
            });
        } else {

            systemMessagelv.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {

        // The base class's refresh handling runs first, then page 1 is reloaded.
        super.onRefresh();
        getNoticeListData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:   // 滚动状态

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:    // 空闲状态

                // Example: with 20 rows this fires when row 19 is the last visible one and no
                // load-more is pending.
                if (isOK && systemMessagelv.getLastVisiblePosition() == systemMessagelv.getCount() - 1) {

                    // Advanced before the request; each failure branch below steps it back, so the
                    // same page is asked for on the next try.
                    pageNum += 1;
                    isOK = false;
                    // Clears the page-1 entry left by getNoticeListData before writing the new
                    // page.
                    map.clear();
                    map.put("page", String.valueOf(pageNum));

                    if (NetworkUtil.isNetWork(this)) {
                        // The handler closes this dialog for codes 73, 77, 72 and 78.
                        DialogUtils.createProgressDialog(this);

                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Response<ResultModel<List<NoticeListModel>>> noticeListResponse = HttpRequestUtil.getNoticeList(map).execute();
                                    // A response without a body goes to the IOException path,
                                    // which steps the page back and sends code 78.
                                    if (noticeListResponse.body() == null) throw new IOException("HTTP " + noticeListResponse.code());
                                    Message message = handler.obtainMessage();

                                    if (noticeListResponse.body().getErrcode().equals("0")) {

                                        // The total page count comes from a response header, not
                                        // from the body.
                                        pageCount = Integer.valueOf(noticeListResponse.headers().get("X-Pagination-Page-Count"));

                                        // Example: with 3 pages, pages 2 and 3 are appended on
                                        // code 73; a request for page 4 sends 77, and pageNum
                                        // stays at 4 with isOK false.
                                        if (pageNum <= pageCount) {
                                            message.what = 73;
                                            message.obj = noticeListResponse;
                                            message.sendToTarget();
                                            isOK = true;
                                        } else {
                                            message.what = 77;
                                            message.sendToTarget();
                                        }
                                    } else {
                                        // A server error on a later page uses the same code 72 as
                                        // a failed first load; the page can be asked for again.
                                        pageNum -= 1;
                                        isOK = true;
                                        message.what = 72;
                                        message.obj = noticeListResponse;
                                        message.sendToTarget();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    pageNum -= 1;
                                    isOK = true;
                                    handler.sendEmptyMessage(78);
                                }
                            }
                        });
                    } else {
                        pageNum -= 1;
                        isOK = true;
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动

                break;
        }
    }

    /**
     * Codes: 71 first page loaded, 73 next page appended, 77 no more pages, 72 server error, 78
     * request failed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.obj is set for 71, 73 and 72 but not for 77 and 78. Cases 73 and 72 read it.
            Response<ResultModel<List<NoticeListModel>>> noticeListModel = (Response<ResultModel<List<NoticeListModel>>>) msg.obj;

            switch (msg.what) { //接受返回的msg.what值

                case 77:
                    // Shows Constants.TOAST_MSG as a toast for 1000; paging stays blocked as
                    // described on isOK.
                    DialogUtils.closeProgressDialog();
                    Utils.getToast(SystemMessageFragment.this, Constants.TOAST_MSG, 1000);
                    break;
                case 71:
                    // noticeList was replaced on the pool thread before code 71 was posted, so
                    // findView sees the new first page.
                    findView(noticeList);
                    systemSwipe.setRefreshing(false);

                    if (sysMessageAdapter != null) {

                        sysMessageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 73:

                    DialogUtils.closeProgressDialog();

                    // Appends to the list the adapter was built on, then redraws.
                    noticeList.addAll(noticeListModel.body().getData());
                    if (sysMessageAdapter != null) {

                        sysMessageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 72:
                    DialogUtils.closeProgressDialog();
                    // The server's errcode is mapped to display text by Utils.responseErrorCode.
                    Toast.makeText(SystemMessageFragment.this, Utils.responseErrorCode(noticeListModel.body().getErrcode()), Toast.LENGTH_SHORT).show();

                    systemSwipe.setRefreshing(false);
                    break;
                case 78:
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(SystemMessageFragment.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    systemSwipe.setRefreshing(false);
                    break;
            }
        }
    };

    private Runnable resetRunnable = new Runnable() {

        public void run() {

            isOK = true;
            //从消息队列中移除
            handler.removeCallbacks(resetRunnable);
        }
    };

    /**
     * 从服务器获取数据
     */
    private void getNoticeListData() {

        // Restarting at page 1 also reopens load-more, including after code 77 blocked it.
        pageNum = 1;
        isOK = true;
        map.put("page", String.valueOf(pageNum));

        // With no network nothing is requested, and the list keeps what it showed.
        if (NetworkUtil.isNetWork(this)) {

            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Response<ResultModel<List<NoticeListModel>>> noticeListResponse = HttpRequestUtil.getNoticeList(map).execute();
                        if (noticeListResponse.body() == null) throw new IOException("HTTP " + noticeListResponse.code());
                        Message message = handler.obtainMessage();

                        if (noticeListResponse.body().getErrcode().equals("0")) {

                            pageCount = Integer.valueOf(noticeListResponse.headers().get("X-Pagination-Page-Count"));
                            // The field is replaced before code 71 is posted, so the handler reads
                            // the new list.
                            noticeList = noticeListResponse.body().getData();

                            message.what = 71;
                            message.obj = noticeListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 72;
                            message.obj = noticeListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(78);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A clicked view with no id finishes the activity; the login text opens LoginActivity with
        // request code 20 and a tag naming this screen.
        switch (v.getId()) {
            case View.NO_ID:
                finish();
                break;
            case R.id.market_login_tv:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("INTO_LOGIN_TAG", "SystemMessageFragment");
                startActivityForResult(loginIntent, 20);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; a result of 20 with a token now set
        // shows the login success toast. onActivityResult runs before onResume, which then loads
        // the notices.
        switch (resultCode) {
            case 20:

                if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {

                    Toast.makeText(SystemMessageFragment.this, R.string.success_login, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the token is checked here, while onCreate also requires a user info instance.
        if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {

            getNoticeListData();
        } else {

            // Without a token the list is hidden and the login layout shown; the no-data layout is
            // left as it was.
            systemMessagelv.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        }
    }
}
