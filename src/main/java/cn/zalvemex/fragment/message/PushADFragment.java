/*
 * Shows ad-type adverts in a paged list with pull-to-refresh and load-more on scroll.
 * getAdvertData fetches page 1 on a pool thread and posts code 68, and the handler then builds the
 * adapter through findView. Scrolling to the bottom while idle asks for the next page, which the
 * handler appends on code 66. pageNum, pageCount, isOK, map and advertList are shared between the
 * UI thread and pool threads, and isOK keeps a second load-more from starting until the current
 * one has settled. Tapping a row opens ContentActivity with that advert's id.
 */
package cn.zalvemex.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.adapter.PushAdAdapter;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.AdvertListModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class PushADFragment extends BaseFragment {

    private View view;
    private ListView pushMessage_listView;
    private SwipeRefreshLayout pushSwipe;
    private PushAdAdapter pushAdAdapter;

    private List<AdvertListModel> advertList = new ArrayList<>();
    private int pageCount;
    private int pageNum = 1;
    /**
     * Gate for load-more: false while a next-page request is in flight or during the 3-second
     * block after the last page; getAdvertData and the failure paths set it back to true.
     */
    private boolean isOK = true;
    /**
     * Request parameters shared by the first-page load and load-more; both write "type" and "page"
     * before a pooled request reads them.
     */
    private Map<String, Object> map = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and reused by later onCreateView calls, so the first inflate
        // and the first load do not repeat.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_push_message, container, false);

            initView();
            getAdvertData();
        }
        // A cached view may still be attached to its previous container, and a view that has a
        // parent can't be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    private void initView() {

        pushMessage_listView = (ListView) view.findViewById(R.id.pushMessage_listView);
        pushSwipe = (SwipeRefreshLayout) view.findViewById(R.id.push_refresh);

        pushSwipe.setOnRefreshListener(this);
        pushSwipe.setColorSchemeResources(R.color.news_red);
        pushMessage_listView.setOnScrollListener(this);
    }

    /**
     * Builds a fresh adapter on the given list and wires item clicks; it is called on code 68, so
     * each first-page load replaces the adapter.
     */
    private void findView(final List<AdvertListModel> advertList) {

        pushAdAdapter = new PushAdAdapter(getActivity(), advertList);

        pushMessage_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ContentActivity.class);
                // Reads from the list captured here, which is the same object advertList holds
                // until the next first-page load reassigns it, so rows appended on code 66 are
                // found by position too.
                intent.putExtra("PUSH_ADVERT_INTO_ID", advertList.get(position).getAdvert_id());
                startActivity(intent);
            }
        });
        pushMessage_listView.setAdapter(pushAdAdapter);
    }




    @Override
    public void onRefresh() {
        // BaseFragment's handling runs first, then the list is reloaded from page 1.
        super.onRefresh();

        getAdvertData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:   // 滚动状态

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:    // 空闲状态


                // Fires only when the last row is visible, e.g. with 20 rows when
                // getLastVisiblePosition() returns 19.
                if (isOK && pushMessage_listView.getLastVisiblePosition() == pushMessage_listView.getCount() - 1) {

                    // The page number advances before the request and is stepped back, with paging
                    // unblocked, when there is no network, the server answers with a non-zero
                    // errcode or the request fails.
                    pageNum += 1;
                    isOK = false;
                    // Cleared so the values left by getAdvertData are dropped; both keys are
                    // written again right after.
                    map.clear();
                    map.put("type", "ad");
                    map.put("page", String.valueOf(pageNum));

                    if (NetworkUtil.isNetWork(getActivity())) {

                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Response<ResultModel<List<AdvertListModel>>> advertResponse = HttpRequestUtil.getAdvertList(map).execute();
                                    // A response without a body, such as an HTTP error, is routed
                                    // to the IOException path, which steps the page back and posts
                                    // code 67.
                                    if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());
                                    Message message = handler.obtainMessage();

                                    if (advertResponse.body().getErrcode().equals("0")) {

                                        // The total page count comes from a response header, not
                                        // from the body.
                                        pageCount = Integer.valueOf(advertResponse.headers().get("X-Pagination-Page-Count"));

                                        // Example: with 3 pages, requests for pages 2 and 3 are
                                        // appended; the next try sends page 4, which is over the
                                        // count, so nothing is appended and pageNum stays at 4.
                                        if (pageNum <= pageCount) {
                                            message.what = 66;
                                            message.obj = advertResponse;
                                            message.sendToTarget();
                                            isOK = true;
                                        } else {
                                            // Once past the last page, paging stays blocked for 3
                                            // seconds until resetRunnable sets isOK again.
                                            handler.postDelayed(resetRunnable, 3000);   //3秒后再执行Runnable中的内容
                                        }
                                    } else {
                                        pageNum -= 1;
                                        isOK = true;
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    pageNum -= 1;
                                    isOK = true;
                                    handler.sendEmptyMessage(67);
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
     * Bound to the looper of the thread that creates the fragment, so list and adapter updates run
     * there. Codes: 66 next page appended, 67 request failed, 68 first page loaded, 69 server
     * error shown as a toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Holds null for code 67, which never reads it.
            Response<ResultModel<List<AdvertListModel>>> advertModel = (Response<ResultModel<List<AdvertListModel>>>) msg.obj;

            switch (msg.what) { //接受返回的msg.what值

                case 66:

                    try {

                        // The page's rows are added to the list the adapter was built on, then the
                        // adapter is told to redraw.
                        advertList.addAll(advertModel.body().getData());
                        if (pushAdAdapter != null) {

                            pushAdAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 67:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    pushSwipe.setRefreshing(false);
                    break;
                case 68:
                    // advertList was replaced on the pool thread before this message was sent, so
                    // findView binds the new first page.
                    findView(advertList);
                    pushSwipe.setRefreshing(false);

                    if (pushAdAdapter != null) {

                        pushAdAdapter.notifyDataSetChanged();
                    }
                    break;
                case 69:
                    Toast.makeText(getActivity(), Utils.responseErrorCode(advertModel.body().getErrcode()), Toast.LENGTH_SHORT).show();

                    pushSwipe.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Ends the 3-second block after the last page; removeCallbacks drops any copy of itself still
     * queued.
     */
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
    private void getAdvertData() {

        // Restarting at page 1 also clears any load-more block, so a pull-to-refresh re-enables
        // paging.
        pageNum = 1;
        isOK = true;
        map.put("type", "ad");
        map.put("page", String.valueOf(pageNum));

        // With no network nothing is requested and no message is posted.
        if (NetworkUtil.isNetWork(getActivity())) {

            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Response<ResultModel<List<AdvertListModel>>> advertResponse = HttpRequestUtil.getAdvertList(map).execute();
                        if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());
                        Message message = handler.obtainMessage();

                        if (advertResponse.body().getErrcode().equals("0")) {

                            pageCount = Integer.valueOf(advertResponse.headers().get("X-Pagination-Page-Count"));
                            // The field is replaced here, before code 68 is sent, so the handler
                            // sees the new list.
                            advertList = advertResponse.body().getData();

                            message.what = 68;
                            message.obj = advertResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 69;
                            message.obj = advertResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(67);
                    }
                }
            });
        }
    }
}
