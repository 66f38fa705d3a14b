/*
 * Shows a paged list of event adverts with pull-to-refresh and load-more at the bottom, each item
 * opening ContentActivity. getAdvertData fetches page 1 on a pool thread and replaces eventList;
 * onScrollStateChanged fetches the next page when the list rests on its last row. Both send coded
 * messages to handler, which binds a new adapter for page 1, appends later pages to eventList, or
 * closes the progress dialog and spinner and shows a toast on failure. pageNum, pageCount, isOK
 * and the shared map link the two paths, and a refresh resets them.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.adapter.PushAdAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.AdvertListModel;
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

public class PromotionActivity extends BaseExitAnimActivity {
    private List<AdvertListModel> eventList = new ArrayList<>();
    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private ListView promotion_listView;
    private SwipeRefreshLayout adSwipe;
    private PushAdAdapter pushAdAdapter;
    /**
     * Request parameters shared by both paths: "type" is always "event" and "page" is rewritten
     * before each request; load-more clears the map and puts both keys back.
     */
    private Map<String,Object> map = new HashMap<>();
    /**
     * Starts at 1; a refresh resets it, each load-more attempt advances it before the request and
     * a failed request steps it back.
     */
    private int pageNum = 1;
    /**
     * False while a load-more request is outstanding. A refresh, a successfully appended page or a
     * failed request sets it back to true.
     */
    private boolean isOK = true;
    /**
     * Total pages from the X-Pagination-Page-Count header of each successful response; a load-more
     * whose pageNum exceeds it gets message 77 instead of data.
     */
    private int pageCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        context = this;
        initView();
        getAdvertData();
    }

    private void initView(){
        promotion_listView = (ListView) findViewById(R.id.promotion_listView);
        adSwipe = (SwipeRefreshLayout) findViewById(R.id.ad_refresh);
        adSwipe.setOnRefreshListener(this);
        adSwipe.setColorSchemeResources(R.color.news_red);
        promotion_listView.setOnScrollListener(this);

        mToolbar =(Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(R.string.top_item3);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * Builds a fresh adapter over the given list and binds it, so each first-page load replaces
     * what is shown. The click listener reads the same list object that message 67 appends to, so
     * appended items also open ContentActivity, with their advert id under EVENT_ADVERT_INTO_ID.
     */
    private void findView(final List<AdvertListModel> eventList){

        pushAdAdapter = new PushAdAdapter(this, eventList);
        promotion_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("EVENT_ADVERT_INTO_ID", eventList.get(position).getAdvert_id());
                startActivity(intent);
            }
        });
        promotion_listView.setAdapter(pushAdAdapter);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast runs for every message. What 77 and 70 carry no obj, so advertModel is null
            // there; it is only read under 69 and 67.
            Response<ResultModel<List<AdvertListModel>>> advertModel = (Response<ResultModel<List<AdvertListModel>>>) msg.obj;
            switch (msg.what){
                // Codes: 68 means the first page was loaded; 67 means a page was appended; 69
                // means the server returned a non-zero errcode; 77 means the request went past the
                // last page; 70 means the request failed.
                case 68:
                    // eventList was replaced by the worker before it sent 68, so this binds the
                    // new page 1.
                    findView(eventList);
                    adSwipe.setRefreshing(false);
                    if (pushAdAdapter != null) {
                        pushAdAdapter.notifyDataSetChanged();
                    }
                    break;
                case 69:
                    DialogUtils.closeProgressDialog();
                    // Utils.responseErrorCode turns the server errcode into the toast text; the
                    // spinner and dialog are both closed because first-page and load-more requests
                    // share this code.
                    Toast.makeText(context,Utils.responseErrorCode(advertModel.body().
                            getErrcode()),Toast.LENGTH_SHORT).show();
                    adSwipe.setRefreshing(false);
                    break;
                case 67:
                    DialogUtils.closeProgressDialog();
                    // Appending to the list the adapter holds lets notifyDataSetChanged show the
                    // new rows without rebinding.
                    eventList.addAll(advertModel.body().getData());
                    if (pushAdAdapter != null){
                        pushAdAdapter.notifyDataSetChanged();
                    }
                    break;
                case 77:
                    DialogUtils.closeProgressDialog();
                    // isOK stays false after this, so load-more is off until a refresh.
                    Utils.getToast(context, Constants.TOAST_MSG, 1000);
                    break;
                case 70:
                    DialogUtils.closeProgressDialog();
                    adSwipe.setRefreshing(false);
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
        getAdvertData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_IDLE:
                if (isOK){
                    // Load-more needs an idle scroll, isOK true and the last row visible; with 10
                    // rows the last visible position must be 9.
                    if(promotion_listView.getLastVisiblePosition() == promotion_listView.getCount()-1){
                        // Advancing pageNum and clearing isOK before the request keeps repeated
                        // idle events from sending the same page twice.
                        pageNum++;
                        isOK = false;
                        map.clear();
                        map.put("type","event");
                        map.put("page", String.valueOf(pageNum));
                        // With no connection nothing is sent, and pageNum and isOK keep their new
                        // values, so load-more stays off until a refresh.
                        if (NetworkUtil.isNetWork(context)) {
                            DialogUtils.createProgressDialog(context);
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<List<AdvertListModel>>> advertResponse = HttpRequestUtil.getAdvertList(map).execute();
                                    if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());
                                    Message message = handler.obtainMessage();
                                    if (advertResponse.body().getErrcode().equals("0")){
                                        // With pageCount 2, a scroll to the bottom of page 2 makes
                                        // pageNum 3, so 77 is sent and nothing is appended.
                                        pageCount = Integer.valueOf(advertResponse.headers().get("X-Pagination-Page-Count"));

                                        if (pageNum <= pageCount) {
                                            // Message 67 appends the page and notifies the
                                            // adapter, on the main thread.
                                            message.what = 67;
                                            message.obj = advertResponse;
                                            message.sendToTarget();
                                            isOK = true;
                                        } else {
                                            message.what = 77;
                                            message.sendToTarget();
                                        }

                                    }else {
                                        // A non-zero errcode leaves pageNum advanced and isOK
                                        // false until a refresh.
                                        message.what = 69;
                                        message.obj = advertResponse;
                                        message.sendToTarget();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Undoing the increment and reopening load-more makes the next
                                    // scroll to the bottom retry the same page.
                                    pageNum--;
                                    isOK = true;
                                    handler.sendEmptyMessage(70);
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
     * left by a past-last-page, errcode or offline load-more. The map is not cleared here; both of
     * its keys are overwritten.
     */
    private void getAdvertData(){
        pageNum = 1;
        isOK = true;
        map.put("type","event");
        map.put("page", String.valueOf(pageNum));
        if (NetworkUtil.isNetWork(context)) {
        ThreadUtil.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResultModel<List<AdvertListModel>>> advertResponse = HttpRequestUtil.getAdvertList(map).execute();
                    // A response without a body becomes an IOException so it shares the failure
                    // path and message 70.
                    if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());
                    Message message = handler.obtainMessage();
                    if (advertResponse.body().getErrcode().equals("0")){
                        pageCount = Integer.valueOf(advertResponse.headers().get("X-Pagination-Page-Count"));
                        // The field is pointed at the new page's list, which message 68 binds to a
                        // fresh adapter; the list still shown is left as it is.
                        eventList = advertResponse.body().getData();
                        message.what = 68;
                        message.obj = advertResponse;
                        message.sendToTarget();
                    }else {
                        message.what = 69;
                        message.obj = advertResponse;
                        message.sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(70);
                }

            }
        });
        } else {
            // Without a connection the pull-to-refresh spinner is stopped here, and the current
            // list stays shown.
            adSwipe.setRefreshing(false);
        }
    }



    @Override
    public void onClick(View v) {
        // A view with no id finishes the activity; the toolbar's navigation listener, set in
        // initView, also points here.
        switch (v.getId()){
            case View.NO_ID:
                finish();
                break;
        }
    }
}
