/*
 * Receives WeChat SDK callbacks and completes either a WeChat login or a share, chosen by the
 * static requestType, which must be set before WeChat returns here. onCreate and onNewIntent pass
 * the intent to the SDK, which calls back into onResp. For a login, the auth code goes to the
 * server on ThreadUtil's pool, and results come back as message codes to the main-thread handler.
 * The handler stores the token, then starts the profile request in getUserInforData. The profile
 * step saves the user and opens BindPhoneActivity when no mobile number is set; a share only shows
 * a toast or finishes, based on the result code.
 */
package cn.zalvemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.BindPhoneActivity;
import cn.zalvemex.activity.mine.LoginActivity;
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

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import retrofit2.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Static, so it keeps its value across instances: 1 handles a login response, 2 handles a
     * share response, and any other value, including the default 0, just finishes.
     */
    public static int requestType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);
        //app注册到微信平台
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Hands the launching intent to the SDK, which calls onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
        Log.e("6666666","6666666666--");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that started the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.e("777777","7777777--");
        // Finishes after the SDK has handled the new intent, whatever branch onResp took.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged.
        Log.e("5555","5555555--");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The branch follows requestType, not the actual type of baseResp.
        switch (requestType){
            case 1://微信登录
                // With requestType at 1 the response is cast to SendAuth.Resp.
                final String code = ((SendAuth.Resp)baseResp).code;
                // A null code means authorization did not succeed, so the user is sent back to
                // LoginActivity.
                if(code == null){//微信登录授权不成功
                    DialogUtils.closeProgressDialog();
                    Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }else{//微信登录授权成功
                    if(NetworkUtil.isNetWork(WXEntryActivity.this)){
                        // The login call runs on the shared pool. The handler gets what 0 when
                        // errcode is "0", what 9 otherwise, and what 12 when the call fails.
                        ThreadUtil.threadPool.execute(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // Runs synchronously on the pool thread, so the network call
                                    // never blocks the UI thread.
                                    Response<ResultModel<RegisteredModel>>resp = HttpRequestUtil.wechatLogin(code).execute();
                                    // A missing body is turned into an IOException, so it also
                                    // ends up as message 12; the handler can then assume a
                                    // non-null body for codes 0 and 9.
                                    if (resp.body() == null) throw new IOException("HTTP " + resp.code());
                                    Message msg = new Message();
                                    if(resp.body().getErrcode().equals("0")){
                                        msg.what = 0;
                                        msg.obj = resp;
                                        handler.sendMessage(msg);
                                    }else{
                                        msg.what = 9;
                                        msg.obj = resp;
                                        handler.sendMessage(msg);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(12);
                                }
                            }
                        });
                    }else{
                        // Without a network, only the dialog is closed; this branch does not
                        // finish the activity.
                        DialogUtils.closeProgressDialog();//网络异常关闭对话框
                    }
                }
                break;
            case 2://微信分享
                // errCode alone decides the outcome: denied and cancelled just finish, success
                // shows a toast, then finishes.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                        Log.e("333333","333333-=");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL://取消分享
                        Log.e("22222","22222-=");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK://分享成功
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Any other error code is logged, and the activity stays open.
                    default://其他
                        Log.e("444444","4444444");
                        break;
                }
                break;
            default://错误
                Log.e("11111","111111");
                finish();
                break;
        }
    }

    /**
     * Created during activity construction on the main thread, so messages are handled there.
     * Codes: 0 token ok, 9 token failed, 5 profile ok, 11 profile failed, 12 either request failed
     * (no connection or an HTTP error).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0://获取token成功
                    // The body is known to be non-null here, because the worker threw on a null
                    // body before sending 0.
                    Response<ResultModel<RegisteredModel>>resp = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    //存本地Token
                    SharedPreferencesUtils.getInstance().setSharedPreferences(WXEntryActivity.this, "LOGIN_ACCESS_TOKEN", resp.body().getData().getToken()+":");
                    // Reading the value back means Variable.ACCESS_TOKEN holds exactly the stored
                    // string, including the trailing ":".
                    Variable.ACCESS_TOKEN = SharedPreferencesUtils.getInstance().getSharedPreferences(WXEntryActivity.this, "LOGIN_ACCESS_TOKEN");
                    // The profile request is chained here, so it starts only after the token is
                    // saved.
                    getUserInforData();
                    break;
                case 5://获取用户信息成功
                    DialogUtils.closeProgressDialog();//获取成功关闭旋转对话框
                    Response<ResultModel<UserInforModel>> model = (Response<ResultModel<UserInforModel>>) msg.obj;
                    // Saves the returned user data through UserInforModel before deciding where to
                    // go next.
                    UserInforModel.setUser(model.body().getData());
                    // A null or empty mobile number sends the user to BindPhoneActivity; otherwise
                    // the activity just finishes.
                    if(model.body().getData().getMobile()==null || "".equals(model.body().getData().getMobile())){
                        Intent intent = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        finish();
                    }
                    break;
                case 9://获取token失败
                    try{
                        // Any exception from closing the dialog is swallowed, so the toast and
                        // finish still run.
                        DialogUtils.closeProgressDialog();
                    }catch(Exception e){}
                    Response<ResultModel<RegisteredModel>>respError = (Response<ResultModel<RegisteredModel>>) msg.obj;
                    // Shows the server's own errmsg for the failed login.
                    Toast.makeText(WXEntryActivity.this,respError.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 11://获取用户信息失败
                    DialogUtils.closeProgressDialog();//失败关闭旋转对话框
                    Response<ResultModel<UserInforModel>>modelError = (Response<ResultModel<UserInforModel>>) msg.obj;
                    // The errcode is mapped to a message through Utils.responseErrorCode; unlike
                    // the other failures, this case does not finish the activity.
                    Toast.makeText(WXEntryActivity.this, Utils.responseErrorCode(modelError.body().getErrcode()),Toast.LENGTH_SHORT).show();
                    break;
                case 12://请求失败
                    // Code 12 covers both requests, so the same network-error toast appears
                    // whether the login or the profile call failed.
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(WXEntryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs only after the token is stored. Posts 5 when errcode is "0", 11 otherwise, 12 when the
     * request fails. With no network it only closes the dialog.
     */
    private void getUserInforData(){
        if(NetworkUtil.isNetWork(WXEntryActivity.this)){
            ThreadUtil.threadPool.execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        // As in the login call, a missing body is sent as message 12 instead of 5
                        // or 11.
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        android.os.Message message  = new android.os.Message();
                        // Only the string "0" counts as success; any other errcode goes to case
                        // 11.
                        if(userInforModel.body().getErrcode().equals("0")){
                            message.what = 5;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }else{
                            message.what = 11;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(12);
                    }
                }
            });
        }else{
            DialogUtils.closeProgressDialog();//网络异常关闭对话框
        }
    }
}
