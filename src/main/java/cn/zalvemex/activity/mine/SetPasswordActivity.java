/*
 * Lets a user set a password by typing it twice, then reloads the user's profile and closes. The
 * submit branch of onClick checks both fields, opens a progress dialog and calls setPassword. On
 * errcode "0" it hands off to getUserInforData, which fetches the profile on a pool thread and
 * reports through handler. The dialog stays open across that hand-off until handler or the
 * no-network branch closes it. Leaving by the toolbar back icon or the hardware back key instead
 * clears the current user, the access token in Variable and the saved LOGIN_ACCESS_TOKEN
 * preference before finishing.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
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

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置密码
 * */

public class SetPasswordActivity extends BaseExitAnimActivity {
    private EditText mPassword,mPassword2;
    private Button mBindPhone;
    private ImageView mPwdVisible,mPwdVisible2;
    /**
     * Each flag tracks one field: 1 means masked with the closed-eye icon, 2 means plain text with
     * the open-eye icon.
     */
    private int isVisible = 1,isVisible2=1;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Set to this activity in onCreate and used for toasts, the progress dialog, network checks
     * and preferences.
     */
    private Context context;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        context = this;

        initView();
    }

    private void initView() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mTitle = (TextView)findViewById(R.id.toolbar_title);
        mPassword = (EditText)findViewById(R.id.password);
        mPassword2 = (EditText)findViewById(R.id.password2);
        mBindPhone = (Button)findViewById(R.id.bind_phone);
        mPwdVisible = (ImageView)findViewById(R.id.pwd_visible);
        mPwdVisible2 = (ImageView)findViewById(R.id.pwd_visible2);

        mBindPhone.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mPwdVisible2.setOnClickListener(this);

        mToolbar.setTitle("");
        mTitle.setText("设置密码");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from a view without an id, which includes the toolbar navigation listener set in
        // initView, take the same clearing steps as onKeyDown.
        switch (v.getId()){
            case View.NO_ID:
                // Clearing the in-memory user, the token field and the saved token together ends
                // the session both in memory and in stored preferences.
                UserInforModel.setUser(null);
                Variable.ACCESS_TOKEN = null;
                SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
                finish();
                break;
            case R.id.pwd_visible:
                switch (isVisible){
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
                    default:
                        break;
                }
                break;
            case R.id.pwd_visible2:
                // Toggles the second field on its own flag, independent of the first.
                switch (isVisible2){
                    case 1:
                        isVisible2 = 2;
                        mPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPwdVisible2.setImageResource(R.mipmap.btn_login_openedeyes);
                        break;
                    case 2:
                        isVisible2 = 1;
                        mPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPwdVisible2.setImageResource(R.mipmap.btn_login_closedeyes);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.bind_phone:
                String password = mPassword.getText().toString().trim();
                String password2 = mPassword2.getText().toString().trim();
                // Both fields must be non-empty and each 6 to 32 characters after trim before
                // anything is sent.
                if(!password.equals("")){
                    if(!password2.equals("")){
                        // Either length check failing shows the same message, also for lengths
                        // above 32, e.g. a 33-character entry.
                        if(password.length()>=6&&password.length()<=32){
                            if(password2.length()>=6&&password2.length()<=32){
                                // Without a network nothing happens and no dialog is opened.
                                if (NetworkUtil.isNetWork(context)) {
                                    DialogUtils.createProgressDialog(context);
                                    HttpRequestUtil.setPassword(password,password2).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                        @Override
                                        public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                            // A missing body is routed to onFailure, which closes
                                            // the dialog.
                                            if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                            if (response.body().getErrcode().equals("0")) {
                                                // The dialog is left open here; getUserInforData or
                                                // the handler message it triggers closes it.
                                                getUserInforData();
                                            } else {
                                                DialogUtils.closeProgressDialog();
                                                Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                            DialogUtils.closeProgressDialog();
                                        }
                                    });
                                }
                            }else{
                                Toast.makeText(context,"密码不能少于6个字符",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context,"密码不能少于6个字符",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,"密码不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The handler is created on the main thread together with the activity, so handleMessage runs
     * there and can touch views and dialogs. It receives 15 and 16, both sent by getUserInforData
     * with the Response as obj, and 17, which it sends with no obj when that request fails.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            // The cast runs for every message; for 17 obj is null, and modelResponse is not read
            // in that case.
            Response<ResultModel<UserInforModel>> modelResponse = (Response<ResultModel<UserInforModel>>)msg.obj;
            switch (msg.what) {
                case 15://获取个人资料成功
                    DialogUtils.closeProgressDialog();
                    // Stores the profile returned by the server as the current user, then closes
                    // the screen.
                    UserInforModel.setUser(modelResponse.body().getData());
                    finish();
                    break;
                case 16://获取个人资料错误
                    DialogUtils.closeProgressDialog();
                    // Utils.responseErrorCode turns the server errcode into the text shown.
                    Toast.makeText(context, Utils.responseErrorCode(modelResponse.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    break;
                case 17://获取个人资料失败（网络或HTTP错误）
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Runs the profile request on a pool thread and posts the Response (or 17 when it fails) to the
     * handler. With no network, it only closes the dialog that the set-password call left open.
     */
    private void getUserInforData() {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks until the response arrives, which is why it runs on a
                        // pool thread and not on the main thread, where Android rejects network
                        // calls.
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        // Turning a missing body into an IOException sends it down the same path
                        // as a network failure, ending as message 17.
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        Message message = new Message();
                        if (userInforModel.body().getErrcode().equals("0")) {
                            message.what = 15;
                            message.obj = userInforModel;
                            // No views are touched on this thread; the handler does that on the
                            // main thread.
                            handler.sendMessage(message);
                        } else {
                            message.what = 16;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(17);
                    }
                }
            });
        }else {
            DialogUtils.closeProgressDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled; repeats from a held key and all other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //按下的如果是BACK，同时没有重复
            UserInforModel.setUser(null);
            Variable.ACCESS_TOKEN = null;
            SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
            finish();
            // Returning true consumes the key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
