/*
 * Shows the forum's posts in a ListView with pull-to-refresh, loads further pages when scrolling
 * stops at the bottom, and offers a back-to-top button and an entry to write a post. Each request
 * runs on ThreadUtil.threadPool through HttpRequestUtil.getPostList, reading the page number from
 * the shared map, and reports back by Message to handler, which updates postList, the adapter and
 * the progress and refresh indicators. pageNum, isOK, pages and postList are written by worker
 * threads and read on the main thread. getPostsListData starts again from page 1 and replaces
 * postList, and the scroll listener appends the next page to it.
 */
package cn.zalvemex.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.CreatePostsActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.adapter.PostsAdapter;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.model.RegisteredModel;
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

import retrofit2.Call;
import retrofit2.Response;

/**
 * 论坛
 */
public class ForumFragment extends BaseFragment {
    private View view;
    private TextView home_title;
    /**
     * 发帖
     */
    private ImageView home_right;
    /**
     * The page last asked for. A full reload resets it to 1, each paging request raises it by one
     * first, and it is lowered again when that request throws.
     */
    private int pageNum = 1;
    /**
     * Text of the X-Pagination-Page-Count response header, stored after each successful request.
     */
    private String pages;
    /**
     * Gates paging. It is set false when a page request starts, so repeated idle events at the
     * bottom of the list do not start overlapping requests.
     */
    private boolean isOK = true;
    /**
     * 悬浮按钮
     */
    private ImageView floating_action_button;
    private ListView forum_listView;
    private SwipeRefreshLayout forumSwipe;
    /**
     * 帖子 list数据
     */
    private List<GetPostListModel> postList = new ArrayList<>();
    public PostsAdapter postsAdapter;
    /**
     * Request parameters shared with the worker threads. Only the "page" key is written here,
     * always on the main thread before the request is started.
     */
    private Map<String,Object> map = new HashMap<>();
    /**
     * This Handler is created without a Looper, so it is bound to the thread that builds the
     * fragment. Worker threads post their results here so views are touched only on that thread.
     * Codes: 78 first page, 79 request failed, 98 page appended, 77 past last page, 72 liked, 73
     * like failed, 74 network failure.
     */
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The cast is unchecked, so it succeeds whatever obj holds. The value is only used in
            // cases 79 and 98, where obj is a post-list response; for 74 obj is null.
            Response<ResultModel<List<GetPostListModel>>> modelResponse = (Response<ResultModel<List<GetPostListModel>>>) msg.obj;
            switch (msg.what) {

                // 帖子列表加载成功
                case 78:
                    // If the first page comes back empty or null, the old adapter stays in place
                    // and the list keeps showing the earlier posts.
                    if (postList != null && postList.size() > 0) {
                        DialogUtils.closeProgressDialog();
                        // A new adapter is needed because getPostsListData replaces the
                        // postList reference. An older adapter would still hold the old list.
                        postsAdapter = new PostsAdapter(getActivity(), postList);
                        forum_listView.setAdapter(postsAdapter);
                        if (postsAdapter != null) {
                            postsAdapter.notifyDataSetChanged();
                        }
                    }
                    forumSwipe.setRefreshing(false);
                    break;
                // Both the first-page load and the paging request send this code when errcode is
                // not "0".
                case 79 : // 获取帖子列表失败
                    DialogUtils.closeProgressDialog();
                    forumSwipe.setRefreshing(false);
                    Toast.makeText(getActivity(),modelResponse.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                    break;
                // The page is appended here, on the main thread, to postList, which is the
                // current adapter's list, so a notify is enough.
                case 98: // 加载更多成功
                    DialogUtils.closeProgressDialog();
                    postList.addAll(modelResponse.body().getData());
                    if(postsAdapter != null){
                        postsAdapter.notifyDataSetChanged();
                    }
                    break;
                // Sent when pageNum passes the page count. For example, with a count of "3",
                // scrolling to page 4 ends up here.
                case 77: // 没有更多
                    DialogUtils.closeProgressDialog();
                    Utils.getToast(getActivity(), Constants.TOAST_MSG, 1000);
                    break;
                case 74: // 网络异常
                    DialogUtils.closeProgressDialog();
                    forumSwipe.setRefreshing(false);
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 72: //点赞
                    Toast.makeText(getActivity(),"点赞成功",Toast.LENGTH_SHORT).show();
                    // This reloads the whole list from page 1 in the background. The notify on the
                    // next line runs before that reload ends, and the fresh data arrives later
                    // through case 78.
                    getPostsListData();
                    postsAdapter.notifyDataSetChanged();
                    break;
                case 73: // 点赞失败
                    Response<ResultModel<RegisteredModel>>  likedResponse = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    Toast.makeText(getActivity(), Utils.responseMessage(likedResponse), Toast.LENGTH_SHORT)
                            .show();
            }
        }
    };
    /**
     * When run, it reopens paging and removes any further queued copies of itself from handler.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isOK = true;
            handler.removeCallbacks(resetRunnable);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view is kept across onCreateView calls, so the layout, the listeners and the first load
        // happen only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_forum, container, false);
            findView();
            getPostsListData();
        }
        // The kept view may still be attached to its previous container. Returning it while it has
        // a parent would throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void findView() {
        home_title = (TextView) view.findViewById(R.id.home_title);
        home_right = (ImageView) view.findViewById(R.id.home_right);
        home_title.setText("论坛");
        home_right.setVisibility(View.VISIBLE);
        home_right.setImageResource(R.mipmap.icn_forum_addpost);
        // Passing this requires the fragment to be a View.OnClickListener; onClick below
        // dispatches by view id. The refresh listener on forumSwipe works the same way through
        // onRefresh.
        home_right.setOnClickListener(this);

        floating_action_button = (ImageView) view.findViewById(R.id.floating_action_button);
        floating_action_button.setOnClickListener(this);

        forum_listView = (ListView) view.findViewById(R.id.forum_listView);
        forumSwipe = (SwipeRefreshLayout) view.findViewById(R.id.forum_refresh);
        forumSwipe.setOnRefreshListener(this);
        forumSwipe.setColorSchemeResources(R.color.news_red);
        /**
         * 滑动监听
         */
        forum_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        // Paging starts only when scrolling stops with the last row visible. For
                        // example, with 10 rows getCount is 10, so last visible position 9
                        // qualifies.
                        if (isOK && forum_listView.getLastVisiblePosition() == forum_listView.getCount() - 1) {
                            DialogUtils.createProgressDialog(getActivity());
                            pageNum += 1;
                            isOK = false;
                            // The worker reads the page from map, so the key has to be set before
                            // the task is submitted.
                            map.put("page",String.valueOf(pageNum));
                            // 判断网络情况
                            if (NetworkUtil.isNetWork(getActivity())) {
                                DialogUtils.createProgressDialog(getActivity());
                                ThreadUtil.threadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Call<ResultModel<List<GetPostListModel>>> getPostListCall = HttpRequestUtil.getPostList(map);
                                            Response<ResultModel<List<GetPostListModel>>> getPostModelResponse = getPostListCall.execute();
                                            // A response without a body takes the IOException
                                            // path, so it counts as a network failure and the page
                                            // is asked for again.
                                            if (getPostModelResponse.body() == null) throw new IOException("HTTP " + getPostModelResponse.code());
                                            Message message = handler.obtainMessage();
                                            if(getPostModelResponse.body().getErrcode().equals("0")){
                                                // Example: with a header of "3", pageNum 2 yields 98
                                                // and the page is appended, while pageNum 4 yields
                                                // 77.
                                                pages = getPostModelResponse.headers().get("X-Pagination-Page-Count");
                                                if (pageNum>Integer.valueOf(pages)) {
                                                    message.what = 77;
                                                    message.sendToTarget();
                                                }else {
                                                    message.what = 98;
                                                    message.obj = getPostModelResponse;
                                                    message.sendToTarget();
                                                    // Only this branch and a failed request allow paging
                                                    // again. After 77 or 79, isOK stays false.
                                                    isOK = true;
                                                }
                                            }else{
                                                message.what = 79;
                                                message.obj = getPostModelResponse;
                                                message.sendToTarget();
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // The page is asked for again on the next scroll.
                                            pageNum -= 1;
                                            isOK = true;
                                            handler.sendEmptyMessage(74);
                                        }
                                    }
                                });
                            }
                        }

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only once the list has scrolled further than one
                // screen height, and hides again below that.
                if (Utils.getScrollY(forum_listView) > Utils.getScreenHeight(getActivity())) {
                    floating_action_button.setVisibility(View.VISIBLE);
                } else {
                    floating_action_button.setVisibility(View.GONE);
                }

            }
        });
        forum_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),PostsInfoActivity.class);
                // The position indexes postList directly. No header views are added to this
                // list, so the indices line up.
                intent.putExtra("INTO_DETAILS_THREAD_ID",postList.get(position).getThread_id());
                intent.putExtra("NAME_LV",postList.get(position).getGrade());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发帖
            case R.id.home_right:
                // Posting needs a non-empty access token and a UserInforModel instance. Each
                // missing requirement gets its own toast.
                if ((Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals(""))) {
                    Toast.makeText(getActivity(), R.string.not_login, Toast.LENGTH_SHORT).show();
                } else {
                    if (UserInforModel.getInstance() != null) {
                        Intent intent = new Intent(getActivity(), CreatePostsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.token_error, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // 返回顶部按钮
            case R.id.floating_action_button:
                // setSelectionAfterHeaderView jumps to the first item after any header views,
                // which here is the top of the list.
                forum_listView.setSelectionAfterHeaderView();
                floating_action_button.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refresh spinner is hidden right after the request is submitted, so it does not wait
        // for the result that later arrives through handler.
        pageNum = 1;
        //获取最新的帖子列表,并显示
        getPostsListData();
        forumSwipe.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getPostsListData() {
        // Resetting both fields allows paging again, even after code 77 or 79 left isOK false.
        pageNum = 1;
        isOK = true;
        map.put("page",String.valueOf(pageNum));
        // 判断网络连接
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<List<GetPostListModel>>> getPostListCall = HttpRequestUtil.getPostList(map);
                        Response<ResultModel<List<GetPostListModel>>> getPostModelResponse = getPostListCall.execute();
                        if (getPostModelResponse.body() == null) throw new IOException("HTTP " + getPostModelResponse.code());
                        // obtainMessage ties the message to handler, so sendToTarget delivers it
                        // to handleMessage on the thread that owns handler.
                        Message message = handler.obtainMessage();
                        if (getPostModelResponse.body().getErrcode().equals("0")) {
                            pages = getPostModelResponse.headers().get("X-Pagination-Page-Count");
                            // The current adapter keeps the old list until code 78 installs a new
                            // adapter. If getData returns null, postList becomes null; case 78
                            // checks for that.
                            postList = getPostModelResponse.body().getData();
                            message.what = 78;
                            message.obj = getPostModelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 79;
                            message.obj = getPostModelResponse;
                            message.sendToTarget();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed first-page load leaves pageNum at 1. Case 74 closes the dialog
                        // and stops the refresh spinner.
                        handler.sendEmptyMessage(74);
                    }
                }
            });
        } else {
            DialogUtils.closeProgressDialog();
           forumSwipe.setRefreshing(false);
        }
    }
}
