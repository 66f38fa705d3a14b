/*
 * Shows the user's collected news articles as a paged list with pull-to-refresh and load-more.
 * Network calls run synchronously on ThreadUtil.threadPool and pass their Retrofit responses to
 * the handler, which updates the list, spinner and dialogs on the main thread by message code.
 * getNewsListData reloads page 1 and replaces newsList; stopping a scroll with the last row
 * visible requests the next page and appends to the same list. pageNum, isOK, pageCount and
 * newsList are shared between the worker threads and the main thread without locking. Tapping a
 * row opens ContentActivity for that article.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.adapter.NewsAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.HomeInforListModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class CollectedNewsActivity extends BaseExitAnimActivity{
    private Context context;
    private ListView news_listView;
    private SwipeRefreshLayout newsSwipe;
    private ImageView topImage;
    private Toolbar mToolbar;
    private TextView mTitle;
    private NewsAdapter newsAdapter;
    /**
     * Replaced by each page-1 load; load-more appends to whichever list the current adapter was
     * built on.
     */
    private List<HomeInforListModel> newsList = new ArrayList<>();
    /**
     * Page most recently requested, starting from 1; load-more raises it before asking.
     */
    private int pageNum = 1;
    /**
     * Gate for load-more: false while a next-page request is outstanding, and after the last page
     * or an error.
     */
    private boolean isOK = true;
    /**
     * Total pages, parsed from the X-Pagination-Page-Count response header on each successful
     * call.
     */
    private int pageCount;
    /**
     * Query map shared by both request paths; only the page key is ever put into it.
     */
    private Map<String , String> map = new HashMap<>();
    /**
     * Receives results from the worker threads and applies them on the thread that created the
     * activity. The message codes are 63, 64, 65, 66 and 77.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 63://加载更多回调
                    DialogUtils.closeProgressDialog();
                    // The list grows in place, so the adapter that findView built on this same
                    // list object shows the new rows after notifyDataSetChanged.
                    newsList.addAll(((Response<ResultModel<List<HomeInforListModel>>>) msg.obj).body().getData());
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 64://接口返回错误
                    // Error codes end quietly: the dialog and spinner stop, and the server's
                    // message is not shown.
                    DialogUtils.closeProgressDialog();
                    newsSwipe.setRefreshing(false);
                    break;
                case 65://首次加载或刷新回调
                    // A fresh adapter is needed because getNewsListData swapped newsList for a new
                    // object, and the old adapter would still hold the previous list.
                    findView(newsList);
                    newsSwipe.setRefreshing(false);
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 77://没有更多数据
                    DialogUtils.closeProgressDialog();
                    Utils.getToast(context, Constants.TOAST_MSG, 1000);
                    break;
                case 66://网络异常
                    DialogUtils.closeProgressDialog();
                    newsSwipe.setRefreshing(false);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    // 恢复可加载状态
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isOK = true;
            // Drops any copies of this runnable still queued on the handler.
            handler.removeCallbacks(resetRunnable);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected);
        context = this;

        initView();
        getNewsListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so a first start asks for page 1 twice; each later
        // return to the screen reloads from page 1.
        getNewsListData();
    }

    private void initView(){
        topImage = (ImageView) findViewById(R.id.floating_action_button);
        topImage.setOnClickListener(this);
        news_listView = (ListView) findViewById(R.id.news_listView);
        newsSwipe = (SwipeRefreshLayout) findViewById(R.id.news_refresh);
        newsSwipe.setOnRefreshListener(this);
        newsSwipe.setColorSchemeResources(R.color.news_red);
        news_listView.setOnScrollListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText("我的收藏");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    private void findView(final List<HomeInforListModel> newsList) {
        newsAdapter = new NewsAdapter(context, newsList);
        // The item listener captures the list passed in, so a tapped position indexes the same
        // list the adapter displays.
        news_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("NEWS_ARTICLE_INTO_ID", newsList.get(position).getArticle_id());
                startActivity(intent);
            }
        });
        news_listView.setAdapter(newsAdapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getNewsListData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The up button shows once the offset that Utils.getScrollY reports for the list passes
        // one screen width, e.g. 1 200 against a width of 1 080.
        if (Utils.getScrollY(news_listView) > Utils.getScreenWidth(context)) {
            topImage.setVisibility(View.VISIBLE);
        } else {
            topImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Fires only when scrolling stops with the final row visible, e.g. 20 rows and
                // last visible position 19.
                if (isOK && news_listView.getLastVisiblePosition() == news_listView.getCount() - 1) {
                    // The page is advanced before the request. isOK stays false after message
                    // 77 or an error code, so load-more stays off until a refresh resets it; an
                    // IOException steps the page back and turns load-more on again.
                    pageNum = pageNum + 1;
                    isOK = false;
                    map.clear();
                    map.put("page", String.valueOf(pageNum));
                    // With no network the request is skipped, but pageNum has already gone up and
                    // isOK stays false.
                    if (NetworkUtil.isNetWork(context)) {
                        DialogUtils.createProgressDialog(context);
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<List<HomeInforListModel>>> newsListResponse = HttpRequestUtil.collectedList(map).execute();
                                    if (newsListResponse.body() == null) throw new IOException("HTTP " + newsListResponse.code());
                                    Message message = handler.obtainMessage();
                                    if (newsListResponse.body().getErrcode().equals("0")) {
                                        // Example: a header value of 3 with pageNum 4 gives
                                        // message 77, so the fetched page is never added to the
                                        // list.
                                        pageCount = Integer.valueOf(newsListResponse.headers().get("X-Pagination-Page-Count"));
                                        if (pageNum <= pageCount) {
                                            message.what = 63;
                                            message.obj = newsListResponse;
                                            message.sendToTarget();
                                            // Set on the worker after posting, so the next idle
                                            // scroll at the bottom may ask for pageNum + 1.
                                            isOK = true;
                                        } else {
                                            message.what = 77;
                                            message.sendToTarget();
                                        }
                                    } else {
                                        message.what = 64;
                                        message.obj = newsListResponse;
                                        message.sendToTarget();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Undoing the increment makes the next attempt ask for the
                                    // same page again.
                                    pageNum = pageNum - 1;
                                    isOK = true;
                                    handler.sendEmptyMessage(66);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    private void getNewsListData() {
        // Both resets happen on the main thread before the worker starts, so the next load-more
        // counts from page 2.
        pageNum = 1;
        isOK = true;
        map.put("page", String.valueOf(pageNum));
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<List<HomeInforListModel>>> newsListResponse = HttpRequestUtil.collectedList(map).execute();
                        if (newsListResponse.body() == null) throw new IOException("HTTP " + newsListResponse.code());
                        Message message = handler.obtainMessage();
                        if (newsListResponse.body().getErrcode().equals("0")) {
                            pageCount = Integer.valueOf(newsListResponse.headers().get("X-Pagination-Page-Count"));
                            // Assigned on the worker before message 65 is sent; the handler then
                            // rebuilds the adapter around this new list.
                            newsList = newsListResponse.body().getData();
                            message.what = 65;
                            message.obj = newsListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 64;
                            message.obj = newsListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(66);
                    }
                }
            });
        } else {
            // Without a network only the refresh spinner stops; no toast appears.
            newsSwipe.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case View.NO_ID:
                // The toolbar arrow has no id, so View.NO_ID here means the back arrow.
                finish();
                break;
            case R.id.floating_action_button:
                // Jumps to the first row after any headers, and hides the button at once instead
                // of waiting for onScroll.
                news_listView.setSelectionAfterHeaderView();
                topImage.setVisibility(View.GONE);
                break;
        }
    }
}
