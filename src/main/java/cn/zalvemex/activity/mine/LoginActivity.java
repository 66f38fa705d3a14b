/*
 * Signs a user in either with a phone number and password or through QQ, Sina Weibo or WeChat
 * authorization. Phone login calls the login endpoint asynchronously, saves the returned token to
 * shared preferences and Variable.ACCESS_TOKEN, and then fetches the user profile on ThreadUtil's
 * pool. The QQ and Weibo callbacks send their tokens to the server on that same pool. Each
 * background result comes back to a main-thread handler as a numbered message, and those messages
 * chain into the profile request and then into setResult or the phone-binding screen. The result
 * code depends on the INTO_LOGIN_TAG extra, while WeChat login flags WXEntryActivity.requestType,
 * sends an auth request and closes this page at once.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录界面
 */

public class LoginActivity extends BaseExitAnimActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Password visibility state toggled by the eye icon: 1 means the password is masked and 2
     * means it is shown in plain text; no other value is ever assigned.
     */
    private int isVisible = 1;
    private EditText mPhone, mPassword;
    private ImageView mPwdVisible;
    private Button mLogin;
    private TextView mPhoneRegister, mRetrievePassword;
    /**
     * Holds this activity so that the anonymous callbacks and the handler can show toasts and
     * dialogs without qualifying the outer instance.
     */
    private Context context;
    private Tencent mTencent;
    private ImageView login_qq, login_sinaweibo, login_wechat;
    private IWXAPI api;
    /**
     * Caches the result of the most recent isWXInstalled check; it is written only there and only
     * read back as that method's return value.
     */
    private boolean isWXInstalled;
    /**
     * Set by the two text watchers in init; the login button turns red only while both are true,
     * and turns gray as soon as either becomes false.
     */
    private boolean isPhone = false, isPassword = false;
    /**
     * One shared instance, so the listener passed to mTencent.login is the same one that
     * onActivityResult hands to Tencent.onActivityResultData.
     */
    private BaseUiListener qqListener;

    /* 认证对象 */
    private SsoHandler mSsoHandler;
    /* 进入登录页的来源标记 */
    private String intoLoginTag;


    /**
     * Creates the QQ, Weibo and WeChat SDK objects first, then binds views and listeners, so that
     * every SDK field exists before any click can reach onClick.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        // 初始化QQ  第一个参数为申请的APPID,第二个参数为上下文ApplicationContext
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // 新浪微博 appKey、redirectUrl、scope
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // 初始化
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        // 第一个参数是上下文Context
        // 第二个参数是自己在微信开发平台申请的appid
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // The extra is absent when the caller does not set it, giving null; handler case 11 treats
        // null and an empty string the same way.
        intoLoginTag = getIntent().getStringExtra("INTO_LOGIN_TAG");

        // findView must run before init, because init configures the toolbar, title and both edit
        // texts that findView looks up.
        findView();
        init();
    }

    /**
     * Looks up every view and routes all their clicks to this activity's single onClick, which
     * dispatches on the view id.
     */
    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mPhone = (EditText) findViewById(R.id.phone);
        mPassword = (EditText) findViewById(R.id.password);
        mPwdVisible = (ImageView) findViewById(R.id.pwd_visible);
        mLogin = (Button) findViewById(R.id.login);
        mPhoneRegister = (TextView) findViewById(R.id.phone_register);
        mRetrievePassword = (TextView) findViewById(R.id.retrieve_password);
        login_qq = (ImageView) findViewById(R.id.login_qq);
        login_sinaweibo = (ImageView) findViewById(R.id.login_sinaweibo);
        login_wechat = (ImageView) findViewById(R.id.login_wechat);

        login_qq.setOnClickListener(this);
        login_sinaweibo.setOnClickListener(this);
        login_wechat.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mPhoneRegister.setOnClickListener(this);
        mRetrievePassword.setOnClickListener(this);

        // Created once here and reused for every QQ login attempt and for every activity result.
        qqListener = new LoginActivity.BaseUiListener();
    }

    /**
     * Sets up the toolbar and attaches watchers that recolour the login button from the phone and
     * password lengths.
     */
    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.login);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // The navigation icon reaches onClick through the Toolbar.NO_ID case, which closes the
        // page.
        mToolbar.setNavigationOnClickListener(this);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: any 11 characters, for example 13800000000, sets
                // isPhone; 10 or 12 characters clear it and grey the button.
                if (s.length() == 11) {
                    isPhone = true;
                    // The button turns red only when this field becomes valid while the password
                    // is already valid; the password watcher covers the opposite order.
                    if (isPassword) {
                        mLogin.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPhone = false;
                    mLogin.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bounds are inclusive: a 5-character password greys the button, while 6
                // characters, or up to 32, turn it red if isPhone is already true.
                if (s.length() >= 6 && s.length() <= 32) {
                    isPassword = true;
                    if (isPhone) {
                        mLogin.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPassword = false;
                    mLogin.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
    }

    /**
     * Android组件单击事件的响应方法
     */
    @Override
    public void onClick(View v) {
        // A single handler for every clickable view registered in findView and init.
        switch (v.getId()) {
            // Clicks from a view that has no id, such as the toolbar navigation icon registered in
            // init, close the page.
            case Toolbar.NO_ID:
                finish();
                break;
            case R.id.pwd_visible:
                // Flips between the two visibility states and swaps the eye icon to match; after
                // two taps the field and icon are back to the masked state.
                switch (isVisible) {
                    case 1:
                        isVisible = 2;
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPwdVisible.setImageResource(R.mipmap.btn_login_openedeyes);
                        break;
                    case 2:
                        isVisible = 1;
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPwdVisible.setImageResource(R.mipmap.btn_login_closedeyes);
                        break;
                }

                break;
            case R.id.login:
                // Values are trimmed and sent as they are; the isPhone and isPassword flags only
                // choose the button background and are not read here.
                final String mobileStr = mPhone.getText().toString().trim();
                final String passwordStr = mPassword.getText().toString().trim();
                // With no network nothing happens: no dialog is shown and no request is made.
                if (NetworkUtil.isNetWork(context)) {
                    // The dialog opened here is closed later by onFailure, by the refusal branch,
                    // or by handler case 11, 22 or 23 after the profile request.
                    DialogUtils.createProgressDialog(context);
                    HttpRequestUtil
                            .login(mobileStr, passwordStr)
                            .enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                    // A missing body, as with a non-2xx HTTP response, goes to
                                    // onFailure, which only closes the dialog and shows no
                                    // message.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    // An errcode of "0" means success; the token is saved first,
                                    // because the profile request is started right after it.
                                    if (response.body().getErrcode().equals("0")) {
                                        SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", response.body().getData().getAccessToken());
                                        // Reads the stored token back and appends ":" only to the
                                        // in-memory value; the preference keeps the bare token,
                                        // unlike the QQ and Weibo paths, which store the colon
                                        // too.
                                        Variable.ACCESS_TOKEN = SharedPreferencesUtils.getInstance().getSharedPreferences(context, "LOGIN_ACCESS_TOKEN") + ":";
                                        // 获取用户信息
                                        getUserInforData();
                                    } else {
                                        DialogUtils.closeProgressDialog();
                                        // On refusal, the first password error from the response
                                        // data is shown when present, followed by the general
                                        // message, so two toasts can appear in a row.
                                        RegisteredModel refused = response.body().getData();
                                        if (refused != null && refused.getPassword() != null && refused.getPassword().length > 0)
                                            Toast.makeText(context, refused.getPassword()[0], Toast.LENGTH_SHORT).show();
                                        Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                    DialogUtils.closeProgressDialog();
                                }
                            });
                }
                break;
            case R.id.phone_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.retrieve_password:
                Intent retrieveIntent = new Intent(this, RetrievePasswordActivity.class);
                startActivity(retrieveIntent);
                break;
            case R.id.login_wechat:
                // 判断网络是否可用
                if (NetworkUtil.isNetWork(context)) {
                    // isWXInstalled shows its own toast when the check fails, so the else branch
                    // below only logs.
                    if (isWXInstalled(context, api) == true) {
                        // 标记为微信登录
                        WXEntryActivity.requestType = 1;
                        // 将该app注册到微信
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        // Asks WeChat for the user-info scope; state is a fixed string that WeChat
                        // returns with its response.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";      //第三方程序获取微信用户基本信息的接口权限
                        req.state = "wechat_sdk_demo_test_s";      //第三方程序本身用来标识防止跨站伪造攻击
                        api.sendReq(req);
                        // The page closes right after sending the request, so the WeChat result is
                        // not handled by this activity.
                        finish();
                    } else {
                        Log.e("isInstant---111", "no------weixin");
                    }
                }
                break;
            case R.id.login_qq:
                if (NetworkUtil.isNetWork(context)) {
                    // Only scans for the QQ package; the QQ SDK is not consulted before login.
                    if (isQQClientAvailable(context) == true) {
                        // The SDK reports back through qqListener, which onActivityResult also
                        // passes to Tencent.onActivityResultData.
                        mTencent.login(this, "QQ", qqListener);
                    } else {
                        Toast.makeText(context, "QQ客户端未安装", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.login_sinaweibo:
                if (NetworkUtil.isNetWork(context)) {
                    // A new AuthListener is made for each attempt; the SSO result reaches it
                    // through authorizeCallBack in onActivityResult.
                    mSsoHandler.authorize(new LoginActivity.AuthListener());
                }

                break;

            default:
                break;
        }
    }

    /**
     * The check requires the WeChat app to be installed and to support the SDK's API; if either
     * part is false, it shows a toast and returns false.
     */
    private boolean isWXInstalled(Context mContext, IWXAPI msgApi) {
        // 判断手机是否安装微信客户端
        isWXInstalled = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        if (isWXInstalled == false) {
            Toast.makeText(mContext, "微信客户端未安装", Toast.LENGTH_SHORT).show();
        }

        return isWXInstalled;
    }

    /* 判断qq是否可用 */
    public boolean isQQClientAvailable(Context context) {
        // Walks the full installed-package list looking for the exact QQ package name; a null list
        // or no match returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /* 登录回调 */
    private class BaseUiListener implements IUiListener {

        /**
         * The QQ SDK delivers a JSON object; its openid and access_token are exchanged for a
         * server token on the thread pool.
         */
        @Override
        public void onComplete(Object o) {
            try {

                // A missing key throws JSONException, and the catch block below then closes the
                // dialog; no request is sent.
                final String openId = ((JSONObject) o).getString("openid");
                final String accessToken = ((JSONObject) o).getString("access_token");
                // Without a network the callback ends here with no dialog and no message.
                if (NetworkUtil.isNetWork(context)) {
                    // 提示圈
                    DialogUtils.createProgressDialog(context);
                    // The request runs synchronously with execute, so it must stay off the UI
                    // thread; its outcome is posted to the handler.
                    ThreadUtil.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> map = new HashMap<>();
                            map.put("access_token", accessToken);
                            map.put("openid", openId);
                            // The client field tags this request as coming from the QQ Android
                            // login; the Weibo request below has no such field.
                            map.put("client", "qqandroid");
                            try {
                                Response<ResultModel<RegisteredModel>> response = HttpRequestUtil
                                        .qqLogin(map)
                                        .execute();
                                // A null body becomes an IOException and is reported as message
                                // 23, the same as a network error.
                                if (response.body() == null) throw new IOException("HTTP " + response.code());
                                // obtainMessage targets this handler, so sendToTarget delivers the
                                // message to handleMessage on the main thread.
                                Message message = handler.obtainMessage();
                                if (response.body().getErrcode().equals("0")) {
                                    // 15 is the QQ success case; 18 below carries the refusal so
                                    // its errmsg can be shown.
                                    message.what = 15;
                                    message.obj = response;
                                    message.sendToTarget();
                                } else {
                                    message.what = 18;
                                    message.obj = response;
                                    message.sendToTarget();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(23);
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // 关闭提示圈
                DialogUtils.closeProgressDialog();
            }
        }

        /**
         * Error and cancel both close the progress dialog and send no handler message.
         */
        @Override
        public void onError(UiError uiError) {
            // 关闭提示圈
            DialogUtils.closeProgressDialog();
        }

        @Override
        public void onCancel() {
            // 关闭提示圈
            DialogUtils.closeProgressDialog();
        }
    }

    /* QQ和新浪微博授权回调 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to both SDKs, whatever its request code, so that either the QQ
        // or the Weibo flow can complete here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /* 新浪微博回调方法  获取uId和token */
    class AuthListener implements WeiboAuthListener {

        /**
         * Parses the Weibo token from the bundle; only a valid session is sent to the server, on
         * the thread pool.
         */
        @Override
        public void onComplete(Bundle bundle) {

            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // An invalid session only logs a message: no dialog was opened, so nothing needs
            // closing.
            if (mAccessToken.isSessionValid()) {
                // 获取 Token
                final String accessToken = mAccessToken.getToken();

                // 获取 userID
                final String uId = mAccessToken.getUid();

                if (NetworkUtil.isNetWork(context)) {
                    // 提示圈
                    DialogUtils.createProgressDialog(context);
                    ThreadUtil.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            Map<String, Object> map = new HashMap<>();
                            map.put("access_token", accessToken);
                            // Weibo sends the uid where QQ sends the openid, and it has no client
                            // field.
                            map.put("uid", uId);
                            try {
                                Response<ResultModel<RegisteredModel>> response = HttpRequestUtil
                                        .sinaLogin(map)
                                        .execute();
                                if (response.body() == null) throw new IOException("HTTP " + response.code());
                                Message message = handler.obtainMessage();
                                if (response.body().getErrcode().equals("0")) {
                                    // 16 is the Weibo success case and 19 its refusal, mirroring
                                    // 15 and 18 for QQ.
                                    message.what = 16;
                                    message.obj = response;
                                    message.sendToTarget();
                                } else {
                                    message.what = 19;
                                    message.obj = response;
                                    message.sendToTarget();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(23);
                            }
                        }
                    });
                }

            } else {
                Log.e("TAG", "当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确");
            }
            // Prints the uid whether or not the session was valid.
            System.out.println(mAccessToken.getUid());
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DialogUtils.closeProgressDialog();
        }

        @Override
        public void onCancel() {
            DialogUtils.closeProgressDialog();
        }
    }

    /* 处理子线程发过来的数据 */
    private Handler handler = new Handler() {
        // The handler is built while the activity is constructed, on the main thread, so
        // handleMessage runs on the UI thread and can touch the dialog, toasts and setResult.
        @Override
        public void handleMessage(Message msg) {
            // Codes: 11 is a finished login; 15 and 16 are QQ and Weibo token success; 18 and 19
            // are their refusals; 21 and 22 are profile success and refusal after third-party
            // login or on the profile path; 23 is a network or HTTP failure.
            switch (msg.what) {

                // 登陆成功
                case 11:
                    // The close is wrapped because, when this case is reached from case 21, the
                    // dialog has already been closed once.
                    try {
                        DialogUtils.closeProgressDialog();
                    } catch (Exception e) {
                        Log.e("login---e--", "" + e);
                    }
                    // obj comes either from getUserInforData or from case 21, both holding a
                    // user-info response whose errcode was "0".
                    Response<ResultModel<UserInforModel>> modelResponse = (Response<ResultModel<UserInforModel>>) msg.obj;

                    // 把获取的用户信息的模型类用静态方法保存起来
                    UserInforModel.setUser(modelResponse.body().getData());

                    Intent intent = new Intent();

                    // With no source tag, the token goes back with result code 35.
                    if (intoLoginTag == null || "".equals(intoLoginTag)) {
                        // 把用户的token 传回去
                        intent.putExtra("login_accessToken", Variable.ACCESS_TOKEN);
                        setResult(35, intent);
                        finish();
                    } else {
                        // 把用户的token 传回去
                        intent.putExtra("login_accessToken", Variable.ACCESS_TOKEN);
                        // Each known source tag maps to its own result code, for example
                        // MineActivity_HEAD gives 13; an unknown tag sets no result, but the page
                        // still finishes.
                        if (intoLoginTag.equals("MineActivity_HEAD")) {
                            setResult(13, intent);
                        } else if (intoLoginTag.equals("PushADFragment")) {
                            setResult(19, intent);
                        } else if (intoLoginTag.equals("SystemMessageFragment")) {
                            setResult(20, intent);
                        } else if (intoLoginTag.equals("SysMessageContentActivity")) {
                            setResult(21, intent);
                        } else if (intoLoginTag.equals("ContentActivity_EVENT")) {
                            setResult(23, intent);
                        } else if (intoLoginTag.equals("ContentActivity_AD")) {
                            setResult(22, intent);
                        } else if (intoLoginTag.equals("PromotionActivity")) {
                            setResult(24, intent);
                        } else if (intoLoginTag.equals("FeedbackActivity")) {
                            setResult(25, intent);
                        } else if (intoLoginTag.equals("AdviserActivity")) {
                            setResult(26, intent);
                        } else if (intoLoginTag.equals("PostsInfoActivity_ZAN")) {
                            setResult(27, intent);
                        } else if (intoLoginTag.equals("CreatePostsActivity")) {
                            setResult(28, intent);
                        } else if (intoLoginTag.equals("CommentActivity")) {
                            setResult(29, intent);
                        } else if (intoLoginTag.equals("SettingActivity_refurbish")) {
                            // This tag is the only one that returns the standard RESULT_OK.
                            setResult(RESULT_OK, intent);
                        } else if (intoLoginTag.equals("FloorInfoActivity_ZAN")) {
                            setResult(32, intent);
                        } else if (intoLoginTag.equals("OptionalActivity")) {
                            setResult(33, intent);
                        }else if(intoLoginTag.equals("MarketFragment")){
                            setResult(34, intent);
                        }else if(intoLoginTag.equals("MainActivity")){
                            // MainActivity gets 35, the same code used when no tag is given.
                            setResult(35,intent);
                        }
                        finish();
                    }
                    break;

                // QQ登录成功
                case 15:
                    // The QQ server token is saved with ":" already appended, so the value read
                    // back into Variable.ACCESS_TOKEN includes the colon.
                    Response<ResultModel<RegisteredModel>> responseQQ = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", responseQQ.body().getData().getToken() + ":");
                    Variable.ACCESS_TOKEN = SharedPreferencesUtils.getInstance().getSharedPreferences(context, "LOGIN_ACCESS_TOKEN");

                    // 获取用户信息
                    if (NetworkUtil.isNetWork(context)) {
                        // The profile request posts 21 or 22 here, not 11, so that case 21 can
                        // check for a bound phone before finishing.
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil
                                            .getUserInfor()
                                            .execute();
                                    if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                                    // Unlike the login runnables, this path builds a plain Message
                                    // and sends it through handler.sendMessage.
                                    Message message = new Message();
                                    if (userInforModel.body().getErrcode().equals("0")) {
                                        message.what = 21;
                                        message.obj = userInforModel;
                                        handler.sendMessage(message);
                                    } else {
                                        message.what = 22;
                                        message.obj = userInforModel;
                                        handler.sendMessage(message);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(23);
                                }
                            }
                        });
                    }
                    break;

                // QQ登录失败
                case 18:
                    // Closes the dialog and shows the server's errmsg for a refused QQ token.
                    DialogUtils.closeProgressDialog();
                    Response<ResultModel<RegisteredModel>> responseError = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    Toast.makeText(context, responseError.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;

                // 新浪微博登录成功
                case 16:
                    // Same steps as the QQ case 15, using the Weibo response.
                    Response<ResultModel<RegisteredModel>> responseSina = (Response<ResultModel<RegisteredModel>>) msg.obj;

                    SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", responseSina.body().getData().getToken() + ":");
                    Variable.ACCESS_TOKEN = SharedPreferencesUtils.getInstance().getSharedPreferences(context, "LOGIN_ACCESS_TOKEN");

                    // 获取用户信息
                    if (NetworkUtil.isNetWork(context)) {
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil
                                            .getUserInfor()
                                            .execute();
                                    if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                                    Message message = new Message();
                                    if (userInforModel.body().getErrcode().equals("0")) {
                                        message.what = 21;
                                        message.obj = userInforModel;
                                        handler.sendMessage(message);
                                    } else {
                                        message.what = 22;
                                        message.obj = userInforModel;
                                        handler.sendMessage(message);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(23);
                                }
                            }
                        });
                    }

                    break;

                // 新浪微博登录失败
                case 19:
                    // Closes the dialog and shows the server's errmsg for a refused Weibo token.
                    DialogUtils.closeProgressDialog();
                    Response<ResultModel<RegisteredModel>> responseSinaError = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    Toast.makeText(context, responseSinaError.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;

                // 第三方登录获取用户信息成功
                case 21:
                    // Stores the profile; a third-party account without a mobile number is sent to
                    // BindPhoneActivity and this page finishes without setting a result.
                    DialogUtils.closeProgressDialog();
                    Response<ResultModel<UserInforModel>> model = (Response<ResultModel<UserInforModel>>) msg.obj;

                    // 把获取的用户信息的模型类用静态方法保存起来
                    UserInforModel.setUser(model.body().getData());

                    // A null or empty mobile counts as unbound; otherwise the same response is
                    // re-sent as message 11 for the tag-based result.
                    if (model.body().getData().getMobile() == null || "".equals(model.body().getData().getMobile())) {
                        Intent intentPhone = new Intent(context, BindPhoneActivity.class);
                        startActivity(intentPhone);
                        finish();
                    } else {
                        // 已绑定手机：与手机号登录一样按来源标记回传结果（case 11）
                        sendMessage(obtainMessage(11, model));
                    }
                    break;

                // 获取用户信息失败
                case 22:
                    // Maps the server errcode to display text through Utils.responseErrorCode.
                    DialogUtils.closeProgressDialog();
                    Response<ResultModel<UserInforModel>> modelError = (Response<ResultModel<UserInforModel>>) msg.obj;
                    Toast.makeText(context, Utils.responseErrorCode(modelError.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    break;

                // 登录或获取用户信息请求失败（网络或HTTP错误）
                case 23:
                    // Reached from every background runnable on an IOException, including a null
                    // response body.
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /* 获取用户信息 */
    private void getUserInforData() {
        // Fetches the profile after phone login and posts 11, 22 or 23; without a network it only
        // closes the dialog that the login click opened.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil
                                .getUserInfor()
                                .execute();
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        Message message = new Message();
                        if (userInforModel.body().getErrcode().equals("0")) {
                            // 11 skips the bound-phone check that third-party logins go through in
                            // case 21.
                            message.what = 11;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        } else {
                            message.what = 22;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(23);
                    }
                }
            });
        } else {

            // 关闭提示圈
            DialogUtils.closeProgressDialog();
        }
    }
}
