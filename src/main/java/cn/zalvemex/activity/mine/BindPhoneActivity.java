/*
 * Binds a phone number to the logged-in account. The get-code button requests a verification code
 * for the entered number, then disables itself behind a 60-second countdown. The bind button sends
 * number and code with a progress dialog shown. On errcode "0" getUserInforData fetches the user
 * on the thread pool and posts to the handler, which stores the user and closes the screen.
 * Errcode "10208" goes to SetPasswordActivity instead. Leaving by the toolbar arrow or the back
 * key clears the stored user, the in-memory token and the saved token. Each of these paths clears
 * all three before finishing.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class BindPhoneActivity extends BaseExitAnimActivity {
    private Context context;

    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText mPhone;
    private EditText mCode;
    private Button mBindPhone;
    private Button mGetCode;

    /**
     * isPhone is true when the phone field holds exactly 11 characters, and isCode when the code
     * field holds 6 or more. Together they only choose the bind button's background; onClick
     * checks for non-empty text alone.
     */
    private boolean isPhone = false;
    private boolean isCode = false;

    /**
     * 处理信息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the switch, so every message sent to this handler must carry a
            // Response<ResultModel<UserInforModel>> or nothing (case 7).
            Response<ResultModel<UserInforModel>> modelResponse = (Response<ResultModel<UserInforModel>>) msg.obj;
            switch (msg.what) {
                // Case 5 means user info loaded after binding: the stored user is replaced and the
                // screen closes. The progress dialog opened at bind time is closed here or in case
                // 6 or 7.
                case 5:
                    DialogUtils.closeProgressDialog();
                    /**
                     * 保存用户信息
                     */
                    UserInforModel.setUser(modelResponse.body().getData());
                    // finish runs only after the new user object is stored, so the bound data is
                    // in place once this screen closes.
                    finish();
                    break;
                case 6:
                    /**
                     * 关闭加载对话框
                     */
                    DialogUtils.closeProgressDialog();
                    /**
                     * Toast
                     */
                    Toast.makeText(context, Utils.responseErrorCode(modelResponse.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    break;
                // The user-info request failed (no connection or an HTTP error).
                case 7:
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 60 000 ms in total with a tick every 1 000 ms. It is started only after a successful code
     * request and restores the button in onFinish.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59 400 ms left shows 59.
            mGetCode.setText((millisUntilFinished / 1000) + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Undoes exactly what the successful code request did at start: red background,
            // original label and enabled state.
            mGetCode.setBackgroundResource(R.drawable.btn_red);
            mGetCode.setText(R.string.get_code);
            mGetCode.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        context = this;

        findView();

        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mBindPhone = (Button) findViewById(R.id.bind_phone);
        mGetCode = (Button) findViewById(R.id.get_code);

        mBindPhone.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.bind_phone);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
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
                // Only a length of exactly 11 counts, so both 10 and 12 characters gray the bind
                // button.
                if (s.length() == 11) {
                    isPhone = true;
                    if (isCode) {
                        // The button turns red only when the code field is also ready; entering
                        // the phone alone leaves it gray.
                        mBindPhone.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPhone = false;
                    mBindPhone.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length from 6 up counts as ready, so a 7-character code also turns the
                // button red once the phone is ready.
                if (s.length() >= 6) {
                    isCode = true;
                    if (isPhone) {
                        mBindPhone.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isCode = false;
                    mBindPhone.setBackgroundResource(R.drawable.btn_gray);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toolbar navigation button has no id
            case View.NO_ID:
                /**
                 * 把用户信息置为null
                 */
                UserInforModel.setUser(null);
                /**
                 * 清空userToken
                 */
                Variable.ACCESS_TOKEN = null;
                // The token is nulled in memory and the saved copy set to "", so a check for null
                // or empty, like the one in SysMessageContentActivity, treats the user as logged
                // out either way.
                SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
                finish();
                break;
            case R.id.get_code:
                // Only emptiness is checked after trimming, not the 11-character rule the text
                // watcher uses, so shorter numbers are still sent.
                String mobileStr = mPhone.getText().toString().trim();
                if (!"".equals(mobileStr)) {
                    if (NetworkUtil.isNetWork(context)) {
                        Call<ResultModel<RegisteredModel>> codeCall = HttpRequestUtil.bindPhoneResetCode(mobileStr);
                        codeCall.enqueue(new Callback<ResultModel<RegisteredModel>>() {
                            @Override
                            public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                // A null body, as with a non-2xx status, is routed into onFailure,
                                // which shows nothing, so the button stays enabled for another
                                // try.
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                if (response.body().getErrcode().equals("0")) {
                                    // The button stays disabled and gray until the timer's
                                    // onFinish, which stops repeated requests within the 60
                                    // seconds.
                                    mTimer.start();
                                    mGetCode.setBackgroundResource(R.drawable.btn_gray);
                                    mGetCode.setEnabled(false);
                                } else {
                                    Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {

                            }
                        });
                    }
                } else {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bind_phone:
                // Both fields are trimmed and required to be non-empty. With no network nothing
                // happens and no dialog is opened.
                String mobileReset = mPhone.getText().toString().trim();
                String codeReset = mCode.getText().toString().trim();
                if (!"".equals(mobileReset)) {
                    if (!"".equals(codeReset)) {
                        if (NetworkUtil.isNetWork(context)) {
                            /**
                             * 弹出加载提示
                             */
                            DialogUtils.createProgressDialog(context);

                            Call<ResultModel<RegisteredModel>> resetCall = HttpRequestUtil.bindPhone(mobileReset, codeReset);
                            resetCall.enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                    // Routing a null body into onFailure means the progress dialog
                                    // is still closed on HTTP errors.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0")) {
                                        // The progress dialog is left open here. It is closed
                                        // later by the handler or, with no network, by
                                        // getUserInforData.
                                        getUserInforData();
                                    } else if (response.body().getErrcode().equals("10208")) {
                                        DialogUtils.closeProgressDialog();
                                        // On errcode "10208" the dialog is closed,
                                        // SetPasswordActivity is started and this screen finishes,
                                        // so back does not return here.
                                        Intent intent = new Intent(context, SetPasswordActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (response.body().getErrcode().equals("10207")) {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                    } else {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                    // Closing the dialog is the only reaction to a failed bind
                                    // request; no message is shown.
                                    DialogUtils.closeProgressDialog();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInforData() {
        /**
         * 判断网络
         */
        if (NetworkUtil.isNetWork(context)) {
            // The user request is run synchronously on a pool thread, and its outcome reaches the
            // UI only through the handler codes 5, 6 or 7.
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<UserInforModel>> userCall = HttpRequestUtil.getUserInfor();
                        Response<ResultModel<UserInforModel>> userInforModel = userCall.execute();
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());

                        // A plain Message has no target, so sendMessage on the handler is used
                        // rather than sendToTarget.
                        Message message = new Message();
                        if (userInforModel.body().getErrcode().equals("0")) {
                            message.what = 5;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        } else {
                            message.what = 6;
                            message.obj = userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(7);
                    }
                }
            });
        } else {
            // Without network the dialog opened at bind time is closed here, because the handler
            // will never receive a message.
            DialogUtils.closeProgressDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first key-down of a held back key logs out and
        // finishes; repeats fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            /**
             * 把用户信息置为null
             */
            UserInforModel.setUser(null);
            /**
             * 清空userToken
             */
            Variable.ACCESS_TOKEN = null;
            SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
            finish();
            return true;
        }

        // Keys other than back, and back-key repeats, get the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }
}
