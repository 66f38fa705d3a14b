/*
 * Shows the user's profile screen, with a login button when no session exists and the nickname,
 * mobile, avatar and a badge when one does. A session counts only when Variable.ACCESS_TOKEN is
 * non-empty and UserInforModel.getInstance() is non-null, and every click, menu and lifecycle
 * method checks both before opening a signed-in screen. getUserInforData fetches the profile on a
 * pool thread and posts the Retrofit response to the main-thread handler. The handler fills the
 * views (what 11), nulls the user model and reverts to the logged-out layout (what 3), or shows a
 * network toast (what 4). exitLogin clears the token, the model and the stored preference, then
 * restarts MainActivity.
 */
package cn.zalvemex.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.setting.SettingActivity;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import retrofit2.Response;

/**
 * Views are given this activity as their click listener and the toolbar gives it menu-item clicks,
 * so it must act as both listener types; onClick and onMenuItemClick below are those
 * implementations.
 */
public class MineActivity extends BaseExitAnimActivity {
    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mine_account;
    private TextView mine_nickname;
    private CircleImageView mine_circle_head;
    private LinearLayout mine_user_layout;
    private Button mLogin;
    private ImageView userLv;
    /**
     * Holds the last response that carried errcode "0"; it is assigned only in the what-11 branch
     * of the handler.
     */
    private Response<ResultModel<UserInforModel>> modelResponse;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so handleMessage may touch views; the worker thread in getUserInforData reaches
     * the UI only through these messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted only when errcode is "0", so the body is non-null here; the data is
                // stored as the current user before any view is filled.
                case 11:
                    modelResponse = (Response<ResultModel<UserInforModel>>) msg.obj;
                    UserInforModel.setUser(modelResponse.body().getData());
                    mLogin.setVisibility(View.GONE);
                    userLv.setVisibility(View.VISIBLE);
                    mine_user_layout.setVisibility(View.VISIBLE);

                    String livingId=modelResponse.body().getData().getLiving_room_id();//	String	直播间ID
                    String grade=modelResponse.body().getData().getGrade();//	String	用户级别：1普通  2白银   3黄金   4钻石   5王者
                    // A live-room id greater than 0 wins over the grade badge. A null or empty id
                    // means no room; any other id must parse as an integer.
                    if(livingId!=null&&!"".equals(livingId)&&Integer.valueOf(livingId)>0){
                        userLv.setImageResource(R.mipmap.icn_xunguan_cir);
                    }else {
                        // Grades "1" to "5" each select one badge; any other grade leaves the
                        // image the view already had.
                        if (grade.equals("1")) {
                            userLv.setImageResource(R.mipmap.icn_huiyuan_cir);
                        } else if (grade.equals("2")) {
                            userLv.setImageResource(R.mipmap.icn_baiyin_cir);
                        } else if (grade.equals("3")) {
                            userLv.setImageResource(R.mipmap.icn_huangjin_cir);
                        } else if (grade.equals("4")) {
                            userLv.setImageResource(R.mipmap.icn_zuanshi_cir);
                        } else if (grade.equals("5")) {
                            userLv.setImageResource(R.mipmap.icn_wnagzhe_cir);
                        }
                    }

                    mine_nickname.setText(modelResponse.body().getData().getNickname());
                    mine_account.setText(modelResponse.body().getData().getMobile());
                    // A null or empty avatar leaves the head image unchanged; otherwise the URL is
                    // passed to Utils.getGlide together with the default head resource.
                    if(modelResponse.body().getData().getAvatar()==null
                            ||"".equals(modelResponse.body().getData().getAvatar())){
                    }else{
                        Utils.getGlide(context, modelResponse.body().getData().getAvatar(), mine_circle_head, R.mipmap.icn_head_mine, R.mipmap.icn_head_mine);
                    }
                    break;

                // Posted for any errcode other than "0": the code is turned into a message by
                // Utils.responseErrorCode, the user model is set to null and the screen returns to
                // the logged-out layout with the default head.
                case 3:
                    Response<ResultModel<UserInforModel>> modelResponseError = (Response<ResultModel<UserInforModel>>) msg.obj;
                    Toast.makeText(context, Utils.responseErrorCode(modelResponseError.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    UserInforModel.setUser(null);
                    userLv.setVisibility(View.GONE);
                    mine_user_layout.setVisibility(View.GONE);
                    mLogin.setVisibility(View.VISIBLE);
                    mine_circle_head.setImageResource(R.mipmap.icn_head_mine);
                    break;
                case 4://网络异常
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        context = this;
        findView();
        // No token means logged out; a token without a cached user model also shows the login
        // button instead of fetching.
        if(Variable.ACCESS_TOKEN ==null||Variable.ACCESS_TOKEN.equals("")){
            mLogin.setVisibility(View.VISIBLE);
        }else {
            if(UserInforModel.getInstance()!=null){
                getUserInforData();
            }else{
                mLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the views and routes clicks from the four list items, the logout row, the login
     * button, the avatar and the toolbar navigation to onClick.
     */
    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        userLv = (ImageView)findViewById(R.id.user_lv_tv);
        mLogin = (Button) findViewById(R.id.mine_login);
        mine_circle_head = (CircleImageView) findViewById(R.id.mine_circle_head);
        mine_user_layout = (LinearLayout) findViewById(R.id.mine_user_layout);
        mine_nickname = (TextView) findViewById(R.id.mine_nickname);
        mine_account = (TextView) findViewById(R.id.mine_account);
        findViewById(R.id.mine_item1).setOnClickListener(this);
        findViewById(R.id.mine_item2).setOnClickListener(this);
        findViewById(R.id.mine_item3).setOnClickListener(this);
        findViewById(R.id.mine_item0).setOnClickListener(this);
        findViewById(R.id.login_exit).setOnClickListener(this);
        // Clears the toolbar's own title so that the text set on toolbar_title is the title shown.
        mToolbar.setTitle("");
        mTitle.setText(R.string.mine);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // Toolbar menu clicks, including the settings item from menu_mine, go to onMenuItemClick.
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationOnClickListener(this);
        mLogin.setOnClickListener(this);
        mine_circle_head.setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    private void getUserInforData() {
        // Without a network nothing is sent and no message is posted, so the views keep their
        // current state.
        if (NetworkUtil.isNetWork(context)) {
            // execute() blocks until the HTTP call completes, so it runs on the shared pool and
            // the result is handed back through handler.
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        // An empty body, e.g. on status 500, becomes IOException("HTTP 500") and
                        // so takes the same what-4 path as a connection failure.
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        Message message = new Message();
                        // errcode "0" means success (what 11); any other code is sent as what 3
                        // with the full response so the handler can read the code.
                        if (userInforModel.body().getErrcode().equals("0")) {
                            message.what = 11;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        } else {
                            message.what = 3;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        // On an IOException the user is told and the screen is left as it was.
                        e.printStackTrace();
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button is matched by View.NO_ID. RESULT_OK is passed back to
            // the caller before finishing.
            case Toolbar.NO_ID://返回
                this.setResult(RESULT_OK);
                finish();
                break;
            // Login is started with request code 13, but onActivityResult switches on the result
            // code, so the profile refresh depends on the result code LoginActivity returns.
            case R.id.mine_login://登陆
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("INTO_LOGIN_TAG", "MineActivity_HEAD");
                this.startActivityForResult(intent, 13);
                break;
            // With a token and a cached user the avatar opens UserInforActivity with request code
            // 50; in either missing case it launches login exactly as the login button does.
            case R.id.mine_circle_head://头像
                if(Variable.ACCESS_TOKEN ==null||Variable.ACCESS_TOKEN.equals("")){
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "MineActivity_HEAD");
                    this.startActivityForResult(intent, 13);
                }else{
                    if(UserInforModel.getInstance()!=null){
                        intent = new Intent(this, UserInforActivity.class);
                        startActivityForResult(intent, 50);
                    }else {
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "MineActivity_HEAD");
                        this.startActivityForResult(intent, 13);
                    }
                }
                break;
            // Favourites need both a token and a cached user; if either is missing, token_error is
            // shown.
            case R.id.mine_item0://收藏
                if(Variable.ACCESS_TOKEN==null||"".equals(Variable.ACCESS_TOKEN)){
                    Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();

                }else{
                    if(UserInforModel.getInstance()!=null){
                        intent = new Intent(this, CollectedNewsActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // The three information items open their screens with no login check.
            case R.id.mine_item1://交易指导
                intent=new Intent(this,AdviserActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_item2://开户流程
                intent=new Intent(this,OpenAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_item3://风险提示
                intent=new Intent(this,RiskHintActivity.class);
                startActivity(intent);
                break;
            case R.id.login_exit://退出登录
                exitLogin(this);
                break;
        }
    }

    /**
     * 退出登录, also for SettingActivity: the confirmed logout closes the given screen.
     */
    public static void exitLogin(final Activity context) {
        // The confirmation dialog appears only when a token and a cached user both exist. The
        // confirm label "确定" sits on the negative button and "取消" on the positive one, so the
        // negative callback is the one that logs out.
        if(Variable.ACCESS_TOKEN!=null&&!"".equals(Variable.ACCESS_TOKEN)){
                if(UserInforModel.getInstance()!=null){
                    new AlertDialog.Builder(context).setTitle("是否退出登录")
                            .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(context,"退出登录成功",Toast.LENGTH_SHORT).show();
                                    UserInforModel.setUser(null);
                                    // The in-memory token and user model are nulled, and the saved
                                    // LOGIN_ACCESS_TOKEN preference is overwritten with an empty
                                    // string.
                                    Variable.ACCESS_TOKEN = null;
                                    SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
                                    // MainActivity is started and the passed-in activity,
                                    // whichever screen called exitLogin, is finished.
                                    Intent intent=new Intent(context,MainActivity.class);
                                    context.startActivity(intent);
                                    context.finish();
                                }
                            }).setPositiveButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                }
        }else{
            Toast.makeText(context,"您尚未登录成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: a result of 13 or 108 from any screen started
        // here re-fetches the profile, but only if a token is now present.
        switch (resultCode) {
            case 13://登陆成功,返回我的中心
                if(Variable.ACCESS_TOKEN!=null&&!"".equals(Variable.ACCESS_TOKEN)){
                    getUserInforData();
                }
                break;
            case 108:
                if(Variable.ACCESS_TOKEN!=null&&!"".equals(Variable.ACCESS_TOKEN)){
                    getUserInforData();
                }
                break;
        }
    }

    /**
     * 加载menu布局文件
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mine, menu);
        return true;
    }

    /**
     * Settings needs both a token and a cached user; a missing token shows not_login and a missing
     * user shows token_error. Returns true for every item so the click counts as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                Intent intent;
                if(Variable.ACCESS_TOKEN==null||"".equals(Variable.ACCESS_TOKEN)){
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }else{
                    if(UserInforModel.getInstance()!=null){
                        intent = new Intent(this, SettingActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a logout done on another screen shows the
        // logged-out layout here, and a signed-in user's profile is fetched again.
        if(Variable.ACCESS_TOKEN ==null||"".equals(Variable.ACCESS_TOKEN)){
            userLv.setVisibility(View.GONE);
            mLogin.setVisibility(View.VISIBLE);
            mine_user_layout.setVisibility(View.GONE);
            mine_circle_head.setImageResource(R.mipmap.icn_head_mine);
        }else{
            if(UserInforModel.getInstance()!=null){
                getUserInforData();
            }else{
                userLv.setVisibility(View.GONE);
                mLogin.setVisibility(View.VISIBLE);
                mine_user_layout.setVisibility(View.GONE);
                mine_circle_head.setImageResource(R.mipmap.icn_head_mine);
            }
        }
    }
}
