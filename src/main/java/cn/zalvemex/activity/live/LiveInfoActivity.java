/*
 * Shows a live webcast room inside a fragment: it fetches the room data over HTTP, joins the
 * stream with the player library, and runs a chat panel that polls for new messages every five
 * seconds. Network calls run on a shared thread pool and report back through the handler by
 * message code. The handler updates views on the main thread, starts the player in initVideo and,
 * once the join reports success, creates the chat adapter and begins polling. Refresh, hiding,
 * full-screen and resume each tear down or rebuild the player, the poll thread and isStop, so
 * these paths must stay in step. Likes, adverts and sent messages follow the same
 * request-then-handler path.
 */
package cn.zalvemex.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.adapter.Adapter;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.AdvertListModel;
import cn.zalvemex.model.ChatMessageModel;
import cn.zalvemex.model.LivingRoomModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A fragment despite its name. It is also the click listener for every button wired in findView
 * and the callback target of the emoji panel, so emoji taps and backspace land in living_msg_et.
 */
public class LiveInfoActivity extends BaseFragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private GSVideoView mGsVideoView;
    private FrameLayout mAd;
    private FrameLayout emojicons;
    private Context context;
    private ImageView mPausePlay, living_refresh, floating_action_button;
    private TextView send_living, focus_tv;
    /**
     * Null when no room is joined. The full-screen, refresh and hidden paths release the player
     * and set this to null, and initVideo creates a new one.
     */
    private Player mPlayer;
    private LivingRoomModel model;
    private View view;
    private TextView count;
    private ImageView emoji_living, palyer_back_img, count_img, living_ad, close_ad, palyer_full_img;
    private ListView living_msg_list;
    private EmojiconEditText living_msg_et;
    /**
     * The current chat poll thread, or null when none is scheduled. Each path that stops polling
     * interrupts it before clearing the field.
     */
    private MyThread thread;

    //控件的状态（播放暂停状态判断）
    private int mPlayerState = 1;

    /**
     * Query parameters for the chat fetch. Only the time key is set: to the empty string on join,
     * and afterwards to the updated_at of the newest message, so each poll sends the latest
     * timestamp seen.
     */
    private Map<String, Object> map = new HashMap();
    private LivingMessageAdapter livingMessageAdapter;
    private List<AdvertListModel> adList = new ArrayList<>();
    /**
     * Holds only the last non-empty batch from a chat fetch, not the whole history, because case
     * 37 replaces it. MyThread reads its last entry to get the next time value. Refresh and the
     * back button set it to null.
     */
    private List<ChatMessageModel> messageList = new ArrayList<>();
    private boolean isEmojiOpen = false;
    /**
     * Static, so the last chat timestamp is shared by every instance of this fragment. It is reset
     * to the empty string on each successful join.
     */
    private static String livingTime;
    /**
     * True from a successful join (case 201) until a leave notice with text (case 202). Sending
     * chat and restarting the poll in onResume both require it.
     */
    private boolean isSendMsg = false;
    private boolean isCollect = true;
    /**
     * True only after the full-screen button released the player. The next onResume then rejoins
     * once by reloading the room and sets it false. Other paths that leave the screen set it false,
     * so returning from them does not rejoin.
     */
    private boolean isStop = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the host window's screen on while the stream is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = getActivity();
        // The view is inflated and wired once and then kept in a field. When the fragment's view
        // is created again, the same view, player and chat state are reused, and no second room
        // request is made.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_live_info, container, false);
            // Views must be found before any room or advert reply arrives, because the handler
            // cases write to them.
            findView();
            getAdvertData();
            // Without an access token the room is never requested, so no player is created. The
            // like, send and refresh buttons check the token again on their own.
            if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                livingData();
            } else {
                Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
            }
        }

        // A kept view may still be attached to its previous parent. Detaching it first avoids the
        // exception Android throws when a view that already has a parent is added to a new
        // container.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Gives focus to focus_tv, so the chat box is not the focused view when the screen
        // appears.
        focus_tv = (TextView) view.findViewById(R.id.focus_tv);
        focus_tv.requestFocus();

        return view;
    }

    /**
     * Looks up the views and attaches their listeners. It is called only from onCreateView, on the
     * first inflation.
     */
    private void findView() {
        mGsVideoView = (GSVideoView) view.findViewById(R.id.video_view);
        mAd = (FrameLayout) view.findViewById(R.id.fl_ad);
        emojicons = (FrameLayout) view.findViewById(R.id.emojicons);
        count = (TextView) view.findViewById(R.id.count);
        send_living = (TextView) view.findViewById(R.id.send_living);
        mPausePlay = (ImageView) view.findViewById(R.id.pause_play);
        living_refresh = (ImageView) view.findViewById(R.id.living_refresh);
        emoji_living = (ImageView) view.findViewById(R.id.emoji_living);
        palyer_back_img = (ImageView) view.findViewById(R.id.palyer_back_img);
        count_img = (ImageView) view.findViewById(R.id.count_img);
        living_ad = (ImageView) view.findViewById(R.id.living_ad);
        close_ad = (ImageView) view.findViewById(R.id.close_ad);
        palyer_full_img = (ImageView) view.findViewById(R.id.palyer_full_img);
        floating_action_button = (ImageView) view.findViewById(R.id.floating_action_button);
        /**聊天列表*/
        living_msg_list = (ListView) view.findViewById(R.id.living_msg_list);
        living_msg_et = (EmojiconEditText) view.findViewById(R.id.living_msg_et);
        living_msg_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours the send button: red when the trimmed text is non-empty, the default
                // background otherwise. For example, three spaces trim to empty and keep the
                // default background.
                if (living_msg_et.getText().toString().trim() != null && !"".equals(living_msg_et.getText().toString().trim())) {
                    send_living.setBackgroundResource(R.drawable.btn_red);
                } else {
                    send_living.setBackgroundResource(R.drawable.send_bg);
                }
            }
        });


        // Every button below routes to onClick, which switches on the view id.
        living_refresh.setOnClickListener(this);
        living_ad.setOnClickListener(this);
        send_living.setOnClickListener(this);
        count_img.setOnClickListener(this);
        close_ad.setOnClickListener(this);
        mPausePlay.setOnClickListener(this);
        emoji_living.setOnClickListener(this);
        palyer_back_img.setOnClickListener(this);
        palyer_full_img.setOnClickListener(this);
        floating_action_button.setOnClickListener(this);
        // Touching the chat box hides the emoji panel and forces the keyboard open. Returning
        // false lets the EditText still handle the touch itself, so the cursor is placed as usual.
        living_msg_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojicons.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

    }

    /**
     * Called from case 31 with fresh room data. It shows the like count and like state, then joins
     * the room's webcast with a player bound to mGsVideoView. The join result arrives later
     * through MyPlay.onJoin, which closes the progress dialog that livingData opened.
     */
    private void initVideo(LivingRoomModel livingRoom) {
        if (mGsVideoView == null) mGsVideoView = (GSVideoView) view.findViewById(R.id.video_view);
        count.setText(livingRoom.getCollected());
        if (livingRoom.getIsCollected()) {
            count_img.setImageResource(R.mipmap.btn_livebroadcast_like_selected);
        } else {
            count_img.setImageResource(R.mipmap.btn_livebroadcast_like_normal);
        }

        // Reuses an existing player. After full-screen, refresh or hiding the field is null, so a
        // new player is made here.
        if (mPlayer == null) mPlayer = new Player();
        try {
            // If setting the render mode throws, the progress dialog is closed but the join below
            // still goes ahead.
            mGsVideoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_XY);
        } catch (Exception e) {

            DialogUtils.closeProgressDialog();
        }

        //将player与view关联
        mPlayer.setGSVideoView(mGsVideoView);
        // The domain and number come from the room response; the service type selects the player
        // library's webcast mode.
        InitParam initParam = new InitParam();
        initParam.setDomain(livingRoom.getLiving_domain());
        initParam.setNumber(livingRoom.getLiving_id());
        initParam.setServiceType(ServiceType.WEBCAST);
        mPlayer.join(getActivity(), initParam, new MyPlay());
    }

    /**
     * Dispatches every button. The keyboard manager is fetched up front because several cases hide
     * the keyboard.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.floating_action_button://聊天
                isStop = false;
                // Opens the customer-service SDK's chat screen with two empty arguments.
                UdeskSDKManager.getInstance().toLanuchChatAcitvity(getActivity(), "", "");
                break;
            case R.id.emoji_living://表情
                // isEmojiOpen tracks whether the emoji panel is open. Opening installs a new panel each
                // time; both branches hide the keyboard.
                if (!isEmojiOpen) {
                    isEmojiOpen = true;
                    emoji_living.setImageResource(R.mipmap.icn_text_keyboards);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                    emojicons.setVisibility(View.VISIBLE);
                    setEmojiconFragment(false);
                } else {
                    isEmojiOpen = false;
                    emoji_living.setImageResource(R.mipmap.icn_customerservice_expression);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                    emojicons.setVisibility(View.GONE);
                }
                break;
            case R.id.send_living:
                // The checks run in order and the first one that fails shows its toast: token,
                // non-empty trimmed text, untrimmed length under 201, joined room, token again,
                // then a user instance. The length counts untrimmed text, so 195 letters plus ten
                // trailing spaces are refused even though only 195 characters would be sent.
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    emojicons.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                    if (!"".equals(living_msg_et.getText().toString().trim())) {
                        if (living_msg_et.getText().toString().length() < 201) {
                            if (isSendMsg) {
                                if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                                    if (UserInforModel.getInstance() != null) {
                                        // The box is cleared as soon as the request is queued, not
                                        // when the server replies. The sent message shows in the
                                        // list only once a later poll returns it.
                                        sendMessageData(living_msg_et.getText().toString().trim());
                                        living_msg_et.setText("");
                                        living_msg_et.setHint("请输入文字");
                                    } else {
                                        Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "直播间尚未开始", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "不能超过200个字符", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "内容不能为空!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pause_play://播放/暂停
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        if (mPlayer == null) mPlayer = new Player();
                        // Each tap flips the state, the flag passed to videoSet and audioSet, and
                        // the icon. From state 1 a tap passes true and shows the pause icon. From
                        // state 2 it passes false, shows the play icon and a connecting toast.
                        switch (mPlayerState) {
                            case 1:
                                mPlayerState = 2;
                                mPlayer.videoSet(true);
                                mPlayer.audioSet(true);
                                mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);
                                break;
                            case 2:
                                mPlayerState = 1;
                                mPlayer.videoSet(false);
                                mPlayer.audioSet(false);
                                mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_play);
                                Toast.makeText(context, "连接中...", Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.palyer_back_img:
                // Back clears the input and, when logged in, drops the chat adapter and message
                // list. It then returns to the main screen through MainActivity's static instance.
                isStop = false;

                emojicons.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(living_msg_et.getWindowToken(), 0);
                living_msg_et.setText("");
                living_msg_et.setHint("请输入文字");
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        if (livingMessageAdapter != null) {
                            livingMessageAdapter.clear();
                        }
                        livingMessageAdapter = null;
                        if (messageList != null) {
                            messageList.clear();
                            messageList = null;
                        }

                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }

                MainActivity.instance.backMain();
                break;
            case R.id.palyer_full_img://全屏
                // Full screen works only when there is a network. The player is left and released
                // and polling is stopped before the full-screen activity starts with the room's
                // domain and id. Without a network the tap does nothing.
                if (NetworkUtil.isNetWork(getActivity())) {
                    isStop = true;
                    if (mPlayer != null) {
                        mPlayer.leave();
                        mPlayer.release(getActivity().getApplicationContext());
                        mGsVideoView.renderDefault();
                        mPlayer = null;
                        mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);
                    }
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                    Intent intent = new Intent(getActivity(), LiveFullActivity.class);
                    // If no room has been loaded yet, the activity starts without the domain and
                    // id extras.
                    if (model != null) {
                        intent.putExtra("LivingDomain", model.getLiving_domain());
                        intent.putExtra("LivingId", model.getLiving_id());
                    }
                    startActivity(intent);
                }

                break;
            case R.id.living_ad://广告跳转
                Intent intent = new Intent(context, ContentActivity.class);
                // Only the first advert is used; its id is passed to ContentActivity.
                if (adList.size() > 0 && adList != null) {
                    isStop = false;
                    intent.putExtra("LIVING_ADVERT_INTO_ID", adList.get(0).getAdvert_id());
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "广告不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close_ad:
                // Hides the advert banner only until the fragment is shown again, because
                // onHiddenChanged makes it visible once more.
                mAd.setVisibility(View.GONE);
                break;
            case R.id.count_img://点赞
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    // isCollect blocks repeat taps while a like request is pending. It becomes
                    // true again in case 51, after the refreshed room data arrives, or in case 34
                    // when the like fails.
                    if (isCollect && model != null) {
                        isCollect = false;
                        // The like request runs on the thread pool. On success (33) the whole room
                        // is fetched again to show the new count.
                        collectedData(model.getLiving_room_id());
                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.living_refresh://刷新
                // A full restart: it leaves and releases the player, stops polling, and discards
                // the chat adapter and list. It then fetches the room again, which rejoins through
                // case 31 and recreates the chat adapter once the join succeeds.
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        if (mPlayer != null) {
                            mPlayer.leave();
                            mPlayer.release(getActivity().getApplicationContext());
                            mPlayer = null;
                            mGsVideoView.renderDefault();
                            mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);

                        }
                        if (thread != null) {
                            thread.interrupt();
                            thread = null;
                        }
                        if (livingMessageAdapter != null) {
                            livingMessageAdapter.clear();
                        }
                        // With the adapter null, a chat reply still in flight is ignored by case
                        // 37 and cannot restart polling in case 38.
                        livingMessageAdapter = null;
                        if (messageList != null) {
                            messageList.clear();
                            // A null list is allowed. MyThread then reuses the stored livingTime,
                            // and case 37 assigns a new list.
                            messageList = null;
                        }
                        livingData();
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.e("hidden--onPause", "hidden--onPause");
            if (mPlayer != null) {
                // Passes true to videoSet and audioSet before leaving, the same values the pause
                // button uses when it moves to state 2.
                mPlayer.videoSet(true);
                mPlayer.audioSet(true);
                mPlayer.leave();
                mPlayer.release(getActivity().getApplicationContext());
                mGsVideoView.renderDefault();
                mPlayer = null;
                mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);
            }
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } else {
            Log.e("hidden--onResume", "hidden--onResume");
            mAd.setVisibility(View.VISIBLE);

            if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                if (UserInforModel.getInstance() != null) {
                    livingData();
                } else {
                    Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume-----living", isStop + "-------------" + mPlayerState);

        if (isStop) {
            isStop = false;
            if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                if (UserInforModel.getInstance() != null) {
                    livingData();
                } else {
                    Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
            }
        } else if (isSendMsg && livingMessageAdapter != null && thread == null) {
            // onPause stopped the chat poll; start it again.
            thread = new MyThread();
            thread.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause--live", "onPause--live");

        if (mPlayer != null) {
            mPlayerState = 2;
            mPlayer.videoSet(true);
            mPlayer.audioSet(true);
            mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.leave();
            mPlayer.release(getActivity().getApplicationContext());
        }
    }

    /**
     * 展示直播
     */
    private void livingData() {
        if (NetworkUtil.isNetWork(context)) {
            DialogUtils.createProgressDialog(getActivity());
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<LivingRoomModel>> modelResponse = HttpRequestUtil.livingRoom().execute();
                        // A missing body is turned into an IOException so it takes the same path
                        // as a network error. For example, a Retrofit response with HTTP 500 has
                        // no body and posts 36.
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        // obtainMessage binds the message to handler, so sendToTarget delivers it
                        // on the thread the handler was created on.
                        Message message = handler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 31;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 32;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(36);
                    }
                }
            });
        }
    }

    /**
     * 收藏
     *
     * @param id
     */
    private void collectedData(final String id) {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel> modelResponse = HttpRequestUtil.collect(id).execute();
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 33;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 34;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(34);
                    }
                }
            });
        }
    }

    /**
     * 广告
     */
    private void getAdvertData() {
        // Asks for adverts of type living. A non-zero errcode or a failure posts nothing, so the
        // banner keeps the image set in its layout.
        Map<String, Object> mapAD = new HashMap<>();
        mapAD.put("type", "living");
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Response<ResultModel<List<AdvertListModel>>> advertResponse = HttpRequestUtil.getAdvertList(mapAD).execute();
                        if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());

                        Message message = handler.obtainMessage();
                        if (advertResponse.body().getErrcode().equals("0")) {
                            message.what = 35;
                            message.obj = advertResponse;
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
     * 发送消息
     *
     * @param message
     */
    private void sendMessageData(final String message) {
        if (NetworkUtil.isNetWork(context)) {
            // Uses Retrofit's enqueue instead of the thread pool, so on Android onResponse runs on
            // the main thread and can show a toast directly. A non-zero errcode shows the server's
            // errmsg. A missing body is passed to onFailure, which does nothing.
            HttpRequestUtil.sendMessage(message).enqueue(new retrofit2.Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    if (!response.body().getErrcode().equals("0")) {
                        Toast.makeText(context, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {

                }
            });
        }

    }

    /**
     * 获取发送信息的存储数据
     */
    private void getMessageData(final Map<String, Object> map) {
        // Fetches one batch of chat messages for the given time map. Errcode "0" posts 37 with the
        // list; anything else, or a failure, posts 38. Both end in case 38, which schedules the
        // next fetch five seconds later, so the poll loops until an adapter or lifecycle check
        // stops it.
        if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
            if (NetworkUtil.isNetWork(context)) {
                ThreadUtil.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Response<ResultModel<List<ChatMessageModel>>> modelResponse = HttpRequestUtil.getMessageData(map).execute();
                            if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                            Message message = handler.obtainMessage();
                            if (modelResponse.body().getErrcode().equals("0")) {
                                message.what = 37;
                                message.obj = modelResponse;
                                message.sendToTarget();
                            } else {
                                message.what = 38;
                                message.sendToTarget();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(38);
                        }
                    }
                });
            }
        }
    }

    /**
     * 接收消息的线程
     */
    class MyThread extends Thread {
        /**
         * Each thread makes one fetch, not a loop. It waits five seconds, sets the time key, calls
         * getMessageData and ends, and the reply's handler case starts the next thread. An
         * interrupt during the wait ends the thread without a fetch, which is how polling is
         * stopped.
         */
        @Override
        public void run() {
            try {
                MyThread.sleep(5000);

                // Takes the newest message's updated_at as the next time. If that value is null,
                // the map and livingTime keep their previous value. With no messages yet, the
                // stored livingTime is reused, and it is empty just after a join.
                if (messageList != null && messageList.size() > 0) {
                    String time = messageList.get(messageList.size() - 1).getUpdated_at();
                    if (time != null) {
                        livingTime = time;
                        map.put("time", livingTime);
                    }
                } else {
                    map.put("time", livingTime);
                }
                getMessageData(map);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 直播间
     */
    private class MyPlay implements OnPlayListener {

        @Override
        public void onJoin(int result) {
            DialogUtils.closeProgressDialog();
            Message message = handler.obtainMessage();
            message.what = 201;
            Log.e("i---------", result + "");
            switch (result) {
                case 6://加入成功
                    message.obj = "加入成功";
                    break;
                case 7://正在加入
                    message.obj = "正在加入";
                    break;
                case 8://连接失败
                    message.obj = "连接失败";
                    break;
                case 9://连接服务器超时
                    message.obj = "连接服务器超时";
                    break;
                case 10:
                    message.obj = "连接服务器失败";
                    break;
                case 11://直播间未开始
                    message.obj = "直播间还未开始";
                    break;
                case 12://直播间人数已满
                    message.obj = "直播间人数已满";
                    break;
                default:
                    message.obj = "加入返回错误" + result;
                    break;
            }
            message.sendToTarget();
        }

        @Override
        public void onUserJoin(UserInfo userInfo) {
        }

        @Override
        public void onUserLeave(UserInfo userInfo) {
        }

        @Override
        public void onUserUpdate(UserInfo userInfo) {

        }

        @Override
        public void onRosterTotal(int total) {
        }

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onLeave(int reason) {
            Message message = handler.obtainMessage();
            message.what = 202;
            Log.e("i----", reason + "");
            switch (reason) {
                case 1:
                    message.obj = "退出直播间";
                    break;
                case 2:
                    message.obj = "被踢出直播间";
                    break;
                case 3:
                    message.obj = "因超时而退出";
                    break;
                case 4:
                    message.obj = "直播间关闭";
                    break;
                case 5:
                    message.obj = "未知原因退出";
                    break;
                default:
                    break;
            }
            message.sendToTarget();

        }

        @Override
        public void onCaching(boolean caching) {//正在缓存中...
            // Only the start of buffering is reported, as a 201 toast; the end of buffering sends
            // nothing.
            if (caching) {
                Message message = handler.obtainMessage();
                message.what = 201;
                message.obj = "正在缓冲中...";
                message.sendToTarget();
            }

        }

        @Override
        public void onAudioLevel(int level) {

        }

        @Override
        public void onPublish(boolean isPlaying) {
        }

        @Override
        public void onSubject(String subject) {
        }

        @Override
        public void onPageSize(int pos, int width, int height) {

        }

        @Override
        public void onPublicMsg(long userId, String content) {
        }

        @Override
        public void onLiveText(String language, String text) {

        }

        @Override
        public void onVideoBegin() {
            Log.e("onVideoBegin", "onVideoBegin");
        }

        @Override
        public void onVideoEnd() {
            Log.e("onVideoEnd", "onVideoEnd");
        }

        @Override
        public void onRollcall(int timeout) {
            Message message = handler.obtainMessage();
            message.what = 201;
            message.obj = "网络不稳定重新连接中";
            message.sendToTarget();
        }

        @Override
        public void onLottery(int cmd, String info) {
        }

        @Override
        public void onFileShare(int cmd, String fileName, String fileUrl) {

        }

        @Override
        public void onFileShareDl(int ret, String fileUrl, String fileSavePath) {
        }

        @Override
        public void onInvite(int type, boolean isOpen) {
        }

        @Override
        public void onMicNotify(int notify) {
        }

        @Override
        public void onErr(int errCode) {//网络连接超时
            DialogUtils.closeProgressDialog();
            Message message = handler.obtainMessage();
            message.what = 201;
            message.obj = "网络连接超时";
            message.sendToTarget();

        }

        @Override
        public void onVideoSize(int width, int height, boolean isAs) {

        }

        @Override
        public void onDocSwitch(int docType, String docName) {

        }
    }

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stores the room in model, which the like and full-screen buttons read later, and
                // then starts the join.
                case 31://直播间
                    Response<ResultModel<LivingRoomModel>> livingRoom = (Response<ResultModel<LivingRoomModel>>) msg.obj;
                    model = livingRoom.body().getData();
                    initVideo(model);
                    break;
                case 32://直播
                    DialogUtils.closeProgressDialog();

                    Response<ResultModel<LivingRoomModel>> livingModel = (Response<ResultModel<LivingRoomModel>>) msg.obj;
                    Toast.makeText(LiveInfoActivity.this.context, Utils.responseErrorCode(livingModel.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    break;
                case 36://直播间 request failed
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(LiveInfoActivity.this.context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                // A successful like does not change the count on the screen directly. The whole
                // room is fetched again, posting 51 or 52, or 34 if the call throws or has no
                // body.
                case 33://收藏
                    if (NetworkUtil.isNetWork(context)) {
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<LivingRoomModel>> modelResponse = HttpRequestUtil.livingRoom().execute();
                                    if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                                    Message message = handler.obtainMessage();
                                    if (modelResponse.body().getErrcode().equals("0")) {
                                        message.what = 51;
                                        message.obj = modelResponse;
                                        message.sendToTarget();
                                    } else {
                                        message.what = 52;
                                        message.obj = modelResponse;
                                        message.sendToTarget();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(34);
                                }
                            }
                        });
                    }
                    break;
                case 34:
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(LiveInfoActivity.this.context, "收藏失败！", Toast.LENGTH_SHORT).show();
                    isCollect = true;
                    break;
                case 35://广告
                    Response<ResultModel<List<AdvertListModel>>> listModel = (Response<ResultModel<List<AdvertListModel>>>) msg.obj;
                    // A null list, an empty list and a first advert without an image all show the
                    // place_general placeholder. Otherwise the first advert's image is loaded
                    // through Utils.getGlide, with place_general passed for both extra images.
                    if (listModel.body().getData() != null && !"".equals(listModel.body().getData())) {
                        // The advert click reads this list. Before this reply arrives the list is
                        // empty, and a click shows the no-advert toast.
                        adList = listModel.body().getData();
                        if (adList.size() > 0) {
                            if (adList.get(0).getImage() != null) {
                                Utils.getGlide(context, adList.get(0).getImage(), living_ad, R.mipmap.place_general, R.mipmap.place_general);
                            } else {
                                living_ad.setImageResource(R.mipmap.place_general);
                            }

                        } else {
                            living_ad.setImageResource(R.mipmap.place_general);
                        }
                    } else {
                        living_ad.setImageResource(R.mipmap.place_general);
                    }

                    break;
                case 37:
                    Response<ResultModel<List<ChatMessageModel>>> modelResponse = (Response<ResultModel<List<ChatMessageModel>>>) msg.obj;
                    // Runs only while a chat adapter exists. A non-empty batch is appended after
                    // the current rows and becomes messageList, so the next poll starts from its
                    // last timestamp. An empty batch keeps the old list and time. The list is then
                    // set to scroll to its end.
                    if (livingMessageAdapter != null) {
                        if (modelResponse.body().getData().size() > 0) {
                            if (messageList != null) messageList.clear();
                            livingMessageAdapter.addItem(livingMessageAdapter.getCount(), modelResponse.body().getData());
                            livingMessageAdapter.notifyDataSetChanged();
                            messageList = modelResponse.body().getData();
                        }
                        living_msg_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        living_msg_list.setSelection(living_msg_list.getBottom());
                    }
                // A failed chat fetch polls again as well.
                case 38:
                    /**开启子线程，五秒后再次获取数据*/
                    // Only while the joined room is shown: a reply that arrives after a pause, a
                    // refresh or hiding leaves the restart to onResume or the next join. A poll
                    // still waiting is stopped first, so only one runs.
                    if (NetworkUtil.isNetWork(getActivity()) && isResumed() && !isHidden() && livingMessageAdapter != null) {
                        if (thread != null) thread.interrupt();
                        thread = new MyThread();
                        thread.start();
                    }
                    break;
                case 51:
                    Response<ResultModel<LivingRoomModel>> modelResponseZan = (Response<ResultModel<LivingRoomModel>>) msg.obj;
                    // Shows the new like count and like state in the same way as initVideo.
                    count.setText(modelResponseZan.body().getData().getCollected());
                    if (modelResponseZan.body().getData().getIsCollected()) {
                        count_img.setImageResource(R.mipmap.btn_livebroadcast_like_selected);
                    } else {
                        count_img.setImageResource(R.mipmap.btn_livebroadcast_like_normal);
                    }
                    isCollect = true;
                    break;
                case 52:

                    Response<ResultModel<LivingRoomModel>> modelResponseZanError = (Response<ResultModel<LivingRoomModel>>) msg.obj;
                    // Shows the error text that matches the errcode of the room fetch made after
                    // the like.
                    Toast.makeText(LiveInfoActivity.this.context, Utils.responseErrorCode(modelResponseZanError.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    // Every player notice closes the progress dialog and shows its text. The
                    // success text also marks the room joined, shows the pause and full-screen
                    // controls with the play icon, resets the chat time to empty and requests the
                    // first batch. The request is queued before the adapter is set, which works
                    // because its reply is handled later on this same thread, after the adapter
                    // exists.
                    DialogUtils.closeProgressDialog();

                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
                        if (msg.obj.equals("加入成功")) {
                            isSendMsg = true;
                            mPlayerState = 1;
                            mPausePlay.setVisibility(View.VISIBLE);
                            palyer_full_img.setVisibility(View.VISIBLE);
                            mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_play);
                            livingTime = "";
                            map.put("time", livingTime);

                            getMessageData(map);
                            livingMessageAdapter = new LivingMessageAdapter(context);
                            living_msg_list.setAdapter(livingMessageAdapter);
                            living_msg_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }

                    }

                    break;
                case 202:
                    // A leave notice with text marks the room as not joined, so sending is
                    // refused, and hides the pause and full-screen controls. The chat adapter and
                    // polling are not changed here.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        DialogUtils.closeProgressDialog();

                        Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
                        isSendMsg = false;
                        mPausePlay.setVisibility(View.GONE);
                        palyer_full_img.setVisibility(View.GONE);

                    }
                    break;
            }

        }
    };

    /**
     * 把表情面板放入表情容器
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * 表情对封装对象的更改，删除回调接口（一.表情被点击）
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {

        // Inserts the tapped emoji into the chat box through the library's input helper.
        EmojiconsFragment.input(living_msg_et, emojicon);
    }

    /**
     * 表情对封装对象的更改，删除回调接口（二.表情删除被点击，有事件才会响应）
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {

        // Deletes from the chat box as a backspace key would.
        EmojiconsFragment.backspace(living_msg_et);
    }

    /**
     * Builds the chat rows. Adapter supplies the item storage and the addItem, clear and getItem
     * calls used above. Each row shows the message time, the sender's nickname and text, and a
     * badge.
     */
    class LivingMessageAdapter extends Adapter {
        private LayoutInflater inflater;
        private Context mContext;

        public LivingMessageAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the four child views are
            // looked up only once per row.
            LivingMessageAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new LivingMessageAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.live_message_item, null);
                viewHolder.msg_time_tv = (TextView) convertView.findViewById(R.id.msg_time_tv);
                viewHolder.msg_time_name = (TextView) convertView.findViewById(R.id.msg_time_name);
                viewHolder.msg_time_content = (TextView) convertView.findViewById(R.id.msg_time_content);
                viewHolder.user_lv_living = (ImageView) convertView.findViewById(R.id.user_lv_living);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LivingMessageAdapter.ViewHolder) convertView.getTag();
            }
            ChatMessageModel model = (ChatMessageModel) getItem(position);
            // If any field is bad, such as a null user, a time shorter than eight characters or a
            // room id that is not a number, the exception is logged. The row then keeps the text
            // it already had, which for a recycled row may be an earlier message's values.
            try {
                String time = model.getUpdated_at();
                // Shows the last eight characters of updated_at; for a value ending in 12:34:56
                // that is 12:34:56.
                viewHolder.msg_time_tv.setText(time.substring(time.length() - 8, time.length()));
                viewHolder.msg_time_name.setText(model.getUser().getNickname());
                viewHolder.msg_time_content.setText(model.getMessage());
                String livingId = model.getUser().getLiving_room_id();
                String grade = model.getUser().getGrade();
                // A sender with a positive living room id gets its own badge and a news_red name,
                // whatever the grade. Otherwise grades 1 to 5 each pick a badge and use the
                // white_aa name colour. Any other grade leaves the badge and colour of a recycled
                // row unchanged.
                if (Integer.valueOf(livingId) > 0) {
                    viewHolder.user_lv_living.setImageResource(R.mipmap.icn_xunguan);
                    viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.news_red));
                } else {
                    if (grade.equals("1")) {
                        viewHolder.user_lv_living.setImageResource(R.mipmap.icn_huiyuan);//普通会员
                        viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.white_aa));
                    } else if (grade.equals("2")) {
                        viewHolder.user_lv_living.setImageResource(R.mipmap.icn_baiyin);//银卡会员
                        viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.white_aa));
                    } else if (grade.equals("3")) {
                        viewHolder.user_lv_living.setImageResource(R.mipmap.icn_huangjin);//黄金会员
                        viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.white_aa));
                    } else if (grade.equals("4")) {
                        viewHolder.user_lv_living.setImageResource(R.mipmap.icn_zuanshi);//钻石会员
                        viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.white_aa));
                    } else if (grade.equals("5")) {
                        viewHolder.user_lv_living.setImageResource(R.mipmap.icn_wnagzhe);//王者会员
                        viewHolder.msg_time_name.setTextColor(mContext.getResources().getColor(R.color.white_aa));
                    }
                }
            } catch (Exception e) {
                Log.e("Exception-living-msg", e + "");
            }
            return convertView;
        }

        class ViewHolder {
            TextView msg_time_tv;
            TextView msg_time_name;
            TextView msg_time_content;
            ImageView user_lv_living;
        }
    }
}
