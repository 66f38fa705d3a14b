/*
 * Shows a paged news list with pull-to-refresh, load-more on reaching the bottom and a back-to-top
 * button. getNewsListData fetches page 1 on a pool thread and replaces newsList;
 * onScrollStateChanged fetches later pages when the list rests on its last row. Both paths report
 * to handler by message code, and handler does all view work on the main thread: binding a new
 * adapter for page 1 or appending to newsList for later pages. pageNum, pageCount, isOK and the
 * shared request map tie the two paths together, and a refresh resets them to page 1.
 */
package cn.zalvemex.activity.home;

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

public class NewsActivity extends BaseExitAnimActivity {
    private List<HomeInforListModel> newsList = new ArrayList<>();
    private Context context;
    /**
     * Total pages, read from the X-Pagination-Page-Count response header on each successful
     * request and compared with pageNum to detect a request beyond the last page.
     */
    private int pageCount;
    /**
     * Starts at 1. It is reset by a refresh and incremented once per load-more attempt, and stepped
     * back when that request fails.
     */
    private int pageNum = 1;
    private Toolbar mToolbar;
    private TextView mTitle;
    private NewsAdapter newsAdapter;
    private ImageView topImage;
    private ListView news_listView;
    private SwipeRefreshLayout newsSwipe;
    /**
     * Gates load-more. It is false while a page request is outstanding and becomes true again
     * after a page is appended, the request fails or a refresh starts.
     */
    private boolean isOK = true;
    /**
     * Query parameters shared by both request paths; it only ever holds the "page" key, which each
     * request rewrites before it is sent.
     */
    private Map<String,String> map = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        context = this;
        initView();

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

        mToolbar =(Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(R.string.top_item7);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * Creates a fresh adapter over the given list and binds it, so after a refresh the list view
     * shows the new page-1 list. The click listener reads from the same list object, so items
     * appended later by message 63 are clickable too, and each opens ContentActivity with the
     * article id under NEWS_ARTICLE_INTO_ID.
     */
    private void findView(final List<HomeInforListModel> newsList){
        newsAdapter = new NewsAdapter(context, newsList);
        news_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("NEWS_ARTICLE_INTO_ID",newsList.get(position).getArticle_id());
                startActivity(intent);
            }
        });
        news_listView.setAdapter(newsAdapter);
    }

    /**
     * Message codes: 65 means the first page was loaded and is bound here; 63 means a page was
     * appended; 64 means the server returned a non-zero errcode; 77 means the request went past
     * the last page; 66 means the request failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Both the dialog and the spinner are closed here and in 66 because first-page and
                // load-more requests send these codes alike.
                case 64:
                    DialogUtils.closeProgressDialog();
                    newsSwipe.setRefreshing(false);
                    break;
                case 65:
                    // newsList was already replaced by the worker thread before this message was
                    // sent, so binding the field binds the new page 1.
                    findView(newsList);
                    newsSwipe.setRefreshing(false);
                    if (newsAdapter != null){
                        newsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 63:
                    DialogUtils.closeProgressDialog();
                    // Appends into the list the current adapter was built on, so
                    // notifyDataSetChanged shows the new rows without rebinding.
                    newsList.addAll(((Response<ResultModel<List<HomeInforListModel>>>) msg.obj).body().getData());
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 77:
                    // Reached when the advanced pageNum exceeds pageCount; isOK is left false, so
                    // no further load-more happens until a refresh.
                    DialogUtils.closeProgressDialog();
                    Utils.getToast(context, Constants.TOAST_MSG, 1000);
                    break;
                case 66:
                    DialogUtils.closeProgressDialog();
                    newsSwipe.setRefreshing(false);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isOK = true;
            handler.removeCallbacks(resetRunnable);
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        getNewsListData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the back-to-top button once the list has scrolled further than one screen width,
        // as measured by Utils.getScrollY, and hides it otherwise.
        if(Utils.getScrollY(news_listView)>Utils.getScreenWidth(context)){
            topImage.setVisibility(View.VISIBLE);
        }else {
            topImage.setVisibility(View.GONE);
        }

    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            // Load-more runs only when scrolling stops, isOK is true and the last visible position
            // is the final row; with 20 rows the check passes when position 19 is on screen.
            case SCROLL_STATE_IDLE:
                if (isOK){
                    if(news_listView.getLastVisiblePosition() == news_listView.getCount()-1){
                        // pageNum is advanced before the request so the worker asks for the next
                        // page, and isOK is cleared so further idle events do not start a second
                        // request.
                        pageNum++;
                        isOK = false;
                        map.clear();
                        map.put("page",String.valueOf(pageNum));
                        // Without a connection nothing is sent, and pageNum and isOK keep their
                        // new values, so load-more stays off until a refresh resets them.
                        if (NetworkUtil.isNetWork(context)) {
                            DialogUtils.createProgressDialog(context);
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<List<HomeInforListModel>>> newsListResponse = HttpRequestUtil.getNewsList(map).execute();
                                    if (newsListResponse.body() == null) throw new IOException("HTTP " + newsListResponse.code());
                                    Message message = handler.obtainMessage();
                                    if (newsListResponse.body().getErrcode().equals("0")){
                                        // Every successful page updates pageCount. With pageCount
                                        // 3, reaching the bottom of page 3 makes pageNum 4, which
                                        // fails the check below and sends 77 with no data.
                                        pageCount = Integer.valueOf(newsListResponse.headers().get("X-Pagination-Page-Count"));

                                        if (pageNum <= pageCount){
                                            // Message 63 appends the page and notifies the
                                            // adapter, on the main thread.
                                            message.what = 63;
                                            message.obj = newsListResponse;
                                            message.sendToTarget();
                                            isOK = true;
                                        }else {
                                            message.what = 77;
                                            message.sendToTarget();
                                        }

                                    }else {
                                        // A non-zero errcode leaves pageNum advanced and isOK
                                        // false; only a refresh reopens load-more.
                                        message.what = 64;
                                        message.obj = newsListResponse;
                                        message.sendToTarget();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failed request undoes the increment and reopens load-more,
                                    // so the next scroll to the bottom retries the same page.
                                    pageNum--;
                                    isOK = true;
                                    handler.sendEmptyMessage(66);
                                }

                            }
                        });
                    }
                    }
                }
                break;
        }
    }

    /**
     * Loads page 1 for onCreate and onRefresh. Resetting pageNum and isOK first lifts any stop
     * left by a past-last-page, errcode or offline load-more.
     */
    private void getNewsListData(){
        pageNum = 1;
        isOK = true;
        map.put("page",String.valueOf(pageNum));
        if (NetworkUtil.isNetWork(context)) {
        ThreadUtil.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResultModel<List<HomeInforListModel>>> newsListResponse = HttpRequestUtil.getNewsList(map).execute();
                    if (newsListResponse.body() == null) throw new IOException("HTTP " + newsListResponse.code());
                    Message message = handler.obtainMessage();
                    if (newsListResponse.body().getErrcode().equals("0")){
                        pageCount = Integer.valueOf(newsListResponse.headers().get("X-Pagination-Page-Count"));
                        // The field is pointed at the new page's list, which message 65 binds to a
                        // fresh adapter; the list still shown is left as it is.
                        newsList = newsListResponse.body().getData();
                        message.what = 65;
                        message.obj = newsListResponse;
                        message.sendToTarget();
                    }else {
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
            // Without a connection no request is sent, so the spinner started by a pull is stopped
            // here; newsList and the adapter are left as they were.
            newsSwipe.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // A view with no id finishes the activity, and the toolbar's navigation listener points
        // here. The floating button jumps to the top of the list and hides itself until onScroll
        // shows it again.
        switch (v.getId()){
            case View.NO_ID:
                finish();
                break;
            case R.id.floating_action_button:
                news_listView.setSelectionAfterHeaderView();
                topImage.setVisibility(View.GONE);
                break;
        }
    }
}
