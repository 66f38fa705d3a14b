/*
 * Shows one forum post: its header, images, replies and likes, plus an input bar for replying with
 * text or emoji. The details, reply list and like list are each fetched on ThreadUtil's pool with
 * a blocking call. Each result goes to the main-thread handler as a message code, and the matching
 * case fills the views: 1/2 for details, 3/4 for replies, 7/8 for likes, and 9 for an I/O error.
 * Replies and likes are sent with async Retrofit calls. A successful like fetches the details and
 * likes again. The thread id from the intent is shared by every request, and the refresh gesture,
 * onResume and activity results run the fetches again.
 */
package cn.zalvemex.activity.forum;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.PostsReplyAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.GetPostImageListModel;
import cn.zalvemex.model.LikedListModel;
import cn.zalvemex.model.PostDetailsModel;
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
import cn.zalvemex.widget.MyViewHolder;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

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
 * 帖子详情
 */
public class PostsInfoActivity extends BaseExitAnimActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView image_zan;
    private CircleImageView post_details_head;
    private TextView post_details_reply, post_details_nikename, post_details_time, post_details_title,
            post_details_content, count_zan;
    private MyListView_Sl post_img_listView;
    private PostImageAdapter postImageAdapter;
    private ImageView img_tag,mMore;
    private TextView send_living;
    private ImageView emoji_living;
    private FrameLayout emojicons;
    private EmojiconEditText living_msg_et;
    /**
     * True while the emoji panel is open. Each tap on emoji_living flips it and swaps the icon.
     */
    private boolean click = false;
    private SwipeRefreshLayout postSwipe;
    /**
     * Stays true until the runnable below has run once. After that, successful detail loads no
     * longer schedule a repeat fetch.
     */
    private boolean isRefresh = true;

    private MyListView_Sl reply_listView;

    private List<ReplyPostModel> replyPostList = new ArrayList<ReplyPostModel>();
    private List<LikedListModel> likedList = new ArrayList<LikedListModel>();
    private List<GetPostImageListModel> imgList = new ArrayList<GetPostImageListModel>();

    private DetailsLikedAdapter likedAdapter;

    private PostsReplyAdapter mAdapter;
    private RecyclerView liked_recyclerView;

    private String grade;
    private String thread_id;
    /**
     * Query parameters for the reply list, "page" and "id". The same map is reused by every fetch,
     * so the keys are overwritten and not added again.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Body fields for a reply, "content" and "thread_id". It is reused across sends, so each send
     * overwrites the previous values.
     */
    private Map<String, String> mapReply = new HashMap<String, String>();

    private MyScrollView2 scrollview; // 调用改写的ScrollV
    private InputMethodManager imm;
    private int pageCount;
    /**
     * Set back to 1 by every getReplyListData call, so each request asks for page "1".
     */
    private int pageNum = 1;
    private boolean isOK = true;

    /**
     * Turns off isRefresh and posts code 21, which fetches the post details once more. Nothing
     * shown sets isRefresh back to true, so this second fetch happens at most once per activity.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isRefresh = false;
            handler.sendEmptyMessage(21);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_info);
        // 默认隐藏软键盘
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = PostsInfoActivity.this;

        // Every request in this screen is keyed by this id. If the extra is absent it stays null
        // and is sent as null.
        thread_id = getIntent().getStringExtra("INTO_DETAILS_THREAD_ID");// 获取传递过来的ID

        // Read only by findView to choose the badge icon.
        grade = getIntent().getStringExtra("NAME_LV");

        // Views must be bound before any fetch result can reach the handler, because every handler
        // case writes to them.
        init();

        // The three requests run independently on the pool, so their results can reach the handler
        // in any order.
        getPostDetailsData(thread_id);// 帖子详情
        getReplyListData(map);// 回复帖子列表
        likedListData(thread_id);// 点赞列表获取

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);// 头部
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(R.string.title_posts_info);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // The toolbar's navigation button carries no view id, so its clicks reach onClick as
        // View.NO_ID.
        mToolbar.setNavigationOnClickListener(this);
        scrollview = (MyScrollView2) findViewById(R.id.scrollview);

        post_details_reply = (TextView) findViewById(R.id.post_details_reply);// 评论帖子数量
        post_details_head = (CircleImageView) findViewById(R.id.post_details_head);// 用户头像
        post_details_nikename = (TextView) findViewById(R.id.post_details_nikename);// 用户昵称
        post_details_time = (TextView) findViewById(R.id.post_details_time);// 用户时间
        post_details_title = (TextView) findViewById(R.id.post_details_title);// 用户标题
        post_details_content = (TextView) findViewById(R.id.post_details_content);// 用户详情
        img_tag = (ImageView) findViewById(R.id.img_tag);//标签
        count_zan = (TextView) findViewById(R.id.count_zan);
        image_zan = (ImageView) findViewById(R.id.imageView7);// 点赞的小手指
        mMore = (ImageView) findViewById(R.id.zan_more);//更多点赞
        post_img_listView = (MyListView_Sl) findViewById(R.id.post_img_listView);// 帖子图片

        reply_listView = (MyListView_Sl) findViewById(R.id.reply_listView);// 回复详情列表

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 输入法管理对象
        send_living = (TextView) findViewById(R.id.send_living);// 直播发送消息
        emoji_living = (ImageView) findViewById(R.id.emoji_living);// 直播表情
        emojicons = (FrameLayout) findViewById(R.id.emojicons);// 表情页面
        living_msg_et = (EmojiconEditText) findViewById(R.id.living_msg_et);// 发送输入框

        postSwipe = (SwipeRefreshLayout) findViewById(R.id.post_infor_refresh);
        // The activity is the refresh listener, so a pull runs the onRefresh override below.
        postSwipe.setOnRefreshListener(this);
        postSwipe.setColorSchemeResources(R.color.news_red);

        send_living.setOnClickListener(this);// 回复
        emoji_living.setOnClickListener(this);// 表情
        image_zan.setOnClickListener(this);// 点赞
        mMore.setOnClickListener(this);//点赞更多

        // 输入框点击触发事件
        living_msg_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojicons.setVisibility(View.GONE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 强制显示键盘
                return false;
            }
        });

        living_msg_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button turns red only when the trimmed text is non-empty. For example,
                // "  " keeps send_bg and "hi" gives btn_red.
                if (living_msg_et.getText().toString().trim() != null && !"".equals(living_msg_et.getText().toString().trim())) {
                    send_living.setBackgroundResource(R.drawable.btn_red);
                } else {
                    send_living.setBackgroundResource(R.drawable.send_bg);
                }
            }
        });
    }

    /**
     * Fills the post header from a details response. Any exception, such as a null post or a
     * created_at shorter than 10 characters, is logged, and the views not yet set keep their
     * earlier content.
     */
    private void findView(PostDetailsModel postDetailsModel) {
        try {
            // A null or empty grade leaves img_tag unchanged. Any grade name not listed falls back
            // to the member icon.
            if (grade != null && !"".equals(grade)) {
                if (grade.equals("会员")){
                    img_tag.setImageResource(R.mipmap.icn_huiyuan);
                }else if (grade.equals("白银")){
                    img_tag.setImageResource(R.mipmap.icn_baiyin);
                }else if (grade.equals("黄金")){
                    img_tag.setImageResource(R.mipmap.icn_huangjin);
                }else if (grade.equals("钻石")){
                    img_tag.setImageResource(R.mipmap.icn_zuanshi);
                }else if (grade.equals("王者")){
                    img_tag.setImageResource(R.mipmap.icn_wnagzhe);
                }else if (grade.equals("巡管")){
                    img_tag.setImageResource(R.mipmap.icn_xunguan);
                }else {
                    img_tag.setImageResource(R.mipmap.icn_huiyuan);
                }
            }
            Utils.getGlide(context, postDetailsModel.getAvatar(), post_details_head, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);
            post_details_nikename.setText(postDetailsModel.getNickname());
            // Keeps only the first 10 characters of created_at. A shorter string throws here, and
            // the content, images and like icon are then skipped.
            post_details_time.setText(postDetailsModel.getCreated_at().substring(0, 10));
            post_details_title.setText(postDetailsModel.getTitle());
            post_details_content.setText(postDetailsModel.getPost().getContent());
            // 获取帖子图片
            if (postDetailsModel.getThreadImages() != null) {
                // The server list replaces imgList. A new adapter is attached only when the list
                // has items, so an empty list leaves any earlier adapter in place.
                imgList = postDetailsModel.getThreadImages();
                if (imgList != null && imgList.size() > 0) {
                    postImageAdapter = new PostImageAdapter(context, imgList);
                    post_img_listView.setAdapter(postImageAdapter);
                }
            }

            // Only a true value changes the icon. A false value leaves whatever icon is already
            // shown.
            if (postDetailsModel.getLiked() == true) {
                image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
            }
        } catch (Exception e) {
            Log.e("Exception-postInfor", "" + e);
        }
    }

    /**
     * 回复列表视图
     */
    private void initReplyList(final List<ReplyPostModel> replyPostList) {
        // The count shows the size of the list just loaded. When the list is null or empty, the
        // label is hidden and mAdapter is not rebuilt.
        if (replyPostList != null && replyPostList.size() > 0) {
            post_details_reply.setVisibility(View.VISIBLE);
            post_details_reply.setText("评论 " + replyPostList.size());
            mAdapter = new PostsReplyAdapter(context, replyPostList);
        } else {
            post_details_reply.setVisibility(View.GONE);
        }
        reply_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Copies the tapped reply's own fields into a fresh model for FloorInfoActivity.
                // The author's avatar, nickname and grade are sent as separate extras below.
                ReplyPostModel floorItem = new ReplyPostModel();
                floorItem.setCreated_at(replyPostList.get(position)
                        .getCreated_at());
                floorItem.setContent(replyPostList.get(position).getContent());
                floorItem.setLiked_qty(replyPostList.get(position).getLiked_qty());
                floorItem.setParent_id(replyPostList.get(position).getParent_id());
                floorItem.setReply_id(replyPostList.get(position).getReply_id());
                floorItem.setThread_id(replyPostList.get(position).getThread_id());
                floorItem.setLiked(replyPostList.get(position).getLiked());// 是否点赞
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTO_FLOOR_ITEM", floorItem);
                Intent intent = new Intent(PostsInfoActivity.this,
                        FloorInfoActivity.class);
                intent.putExtras(bundle);
                // Floors are numbered from the end of the list. With 5 replies, position 0 is sent
                // as "5" and position 4 as "1".
                intent.putExtra("floor_num", "" + (replyPostList.size() - position));
                intent.putExtra("floor_img", replyPostList.get(position).getUser()
                        .getAvatar());
                intent.putExtra("floor_name", replyPostList.get(position).getUser()
                        .getNickname());
                intent.putExtra("floor_grade", replyPostList.get(position).getGrade());
                context.startActivity(intent);

            }
        });
        // Attaches whatever mAdapter holds at this point. After an empty result that is the
        // previous adapter, or null if there never was one.
        reply_listView.setAdapter(mAdapter);
    }

    /**
     * 点赞视图
     */
    private void likedView(List<LikedListModel> likedList) {
        // Called on each like-list result. It rebinds the horizontal RecyclerView and gives it a
        // fresh adapter over the new list.
        liked_recyclerView = (RecyclerView) findViewById(R.id.liked_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        liked_recyclerView.setLayoutManager(linearLayoutManager);
        // The label counts every like, while the adapter draws at most six avatars. For example, 9
        // likes shows "9 人赞过" with six heads, and the more icon becomes visible.
        count_zan.setText(likedList.size() + " 人赞过");

        liked_recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PostsInfoActivity.this, ZanHeadActivity.class);
                intent.putExtra("INTO_ZAN_THREAD_ID", thread_id);
                startActivity(intent);
            }
        });
        if (likedList != null) {
            liked_recyclerView.setVisibility(View.VISIBLE);
            // The more icon is only ever made visible here. A later, shorter list does not hide it
            // again.
            if (likedList.size() > 6){
                mMore.setVisibility(View.VISIBLE);
            }

            likedAdapter = new DetailsLikedAdapter(PostsInfoActivity.this, likedList);
            liked_recyclerView.setAdapter(likedAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the foreground, including the first start right
        // after onCreate, so the reply list is fetched again on every return.
        getReplyListData(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks from a view without an id, such as the toolbar's navigation button, land
            // here. The keyboard and emoji panel are closed before finishing.
            case View.NO_ID:// 返回
                imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);//隐藏键盘
                emojicons.setVisibility(View.GONE);
                finish();
                break;
            case R.id.send_living:// 回复
                imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);//隐藏键盘
                emojicons.setVisibility(View.GONE);
                // The content is stored before the login and emptiness checks, so mapReply holds
                // it even when nothing is sent.
                mapReply.put("content", living_msg_et.getText().toString());
                // Login is judged only by the global access token being non-null and non-empty.
                if (Variable.ACCESS_TOKEN != null
                        && !Variable.ACCESS_TOKEN.equals("")) {
                    if (!"".equals(living_msg_et.getText().toString().trim())) {
                        sendReply(mapReply);
                    } else {
                        Toast.makeText(context, "回复内容不能为空",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.not_login,
                            Toast.LENGTH_SHORT).show();
                }
                // The input is cleared whatever happened. If sending fails, sendReply's onFailure
                // puts the text back from mapReply.
                living_msg_et.setText("");
                living_msg_et.setHint("请输入文字");

                break;

            case R.id.emoji_living:// 表情
                // Opening the panel hides the keyboard and puts a new emoji fragment into the
                // container. Closing it hides the keyboard and the panel again.
                if (click == false) {
                    click = true;
                    emoji_living.setImageResource(R.mipmap.icn_text_keyboards);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);//隐藏键盘
                    emojicons.setVisibility(View.VISIBLE);
                    setEmojiconFragment(false);
                } else {
                    click = false;
                    emoji_living.setImageResource(R.mipmap.icn_customerservice_expression);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);//隐藏键盘
                    emojicons.setVisibility(View.GONE);
                }
                break;
            case R.id.imageView7:// 点赞帖子
                if (Variable.ACCESS_TOKEN != null
                        && !Variable.ACCESS_TOKEN.equals("")) {
                    // Without a network connection the like request is skipped silently, with no
                    // toast.
                    if (NetworkUtil.isNetWork(context)) {
                        HttpRequestUtil.liked(thread_id)
                                .enqueue(
                                        new Callback<ResultModel<RegisteredModel>>() {

                                            @Override
                                            public void onResponse(
                                                    Call<ResultModel<RegisteredModel>> call,
                                                    Response<ResultModel<RegisteredModel>> response) {
                                                // A missing body, such as a non-2xx status, is sent
                                                // to onFailure, which does nothing for likes.
                                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                                // On success the details and like list are fetched
                                                // again, so the praised icon and the avatars update.
                                                if (response.body().getErrcode().equals("0")) {
                                                    getPostDetailsData(thread_id);
                                                    likedListData(thread_id);
                                                    Utils.getToast(context, "点赞成功", 1200);
                                                } else {
                                                    // Any non-"0" errcode shows the server's message for
                                                    // 1.2 seconds.
                                                    Utils.getToast(context, Utils.responseMessage(response), 1200);
                                                }
                                            }

                                            @Override
                                            public void onFailure(
                                                    Call<ResultModel<RegisteredModel>> call,
                                                    Throwable t) {

                                            }
                                        });
                    }
                } else {
                    Toast.makeText(context, R.string.not_login,
                            Toast.LENGTH_SHORT).show();
                    // Opens login with request code 27. onActivityResult reacts to result code 27,
                    // not to this request code.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "PostsInfoActivity_ZAN");
                    startActivityForResult(intent, 27);
                }
                break;
            case R.id.zan_more:// 跳转到点赞详情
                // Opens the full list of users who liked this thread.
                Intent intent = new Intent(this, ZanHeadActivity.class);
                intent.putExtra("INTO_ZAN_THREAD_ID", thread_id);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches test resultCode, not requestCode. Result 51 fetches the replies again.
        // Result 27 with a token present fetches the details again, so the liked icon can update.
        if (resultCode == 51) {
            getReplyListData(map);
        }

        if (resultCode == 27) {
            if (Variable.ACCESS_TOKEN != null
                    && !"".equals(Variable.ACCESS_TOKEN)) {
                getPostDetailsData(thread_id);
            }
        }

    }



    @Override
    public void onRefresh() {
        super.onRefresh();
        getPostDetailsData(thread_id);// 帖子详情
        getReplyListData(map);// 回复帖子列表
        likedListData(thread_id);// 点赞列表获取
        // The spinner is stopped right after the async fetches start. Each handler case also stops
        // it when its result arrives.
        postSwipe.setRefreshing(false);
    }

    private void getPostDetailsData(final String thread_id) {
        // Without a network connection no request is made and no message is sent, so the screen
        // keeps its current content.
        if (NetworkUtil.isNetWork(context)) {
            // The blocking execute() runs on a pool thread. Only the handler message touches
            // views, on the main thread.
            ThreadUtil.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        Response<ResultModel<PostDetailsModel>> postDetailsModelResponse = HttpRequestUtil
                                .getPostDetails(thread_id).execute();
                        // A missing body, such as an HTTP error status, becomes an IOException, so
                        // the catch below posts code 9 and the network-error toast.
                        if (postDetailsModelResponse.body() == null) throw new IOException("HTTP " + postDetailsModelResponse.code());
                        Message message = handler.obtainMessage();
                        // Errcode "0" posts code 1 with the whole response. Any other code posts
                        // 2, whose case shows errmsg.
                        if (postDetailsModelResponse.body().getErrcode().equals(
                                "0")) {
                            message.what = 1;
                            message.obj = postDetailsModelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 2;
                            message.obj = postDetailsModelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(9);
                    }
                }
            });
        }
    }

    // 获取回复帖子列表
    private void getReplyListData(final Map<String, String> map) {
        // 跳转进去请求数据, pageNum = 1; isOK = true; 初始化
        pageNum = 1;
        isOK = true;

        // The page is always "1" here because pageNum was just reset. Each fetch replaces the
        // reply list instead of appending to it.
        map.put("page", String.valueOf(pageNum));
        map.put("id", thread_id);
        // As with the details, the request is skipped with no feedback when there is no network.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<List<ReplyPostModel>>> replyListResponse = HttpRequestUtil
                                .replyPostList(map).execute();
                        // Same rule as the details fetch: a missing body ends up as message 9.
                        if (replyListResponse.body() == null) throw new IOException("HTTP " + replyListResponse.code());
                        Message message = handler.obtainMessage();
                        // Errcode "0" posts code 3, which rebuilds the reply list. Any other code
                        // posts 4.
                        if (replyListResponse.body().getErrcode().equals("0")) {
                            message.what = 3;
                            message.obj = replyListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 4;
                            message.obj = replyListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(9);
                    }
                }
            });
        }
    }

    // 获取点赞数据
    private void likedListData(final String thread_id) {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<List<LikedListModel>>> likedListResponse = HttpRequestUtil
                                .getLikedList(thread_id).execute();
                        // A missing body is turned into an IOException and reported as message 9.
                        if (likedListResponse.body() == null) throw new IOException("HTTP " + likedListResponse.code());
                        Message message = handler.obtainMessage();
                        // Errcode "0" posts code 7, which rebinds the avatars. Code 8 only stops
                        // the refresh spinner.
                        if (likedListResponse.body().getErrcode().equals("0")) {
                            message.what = 7;
                            message.obj = likedListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 8;
                            message.obj = likedListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(9);
                    }
                }
            });
        }
    }


    // 回复帖子
    private void sendReply(Map<String, String> map) {
        // The thread id goes into the same map that already holds the content taken from the
        // input.
        map.put("thread_id", thread_id);
        if (NetworkUtil.isNetWork(context)) {
            // An async Retrofit call. On Android its callbacks arrive on the main thread, so they
            // can touch views directly.
            HttpRequestUtil
                    .replyPost(map)
                    .enqueue(
                            new Callback<ResultModel>() {
                                @Override
                                public void onResponse(Call<ResultModel> call,
                                                       Response<ResultModel> response) {
                                    // A missing body is treated like a network failure, so the
                                    // typed text is restored and the network-error toast is shown.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0")) {
                                        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A non-"0" errcode is turned into readable text by
                                        // Utils.responseErrorCode.
                                        Toast.makeText(context, Utils.responseErrorCode(response.body().getErrcode()), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel> call,
                                                      Throwable t) {
                                    // The reply was not sent: its text goes back into the emptied input.
                                    living_msg_et.setText(map.get("content"));
                                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                                }
                            });
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there. It is the only place where pool results reach the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // These casts are unchecked because of generic erasure. They never throw here, because
            // msg.obj is either null (code 9) or a Response. Each one is only used by the case its
            // name matches.
            @SuppressWarnings("unchecked")
            Response<ResultModel<PostDetailsModel>> postDetailsModel = (Response<ResultModel<PostDetailsModel>>) msg.obj;
            @SuppressWarnings("unchecked")
            Response<ResultModel<RegisteredModel>> likedResponse = (Response<ResultModel<RegisteredModel>>) msg.obj;
            @SuppressWarnings("unchecked")
            Response<ResultModel<RegisteredModel>> likedModel = (Response<ResultModel<RegisteredModel>>) msg.obj;
            switch (msg.what) {
                case 1:// 帖子详情
                    // Code 1 is posted only after errcode "0", so body() is non-null here.
                    PostDetailsModel postDetails = postDetailsModel.body()
                            .getData();
                    // 数据显示到页面
                    findView(postDetails);
                    // After the first successful details load, a repeat fetch is scheduled 500 ms
                    // later. Loads after that skip it because the runnable has cleared isRefresh.
                    if (isRefresh) {
                        handler.postDelayed(runnable, 500);
                    }
                    // Stops the refresh spinner, as every result case does, so a pull ends
                    // whichever request finishes.
                    postSwipe.setRefreshing(false);
                    break;
                case 2:// 获取帖子详情失败
                    // Shows the server's errmsg for a details request that returned a non-"0"
                    // errcode.
                    Toast.makeText(context, postDetailsModel.body().getErrmsg(),
                            Toast.LENGTH_SHORT).show();
                    postSwipe.setRefreshing(false);
                    break;
                case 3: // 回复帖子列表
                    Response<ResultModel<List<ReplyPostModel>>> replyPost = (Response<ResultModel<List<ReplyPostModel>>>) msg.obj;

                    // The server list replaces the field. A null or empty list hides the reply
                    // count in initReplyList.
                    replyPostList = replyPost.body().getData();
                    initReplyList(replyPostList);
                    postSwipe.setRefreshing(false);
                    break;
                case 4: // 回复帖子列表失败
                    Toast.makeText(context, postDetailsModel.body().getErrcode(),
                            Toast.LENGTH_SHORT).show();
                    postSwipe.setRefreshing(false);
                    break;
                case 5: // 点赞论坛帖子刷新
                    getPostDetailsData(thread_id);// 帖子详情
                    likedListData(thread_id);// 点赞列表获取
                    break;
                case 6: // 点赞论坛帖子
                    Toast.makeText(context, Utils.responseMessage(likedResponse),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 7: // 点赞列表获取
                    Response<ResultModel<List<LikedListModel>>> likedListModel = (Response<ResultModel<List<LikedListModel>>>) msg.obj;
                    // The whole like list is kept. DetailsLikedAdapter limits how many are drawn.
                    likedList = likedListModel.body().getData();
                    likedView(likedList);
                    postSwipe.setRefreshing(false);
                    break;
                case 8:// 获取点赞失败
                    postSwipe.setRefreshing(false);
                    break;
                case 9:// 网络异常
                    postSwipe.setRefreshing(false);
                    // Code 9 is posted by any of the three fetches when execute() fails or the
                    // body is missing.
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 11:// 点赞刷新
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    getReplyListData(map);// 回复帖子列表
                    break;
                case 12:// 点赞失败
                    Toast.makeText(context, Utils.responseMessage(likedModel),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Code 21 comes only from the runnable, 500 ms after the first successful details
                // load.
                case 21:
                    getPostDetailsData(thread_id);
                    break;
                case 88:
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 99:
                    Utils.getToast(context, Constants.TOAST_MSG, 1000);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * A ListView adapter for the post's images. Each row loads its image with Picasso through a
     * Transformation that scales wide images to the screen width, then sends the resulting height
     * to heightHandler so the row's layout matches the bitmap.
     */
    class PostImageAdapter extends BaseAdapter {
        private Context mContext;
        private List<GetPostImageListModel> list;
        private LayoutInflater inflater;
        /**
         * Reused by each getView call. It is copied into a final local before the transformation
         * captures it, so each transform keeps its own row.
         */
        ViewHolder viewHolder = null;

        public PostImageAdapter(Context context,
                                List<GetPostImageListModel> mList) {
            this.list = mList;
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, and only new rows are inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.post_img_item, null);
                viewHolder.post_item_img = (ImageView) convertView
                        .findViewById(R.id.post_item_img);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 按屏幕宽度缩放图片，并把目标高度通知给 heightHandler
            final ViewHolder finalViewHolder = viewHolder;
            Transformation transformation = new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // The ImageView's current width. It is 0 before layout, which makes the
                    // scaling branch return the source unchanged.
                    int targetWidth = (finalViewHolder.post_item_img).getWidth();
                    if (source.getWidth() == 0) {
                        return source;
                    }
                    // The message carries this row's holder, so heightHandler resizes the matching
                    // layout.
                    Message message = heightHandler.obtainMessage(0, finalViewHolder);
                    //如果图片小于设置的宽度，则返回原图
                    if (source.getWidth() <= targetWidth) {
                        message.arg1 = source.getHeight();
                        message.what = 98;
                        message.sendToTarget();
                        return source;
                    } else {
                        // The aspect ratio only checks for a zero height. The scaled size comes
                        // from the screen width: with a 1080 screen, a 2000x1000 source becomes
                        // 1080x540, and 540 is sent as the row height.
                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        if (targetHeight != 0 && targetWidth != 0) {
                            Bitmap result = Bitmap.createScaledBitmap(source, Utils.getScreenWidth(mContext),
                                    (Utils.getScreenWidth(mContext) * source.getHeight()) / source.getWidth(), false);
                            message.arg1 = (Utils.getScreenWidth(mContext) * source.getHeight()) / source.getWidth();
                            message.what = 99;
                            message.sendToTarget();
                            // Picasso requires the source to be recycled when a different bitmap
                            // is returned.
                            if (result != source) {
                                // Same bitmap is returned if sizes are the same
                                source.recycle();
                            }
                            return result;
                        } else {
                            return source;
                        }
                    }


                }

                @Override
                public String key() {
                    // Picasso combines this key with the image request for caching. It is the same
                    // for every row and does not depend on width.
                    return "transformation" + " desiredWidth";
                }
            };
            // The load is async, and Picasso runs transform on its worker thread, which is why
            // heights are sent through a handler instead of set directly.
            Picasso
                    .with(mContext)
                    .load(list.get(position).getImage())
                    .transform(transformation)
                    .into(viewHolder.post_item_img);
            return convertView;
        }

        ;

        /**
         * Created together with the adapter on the main thread, so the height updates posted from
         * transform run on the main thread. It resizes the layout of the holder in msg.obj, the
         * row whose image was transformed.
         */
        Handler heightHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cases 98 and 99 do the same thing: the row's layout height becomes msg.arg1, and
                // the width is left as it was.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ViewHolder) msg.obj).layout.getLayoutParams();
                switch (msg.what) {
                    case 98:
                        //如果图片小于设置的宽度，则返回原图
                        layoutParams.height = msg.arg1;
                        ((ViewHolder) msg.obj).layout.setLayoutParams(layoutParams);
                        break;
                    case 99:
                        layoutParams.height = msg.arg1;
                        ((ViewHolder) msg.obj).layout.setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }
            }
        };


        class ViewHolder {
            ImageView post_item_img;
            LinearLayout layout;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the reply input.
        EmojiconsFragment.input(living_msg_et, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes one character or emoji from the reply input.
        EmojiconsFragment.backspace(living_msg_et);
    }

    /**
     * Replaces the contents of the emojicons container with a new fragment. False selects the
     * library's own emoji set over the system one.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.emojicons,
                        EmojiconsFragment
                                .newInstance(useSystemDefault))
                .commit();
    }

    /**
     * 论坛帖子详情点赞头像
     */
    class DetailsLikedAdapter extends
            RecyclerView.Adapter {

        private LayoutInflater inflater;
        private Context mContext;
        private List<LikedListModel> list;
        /**
         * These listeners are given to each ViewHolder when it is created, so they must be set
         * before the RecyclerView creates its holders to take effect.
         */
        private MyViewHolder.OnItemClickListener mOnItemClickListener;
        private MyViewHolder.OnItemLongClickListener mOnItemLongClickListener;

        public DetailsLikedAdapter(Context mContext,
                                   List<LikedListModel> likedList) {
            this.mContext = mContext;
            this.list = likedList;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.details_liked_item,
                    parent, false);
            return new ViewHolder(view, mOnItemClickListener,
                    mOnItemLongClickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Any exception, such as a like entry with no user, is swallowed, and that avatar
            // keeps whatever it showed before.
            try {
                Utils.getGlide(mContext, list.get(position).getUser()
                        .getAvatar(), holder.liked_item_head, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);
                // Tapping any avatar opens the full like list for this thread, not the profile of
                // that user.
                holder.liked_item_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, ZanHeadActivity.class);
                        intent.putExtra("INTO_ZAN_THREAD_ID", thread_id);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Caps the avatars at six. For example, 4 likes draws 4 and 9 likes draws 6.
            if (list.size() <= 6) {
                return list.size();
            } else {
                return 6;
            }

        }

        /**
         * Registers itself for clicks and long clicks on the whole row. What those do is decided
         * by MyViewHolder with the listeners passed in.
         */
        private class ViewHolder extends MyViewHolder {

            private CircleImageView liked_item_head;

            public ViewHolder(View itemView,
                              MyViewHolder.OnItemClickListener clickListener,
                              MyViewHolder.OnItemLongClickListener longClickListener) {
                super(itemView, clickListener, longClickListener);
                liked_item_head = (CircleImageView) itemView
                        .findViewById(R.id.liked_item_head);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

        }

        /** 设置recyclerView的监听器 */
        public void setOnItemClickListener(
                MyViewHolder.OnItemClickListener listener) {
            // Affects only holders created after this call, since each holder receives the
            // listener in its constructor.
            this.mOnItemClickListener = listener;
        }

        public void setOnItemLongClickListener(
                MyViewHolder.OnItemLongClickListener listener) {
            this.mOnItemLongClickListener = listener;
        }

    }
}
