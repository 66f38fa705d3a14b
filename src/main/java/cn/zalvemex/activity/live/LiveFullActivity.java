/*
 * Plays a live webcast room full-screen. onCreate reads the domain and room id from the intent,
 * wires the views and a gesture detector, then initVideo joins the room through a Player bound to
 * the video view. Player callbacks in MyPlay post code-205 messages to mHandler, which shows any
 * text as a toast and sets isBack, the flag the back button needs before it will finish. Taps show
 * the control panel and a delayed message on handler hides it. Vertical drags on the right part of
 * the video change the music volume, and onPause releases the player that onResume rebuilds.
 */
package cn.zalvemex.activity.live;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.util.Utils;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;

/**
 * Acts as its own touch and gesture listener for the video view, and as the click listener for the
 * views wired in findView.
 */
public class LiveFullActivity extends BaseExitAnimActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private GSVideoView mGsVideoView;
    private RelativeLayout mControl;
    private ImageView mPausePlay;
    private Player mPlayer;

    // 正在播放、暂停
    private int mPlayerState = 1;
    private String livingDomain;
    private String livingId;
    private Context context;
    private AudioManager audiomanager;
    /**
     * Both are read again from AudioManager on every scroll, so they only carry values within one
     * onScroll call.
     */
    private int maxVolume, currentVolume;

    /**
     * In dp; each onScroll converts it to pixels, so one scroll event must move at least this far
     * vertically to change the volume by one step.
     */
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    private static final int GESTURE_MODIFY_VOLUME = 2; // 调节音量手势
    /**
     * Set in onDown and cleared at the end of every onScroll, so only the first scroll of a touch
     * can switch volume mode on.
     */
    private boolean firstScroll = false;//每次触屏事件中，首次触发scroll的标志

    /**
     * Holds 0 for no gesture or GESTURE_MODIFY_VOLUME; onTouch puts it back to 0 on ACTION_UP.
     */
    private int GESTURE_FLAG = 0;

    /**
     * Captured in onDown so the right-side check in onScroll uses the width at the start of the
     * touch.
     */
    private int playerWidth;

    private RelativeLayout gesture_volume_layout;
    private ImageView gesture_iv_player_volume;
    private TextView geture_tv_volume_percentage;
    private GestureDetector gestureDetector;
    /**
     * Starts false and is set only when mHandler handles a 205 message or onLeave hits its default
     * case; until then the back button does nothing.
     */
    private boolean isBack = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setContentView(R.layout.activity_live_full);
        context = this;
        livingDomain = getIntent().getStringExtra("LivingDomain");
        livingId = getIntent().getStringExtra("LivingId");
        // findView must run first: initVideo binds the player to mGsVideoView and posts to
        // handler, both set up before this point.
        findView();
        initVideo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Checked before the event reaches the detector so the volume overlay hides and volume
        // mode ends when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 声音调节标识还原
            GESTURE_FLAG = 0;
            gesture_volume_layout.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        playerWidth = mGsVideoView.getWidth();
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses the touch-down point, not the current one, so where the drag started decides volume
        // mode.
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
            // 音量
            if (mOldX > playerWidth * 3.0 / 5) {
                gesture_volume_layout.setVisibility(View.VISIBLE);
                GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
            }
        }


        // Read again on each scroll so changes made outside this screen, such as by hardware keys,
        // are picked up.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

        // distanceY is the previous y minus the current y, so a drag upward gives a positive
        // value.
        if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME && Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
            if (distanceY >= Utils.dip2px(context, STEP_VOLUME)) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点,但横向向上滑动时distanceY为正
                if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                    currentVolume++;
                }
                // The normal icon is set on any upward step, even at maximum, which also replaces
                // the silence icon after unmuting.
                gesture_iv_player_volume.setImageResource(R.mipmap.souhu_player_volume);
            } else if (distanceY <= -Utils.dip2px(this, STEP_VOLUME)) {// 音量调小
                if (currentVolume > 0) {
                    currentVolume--;
                    if (currentVolume == 0) {// 静音，设定静音独有的图片
                        gesture_iv_player_volume.setImageResource(R.mipmap.souhu_player_silence);
                    }
                }
            }
            // Integer division rounds down: current 7 of max 15 gives 700 / 15 = 46%.
            int percentage = (currentVolume * 100) / maxVolume;
            geture_tv_volume_percentage.setText(percentage + "%");
            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        firstScroll = false;
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private void findView() {
        mGsVideoView = (GSVideoView) findViewById(R.id.video_view);
        mControl = (RelativeLayout) findViewById(R.id.rl_control);
        mPausePlay = (ImageView) findViewById(R.id.pause_play);
        // Clicks on these views all go to onClick, told apart by view id.
        mGsVideoView.setOnClickListener(this);
        mControl.setOnClickListener(this);
        mPausePlay.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The activity is the gesture listener; onTouch feeds it every event from the video view.
        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setIsLongpressEnabled(true);
        mGsVideoView.setOnTouchListener(this);
    }

    /**
     * 加入直播间
     */
    private void initVideo() {
        // A new Player for every join, since onPause releases and nulls the previous one.
        mPlayer = new Player();
        mGsVideoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_XY);//设置全屏填充
        mPlayer.setGSVideoView(mGsVideoView);
        InitParam initParam = new InitParam();
        initParam.setDomain(livingDomain);//直播域名
        initParam.setNumber(livingId);//直播room
        initParam.setServiceType(ServiceType.WEBCAST);
        // Join progress, leave reasons and buffering come back through MyPlay callbacks.
        mPlayer.join(this, initParam, new MyPlay());
        // Hides the control panel two seconds after joining; handler treats any message as a hide.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mControl.setVisibility(View.GONE);
        }
    };

    /**
     * Handles only code 205; callbacks post here so the toast and the isBack change run on the
     * thread that created this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 205:
                    isBack = true;
                    // obj is null when a callback sent no text, as for leave reason 14 or an
                    // unlisted join result; isBack is still set.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_view:
                mControl.setVisibility(View.VISIBLE);// 开启控制面板
                // The hide for a tap is queued on handler with what 0, the same code rl_control
                // cancels.
                handler.sendEmptyMessageDelayed(0, 3000);// 3秒后消失
                break;
            case R.id.rl_control:
                // Cancels the pending hide so a later tap starts a fresh three-second timer.
                handler.removeMessages(0);
                mControl.setVisibility(View.GONE);// 关闭控制面板
                break;
            case R.id.back:
                if (isBack) {
                    finish();
                }
                break;
            case R.id.pause_play:
                // State 1 switches to 2 with videoSet/audioSet(true) and the pause icon; state 2
                // switches back with false and the play icon.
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
                        Toast.makeText(this, "连接中...", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    /**
     * Joins the room again when onPause has released the player, with the button as a fresh join
     * has it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer == null) {
            mPlayerState = 1;
            initVideo();
        }
    }

    /**
     * Leaves and releases the player on every pause; onResume joins again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause---full", "onPause---full----");
        // Leaves the button in state 2 with the pause icon, which onResume then resets to 1.
        mPlayerState = 2;
        mPlayer.videoSet(true);
        mGsVideoView.renderDefault();
        mPausePlay.setImageResource(R.mipmap.icn_livebroadcast_pause);
        // leave runs before release, and the field is nulled so onResume can tell the player is
        // gone.
        mPlayer.leave();
        mPlayer.release(getApplicationContext());
        mPlayer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy---full", "onDestroy---full----");
    }

    /**
     * Turns player events into code-205 messages for mHandler; callbacks with empty bodies ignore
     * their events.
     */
    public class MyPlay implements OnPlayListener {

        @Override
        public void onLeave(int reason) {
            // Obtained from mHandler so sendToTarget delivers it there.
            Message msg = mHandler.obtainMessage();
            msg.what = 205;
            Log.e("full----", "" + reason);
            switch (reason) {
                case 1:
                    msg.obj = "退出直播间";
                    break;
                case 2:
                    msg.obj = "被踢出直播间";
                    break;
                case 3:
                    msg.obj = "因超时而退出";
                    break;
                case 4:
                    msg.obj = "直播间关闭";
                    break;
                case 5:
                    msg.obj = "未知原因退出";
                    break;
                // Sends a message with no text, so no toast shows but the handler still sets
                // isBack.
                case 14:
                    break;
                default:
                    // Unlisted reasons set isBack here as well as in the handler.
                    isBack = true;
                    break;
            }
            msg.sendToTarget();
        }

        @Override
        public void onCaching(boolean caching) {
            // Only the start of buffering shows a notice; caching false posts nothing.
            if (caching) {
                Message msg = mHandler.obtainMessage();
                msg.what = 205;
                msg.obj = "正在缓冲中...";
                msg.sendToTarget();
            }
        }

        @Override
        public void onErr(int err) {
        }

        @Override
        public void onUserLeave(UserInfo userInfo) {
        }

        @Override
        public void onUserJoin(UserInfo userInfo) {
        }

        @Override
        public void onUserUpdate(UserInfo userInfo) {
        }

        @Override
        public void onVideoBegin() {
            Log.e("onVideoBegin---full", "onVideoBegin---full");
        }

        @Override
        public void onVideoEnd() {
            Log.e("onVideoEnd---full", "onVideoEnd---full");
        }

        @Override
        public void onVideoSize(int width, int height, boolean isAs) {
        }

        @Override
        public void onDocSwitch(int docType, String docName) {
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
        public void onRosterTotal(int total) {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onRollcall(int timeout) {
            // Posts the same reconnecting notice whatever the timeout.
            Message msg = mHandler.obtainMessage();
            msg.what = 205;
            msg.obj = "网络不稳定重新连接中";
            msg.sendToTarget();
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
        public void onJoin(int result) {
            Message msg = mHandler.obtainMessage();
            msg.what = 205;
            // Every join result posts a message, so any join report enables the back button;
            // results not listed carry no text.
            switch (result) {
                case 7:
                    msg.obj = "正在加入";
                    break;
                case 8:
                    msg.obj = "连接失败";
                    break;
                case 9:
                    msg.obj = "连接服务器超时";
                    break;
                case 10:
                    msg.obj = "连接服务器失败";
                    break;
                case 11:
                    msg.obj = "直播间还未开始";
                    break;
                case 12:
                    msg.obj = "直播间人数已满";
                    break;
            }
            msg.sendToTarget();
        }

        @Override
        public void onMicNotify(int notify) {
        }
    }
}
