/*
 * Shows one floor of a forum thread: the reply passed in the intent, its author header, a like
 * button, a paged list of sub-replies, and an input bar with an emoji panel for answering that
 * floor. The first page comes from getReplyListData, and later pages come from two load-more
 * paths: the outer scroll view reaching bottom and the list going idle. All three paths run
 * blocking Retrofit calls on a pool thread and hand results to handler as message codes, so views
 * change on the main thread. They share map, pageNum, pageCount and isOK, which worker threads
 * also write. init must run after view, because it fills views that view looks up, and
 * replyPostModel must be set before any list request, because every request takes its ids.
 */
package cn.zalvemex.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.FloorAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ReplyPostModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.widget.MyListView_Sl;
import cn.zalvemex.widget.MyScrollView2;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives emoji taps and backspaces from the EmojiconsFragment placed in the emojicons
 * frame, and writes them into living_msg_et.
 */
public class FloorInfoActivity extends BaseExitAnimActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private Context context;
    private Toolbar mToolbar;
    private ImageView image_zan, img_tag;
    private CircleImageView head;
    private TextView send_living, mTitle, nickname, date, count_zan, content;
    private MyListView_Sl replyPost_listView;
    private SwipeRefreshLayout floorSwipe;
    private InputMethodManager imm;
    private ImageView emoji_living;
    private FrameLayout emojicons;
    private EmojiconEditText living_msg_et;
    /**
     * Emoji-button toggle state: true after the button opened the panel, false after it closed it.
     * Touching the input hides the panel without changing this flag.
     */
    private boolean click = false;
    /**
     * Raw intent extras, any of which may be null; floorGrade picks the badge, and floorNum builds
     * the title.
     */
    private String floorNum, floorImg, floorName, floorGrade;
    /**
     * Query parameters for every list request (page, id, reply_id), written on the main thread and
     * read by the worker thread that sends the request.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Body of a reply post: content is set in onClick, and parent_id and thread_id are added in
     * sendReply.
     */
    private Map<String, String> replyMap = new HashMap<>();
    private ReplyPostModel replyPostModel;
    /**
     * getReplyListData replaces this reference with each freshly loaded first page, and message 88
     * appends later pages to it.
     */
    private List<ReplyPostModel> replyList = new ArrayList<>();
    private FloorAdapter mAdapter;
    private MyScrollView2 scroll_view;
    /**
     * pageNum is the last page asked for, starting at 1; pageCount is taken from the
     * X-Pagination-Page-Count response header.
     */
    private int pageNum = 1, pageCount;
    /**
     * Paging gate: false while a page request is in flight. It goes back to true after a page is
     * appended or a request fails, on refresh, or when resetRunnable runs.
     */
    private boolean isOK = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        floorNum = getIntent().getStringExtra("floor_num");
        floorImg = getIntent().getStringExtra("floor_img");
        floorName = getIntent().getStringExtra("floor_name");
        floorGrade = getIntent().getStringExtra("floor_grade");
        view();
        // The floor being shown; its thread id and reply id are read by every list request, like
        // request and reply.
        replyPostModel = (ReplyPostModel) getIntent().getSerializableExtra("INTO_FLOOR_ITEM");
        init(replyPostModel);
        getReplyListData();
    }

    private void view() {
        img_tag = (ImageView) findViewById(R.id.img_tag);
        image_zan = (ImageView) findViewById(R.id.image_zan);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        head = (CircleImageView) findViewById(R.id.head);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        nickname = (TextView) findViewById(R.id.nickname);
        date = (TextView) findViewById(R.id.date);
        count_zan = (TextView) findViewById(R.id.count_zan);
        content = (TextView) findViewById(R.id.content);
        replyPost_listView = (MyListView_Sl) findViewById(R.id.replyPost_listView);
        floorSwipe = (SwipeRefreshLayout) findViewById(R.id.floor_refresh);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        send_living = (TextView) findViewById(R.id.send_living);
        emoji_living = (ImageView) findViewById(R.id.emoji_living);
        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        living_msg_et = (EmojiconEditText) findViewById(R.id.living_msg_et);
        floorSwipe.setColorSchemeResources(R.color.news_red);
        // Loads floorImg into the round avatar, passing the same portrait mipmap for both image
        // arguments.
        Utils.getGlide(context, floorImg, head,
                R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);
        //监听滚动页面
        scroll_view = (MyScrollView2) findViewById(R.id.scroll_view);
        // Load-more path for when the outer scroll view reaches bottom. Example: after the first
        // page, pageNum 1 becomes 2 and map gets page "2"; if the header then reports 3 pages, 2
        // <= 3 and message 88 appends the rows, but if it reports 1, message 99 shows the end
        // toast and isOK stays false.
        scroll_view.setOnScrollToBottomListener(new MyScrollView2.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isBottom && isOK) {
                    // Only fetches when the list's last row is on screen, so a scroll view that is
                    // only partly at bottom does not page.
                    if (replyPost_listView.getLastVisiblePosition() == replyPost_listView.getCount() - 1) {
                        isOK = false;
                        pageNum++;
                        map.put("page", String.valueOf(pageNum));
                        map.put("id", replyPostModel.getThread_id());
                        map.put("reply_id", replyPostModel.getReply_id());
                        // With no network nothing is sent, but pageNum has already advanced and
                        // isOK stays false until a refresh sets them again.
                        if (NetworkUtil.isNetWork(context)) {
                            ThreadUtil.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // execute() blocks, which is why the call sits on the
                                        // thread pool and not on the main thread.
                                        Response<ResultModel<List<ReplyPostModel>>>
                                                replyListResponse = HttpRequestUtil.replyPostList(map).execute();
                                        // Retrofit leaves body() null for unsuccessful responses;
                                        // turning that into an IOException sends it down the same
                                        // network-failure path as a lost connection.
                                        if (replyListResponse.body() == null) throw new IOException("HTTP " + replyListResponse.code());

                                        Message message = handler.obtainMessage();
                                        if (replyListResponse.body().getErrcode().equals("0")) {
                                            pageCount = Integer.valueOf(replyListResponse.headers()
                                                    .get("X-Pagination-Page-Count"));
                                            if (pageNum <= pageCount) {
                                                // Message 88 appends the rows on the main thread
                                                // and notifies the adapter, which shares this list.
                                                message.what = 88;
                                                message.obj = replyListResponse;
                                                message.sendToTarget();
                                                // Set after the message is queued, so paging reopens
                                                // even though the rows are appended later on the
                                                // main thread.
                                                isOK = true;
                                            } else {
                                                // The requested page is past the last one; isOK is
                                                // not reset on this path.
                                                message.what = 99;
                                                message.sendToTarget();
                                            }
                                        } else {
                                            // A non-zero errcode only stops the refresh spinner;
                                            // pageNum keeps its increment and isOK stays false.
                                            message.what = 82;
                                            message.obj = replyListResponse;
                                            message.sendToTarget();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Steps the page back so the next bottom scroll asks for
                                        // the same page again.
                                        pageNum--;
                                        isOK = true;
                                        handler.sendEmptyMessage(85);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // A null or empty grade leaves the badge image from the layout. Six known labels each pick
        // an icon, and any other label falls back to the first label's icon.
        if (floorGrade != null && !"".equals(floorGrade)) {
            switch (floorGrade) {
                case "会员":
                    img_tag.setImageResource(R.mipmap.icn_huiyuan);
                    break;
                case "白银":
                    img_tag.setImageResource(R.mipmap.icn_baiyin);
                    break;
                case "黄金":
                    img_tag.setImageResource(R.mipmap.icn_huangjin);
                    break;
                case "钻石":
                    img_tag.setImageResource(R.mipmap.icn_zuanshi);
                    break;
                case "王者":
                    img_tag.setImageResource(R.mipmap.icn_wnagzhe);
                    break;
                case "巡管":
                    img_tag.setImageResource(R.mipmap.icn_xunguan);
                    break;
                default:
                    img_tag.setImageResource(R.mipmap.icn_huiyuan);
                    break;
            }
        }
        // Pull-to-refresh calls onRefresh below.
        floorSwipe.setOnRefreshListener(this);//SwipeRefresh刷新事件
        nickname.setText(floorName);
        mToolbar.setTitle("");
        // Title is the floor number followed by the floor character, e.g. "5" gives "5楼".
        mTitle.setText(floorNum + "楼");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // onClick handles a view with no id (View.NO_ID) as the back action.
        mToolbar.setNavigationOnClickListener(this);
        image_zan.setOnClickListener(this);  //点赞
        send_living.setOnClickListener(this);
        emoji_living.setOnClickListener(this);//表情
        // Touching the input closes the emoji panel and forces the keyboard open. Returning false
        // lets the EditText still take the touch for focus and cursor placement.
        living_msg_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojicons.setVisibility(View.GONE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });
        //最底层内容
        living_msg_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim() never returns null, so the empty-string test alone decides: any non-blank
                // text makes the send button red, and blank text restores the default background.
                if (living_msg_et.getText().toString().trim() != null
                        && !"".equals(living_msg_et.getText().toString().trim())) {
                    send_living.setBackgroundResource(R.drawable.btn_red);
                } else {
                    send_living.setBackgroundResource(R.drawable.send_bg);
                }
            }
        });
    }

    /**
     * Fills the header from the reply model. A failure while formatting created_at is caught and
     * logged, leaving the date view as it was.
     */
    private void init(ReplyPostModel replyPostModel) {
        try {
            date.setText("发表于:" + Utils.getTimeFormatText(replyPostModel.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Liked_qty is shown as the raw string; the like handlers later parse it as an integer.
        count_zan.setText(replyPostModel.getLiked_qty());
        content.setText(replyPostModel.getContent());
        // The liked flag picks between the praised and plain icons.
        if (replyPostModel.getLiked()) {
            image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
        } else {
            image_zan.setImageResource(R.mipmap.icn_forum_praise);
        }
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread. 81 means first page
     * loaded, 82 load failed, 85 network failure, 88 page appended, 99 no more pages, and
     * 83/84/87/89 are like results.
     */
    private Handler handler = new Handler() {
        // Runs on the main thread for the message codes sent from worker threads and like
        // callbacks.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 81://加载评论列表成功
                    // A new adapter is built on every successful first-page load, wrapping the
                    // list that the worker thread just assigned. An empty first page leaves any
                    // previous adapter in place.
                    if (replyList != null && replyList.size() > 0) {
                        mAdapter = new FloorAdapter(context, replyList);
                        replyPost_listView.setAdapter(mAdapter);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    floorSwipe.setRefreshing(false);
                    break;
                case 82://加载评论列表失败
                    floorSwipe.setRefreshing(false);
                    break;
                case 85://网络异常
                    floorSwipe.setRefreshing(false);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 83://点赞成功
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
                    // Count shown is the model's original value plus one, e.g. "12" becomes "13",
                    // whatever the view showed before.
                    count_zan.setText((Integer.valueOf(replyPostModel.getLiked_qty()) + 1) + "");
                    break;
                case 84://点赞失败
                    // Unchecked cast: whoever sends 84 must put a like response in obj.
                    Response<ResultModel<RegisteredModel>> likedModel = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    Toast.makeText(context, Utils.responseMessage(likedModel), Toast.LENGTH_SHORT).show();
                    break;
                case 87://点赞成功后刷新列表
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    // Reloads the list from page 1 after a like.
                    getReplyListData();
                    break;
                case 89://点赞失败
                    Response<ResultModel<RegisteredModel>> likedResponse = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    Toast.makeText(context, Utils.responseMessage(likedResponse), Toast.LENGTH_SHORT).show();
                    break;
                case 99://没有更多数据了
                    // Shows Constants.TOAST_MSG through Utils.getToast with 1000 as its duration
                    // argument.
                    Utils.getToast(context, Constants.TOAST_MSG, 1000);
                    break;
                case 88://加载评论列表成功
                    // If no adapter was ever built, because the first page was empty, the rows are
                    // added to replyList but nothing is notified.
                    replyList.addAll(((Response<ResultModel<List<ReplyPostModel>>>) msg.obj).body().getData());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        getReplyListData();
        floorSwipe.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 32 triggers a reload. The request code is not checked.
        switch (resultCode) {
            // 32 is also the request code used when login is started from the like button.
            case 32:
                getReplyListData();
                break;
        }
    }

    /**
     * Dispatches taps on the toolbar back arrow, the like button, the emoji toggle and the send
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case View.NO_ID://返回
                // Hides the keyboard and emoji panel before closing, so neither stays up during
                // the exit.
                imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                emojicons.setVisibility(View.GONE);
                finish();
                break;
            case R.id.image_zan:  //点赞
                // Without an access token the user is sent to login for a result; the extra tells
                // LoginActivity where the request came from.
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context,  R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "FloorInfoActivity_ZAN");
                    startActivityForResult(intent, 32);
                } else {
                    // With no network the tap does nothing.
                    if (NetworkUtil.isNetWork(context)) {
                        Call<ResultModel<RegisteredModel>> likedCall = HttpRequestUtil.
                                zanReplyPost(replyPostModel.getReply_id());
                        // enqueue runs the like request asynchronously. Retrofit on Android
                        // delivers callbacks on the main thread by default, which is why views are
                        // updated here directly.
                        likedCall.enqueue(new Callback<ResultModel<RegisteredModel>>() {
                            @Override
                            public void onResponse(Call<ResultModel<RegisteredModel>> call,
                                                   Response<ResultModel<RegisteredModel>> response) {
                                // A null body is treated as a failure.
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                if (response.body().getErrcode().equals("0")) {
                                    Utils.getToast(context, "点赞成功", 1200);
                                    image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
                                    // Same count rule as message 83: parsed Liked_qty plus one,
                                    // e.g. "7" becomes "8".
                                    count_zan.setText((Integer.valueOf(replyPostModel.getLiked_qty()) + 1) + "");
                                } else {
                                    Utils.getToast(context, Utils.responseMessage(response), 1200);
                                }

                            }

                            @Override
                            public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {

                            }
                        });
                    }
                }
                break;
            case R.id.emoji_living://表情
                if (!click) {
                    click = true;
                    emoji_living.setImageResource(R.mipmap.icn_text_keyboards);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                    emojicons.setVisibility(View.VISIBLE);
                    // A new EmojiconsFragment replaces the frame's content each time the panel
                    // opens.
                    setEmojiconFragment(false);
                } else {
                    click = false;
                    emoji_living.setImageResource(R.mipmap.icn_customerservice_expression);
                    // Closing the panel also hides the keyboard; it reopens when the input is
                    // touched.
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                    emojicons.setVisibility(View.GONE);
                }
                break;
            case R.id.send_living://发送
                emojicons.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                // Content is stored before the login and empty checks. sendReply then adds the
                // parent and thread ids to the same map.
                replyMap.put("content", living_msg_et.getText().toString().trim());
                // A reply is sent only when logged in and the trimmed text is non-blank; otherwise
                // a toast explains why.
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (!"".equals(living_msg_et.getText().toString().trim())) {
                        sendReply(replyMap);
                    } else {
                        Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,  R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                // The input is cleared on every send tap. sendReply's failure path puts the text
                // back from replyMap.
                living_msg_et.setText("");
                living_msg_et.setHint("请输入文字");
                break;
        }
    }

    /**
     * Reopens list paging 3 seconds after the last page was passed in onScrollStateChanged.
     * removeCallbacks also drops any other pending post of resetRunnable.
     */
    private Runnable resetRunnable = new Runnable() {
        // Posted 3000 ms after the list passes its last page; after that, paging can try again.
        @Override
        public void run() {
            isOK = true;
            handler.removeCallbacks(resetRunnable);
        }
    };

    /**
     * 滚动停止在列表底部时加载下一页
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs when list scrolling stops with the last row visible. Unlike the scroll-view path,
        // it clears map first, schedules resetRunnable instead of a toast past the last page, and steps
        // pageNum back on an error code.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Pages only when no request is in flight and the last row is visible. Clearing
                // map drops any stale keys before the three parameters are written again.
                if (isOK) {
                    if (replyPost_listView.getLastVisiblePosition() == (replyPost_listView.getCount() - 1)) {
                        pageNum++;
                        isOK = false;
                        map.clear();
                        map.put("id", replyPostModel.getThread_id());
                        map.put("reply_id", replyPostModel.getReply_id());
                        map.put("page", String.valueOf(pageNum));
                        // As in the scroll-view path, no network leaves pageNum advanced and isOK
                        // false.
                        if (NetworkUtil.isNetWork(context)) {
                            ThreadUtil.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Response<ResultModel<List<ReplyPostModel>>>
                                                replyListResponse = HttpRequestUtil.replyPostList(map).execute();
                                        // Null bodies are handled as network failures, so pageNum
                                        // steps back and message 85 shows the error toast.
                                        if (replyListResponse.body() == null) throw new IOException("HTTP " + replyListResponse.code());

                                        Message message = handler.obtainMessage();
                                        if (replyListResponse.body().getErrcode().equals("0")) {
                                            pageCount = Integer.valueOf(replyListResponse.headers().get("X-Pagination-Page-Count"));
                                            // Example: pageNum 3 with a header of 3 appends rows;
                                            // pageNum 4 with a header of 3 waits for
                                            // resetRunnable.
                                            if (pageNum <= pageCount) {
                                                message.what = 88;
                                                message.obj = replyListResponse;
                                                message.sendToTarget();
                                                isOK = true;
                                            } else {
                                                // No toast on this path. Loading reopens only when resetRunnable
                                                // runs.
                                                handler.postDelayed(resetRunnable, 3000);
                                            }
                                        } else {
                                            // The page is stepped back for a retry, but isOK stays
                                            // false here.
                                            pageNum--;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Undoes the increment so the same page is asked for next
                                        // time.
                                        pageNum--;
                                        isOK = true;
                                        handler.sendEmptyMessage(85);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //下拉刷新
    private void getReplyListData() {
        // Resets paging so the next load-more asks for page 2. map is not cleared, but all three
        // of its keys are overwritten.
        pageNum = 1;
        isOK = true;
        map.put("page", String.valueOf(pageNum));
        map.put("id", replyPostModel.getThread_id());
        map.put("reply_id", replyPostModel.getReply_id());
        // Without a network the only effect is stopping the refresh spinner.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<List<ReplyPostModel>>>
                                replyListResponse = HttpRequestUtil.replyPostList(map).execute();
                        if (replyListResponse.body() == null) throw new IOException("HTTP " + replyListResponse.code());

                        Message message = handler.obtainMessage();
                        if (replyListResponse.body().getErrcode().equals("0")) {
                            pageCount = Integer.valueOf(replyListResponse.headers()
                                    .get("X-Pagination-Page-Count"));
                            // replyList is replaced on the worker thread before message 81 is
                            // sent, so the adapter built there wraps this new list.
                            replyList = replyListResponse.body().getData();
                            message.what = 81;
                            message.obj = replyListResponse;
                            message.sendToTarget();
                        } else {
                            // A non-zero errcode keeps the old list and only stops the spinner.
                            message.what = 82;
                            message.obj = replyListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Network errors keep the current list and show the error toast through
                        // message 85.
                        handler.sendEmptyMessage(85);
                    }
                }
            });
        } else {
            floorSwipe.setRefreshing(false);
        }
    }

    /**
     * Posts the reply as a child of this floor: its reply id becomes parent_id, next to the thread
     * id.
     */
    private void sendReply(Map<String, String> replyMap) {
        //回复相关内容参数
        replyMap.put("parent_id", replyPostModel.getReply_id());
        replyMap.put("thread_id", replyPostModel.getThread_id());
        // With no network nothing is sent, and the input has already been cleared by onClick.
        if (NetworkUtil.isNetWork(context)) {
            Call<ResultModel> replyPostCall = HttpRequestUtil.replyPost(replyMap);
            replyPostCall.enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    // A successful reply only shows a toast; the list is not reloaded here.
                    if (response.body().getErrcode().equals("0")) {
                        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-zero errcode is mapped to a message by Utils.responseErrorCode.
                        Toast.makeText(context, Utils.responseErrorCode(response.body().getErrcode()),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    // The reply was not sent: its text goes back into the emptied input.
                    living_msg_et.setText(replyMap.get("content"));
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 加载表情
     *
     * @param useSystemDefault
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        // Places a new EmojiconsFragment in the emojicons frame; the flag picks system emoji
        // instead of the bundled set.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the reply input.
        EmojiconsFragment.input(living_msg_et, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Deletes from living_msg_et through the emoji library's backspace helper.
        EmojiconsFragment.backspace(living_msg_et);
    }
}
