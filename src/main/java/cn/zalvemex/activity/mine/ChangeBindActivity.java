/*
 * Shows the phone number currently bound to the account, asks the server for a verification code
 * for it, and then submits that code with the account password to get a token for rebinding. The
 * number comes from the "Bind_Phone" intent extra, which is written to shared preferences and read
 * back for display. onResume then overwrites it with the "Phones" extra when that is non-empty. A
 * successful submit hands the token and number to ChangePhoneActivity and closes this screen. The
 * back key and the toolbar arrow both ask for confirmation before returning to UserInforActivity.
 */
package cn.zalvemex.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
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
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户 -更换绑定
 */
public class ChangeBindActivity extends BaseExitAnimActivity {
    private Context context;
    private ImageView mPwdVisible;
    private EditText mCode, mPassword;
    private Button mRetrieve, mGetCode;
    /**
     * Password field visibility state: 1 means masked, 2 means shown. Only the pwd_visible branch
     * of onClick flips it.
     */
    private int isVisible = 1;
    private Toolbar mToolbar;
    private TextView mTitle, phone_text;
    private String Bind_Phone;//上个页面传过来绑定的手机号
    private String bindPhones;//绑定的手机号

    /**
     * The extra is stored before initView runs because initView fills phone_text from shared
     * preferences, not from the intent. A missing extra leaves bindPhones null, and onResume then
     * skips its override.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind);
        context = this;
        Bind_Phone = getIntent().getStringExtra("Bind_Phone");
        SharedPreferencesUtils.getInstance().setSharedPreferences(context, "Bind_Phone", Bind_Phone);
        if (getIntent().getStringExtra("Phones") != null) {
            bindPhones = getIntent().getStringExtra("Phones");
        }
        initView();
    }

    /**
     * Every clickable view, including the toolbar navigation arrow, is routed to this activity's
     * onClick. The phone number shown here is the stored "Bind_Phone" value, which later requests
     * read back from phone_text.
     */
    private void initView() {
        phone_text = (TextView) findViewById(R.id.phone_text);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mCode = (EditText) findViewById(R.id.change_code);
        mPassword = (EditText) findViewById(R.id.change_password);
        mPwdVisible = (ImageView) findViewById(R.id.pwd_visible);
        mRetrieve = (Button) findViewById(R.id.change_register);
        mGetCode = (Button) findViewById(R.id.get_code);
        mPwdVisible.setOnClickListener(this);
        mRetrieve.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        phone_text.setText(SharedPreferencesUtils.getInstance().getSharedPreferences(context, "Bind_Phone"));
        mToolbar.setTitle("");
        mTitle.setText("更换绑定");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * Runs after onCreate on every return to the screen, so a non-empty "Phones" extra always
     * replaces the stored number in phone_text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(" super.onResume();", " super.onResume();-----" + bindPhones);
        if (bindPhones != null && !"".equals(bindPhones)) {
            phone_text.setText(bindPhones);
        }
    }

    /**
     * A 60 second cooldown ticking once per second, started only after a successful code request.
     * Integer division floors the label, so 59999 ms remaining reads "59秒后可重发".
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Restores the button's red look, its label and its taps once the cooldown ends.
            mGetCode.setBackgroundResource(R.drawable.btn_red);
            mGetCode.setText(R.string.get_code);
            mGetCode.setEnabled(true);
        }
    };

    /**
     * Consumes only the first back-key event, because a repeat count of 0 keeps a held key from
     * stacking dialogs. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handled = true;
            // The negative button, labelled "确定", opens UserInforActivity and finishes this
            // screen. The positive button, labelled "取消", only dismisses the dialog.
            new AlertDialog.Builder(context).setTitle("是否放弃本次操作").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ChangeBindActivity.this.context, UserInforActivity.class);
                    startActivity(intent);
                    finish();
                }

            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).show();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * mobileStr starts empty and is set only in the get_code branch.
     */
    @Override
    public void onClick(View v) {
        String mobileStr = "";
        switch (v.getId()) {
            // A view without an id, which is how the toolbar navigation arrow arrives here, gets
            // the same leave-confirmation dialog as the back key.
            case View.NO_ID:
                new AlertDialog.Builder(context).setTitle("是否放弃本次操作").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ChangeBindActivity.this.context, UserInforActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
                break;
            // Requests a code for the displayed number. With no network nothing is sent and no
            // message appears. An empty number shows a toast instead.
            case R.id.get_code:
                mobileStr = phone_text.getText().toString().trim();
                if (!"".equals(mobileStr)) {

                    if (NetworkUtil.isNetWork(context)) {
                        HttpRequestUtil.modifyMobile(mobileStr)
                                .enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                    @Override
                                    public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                        // A response without a body is passed to onFailure, which
                                        // does nothing here, so the button stays enabled.
                                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                        // Errcode "0" marks success; only then does the cooldown
                                        // start and the button turn gray and stop taking taps.
                                        if (response.body().getErrcode().equals("0")) {
                                            mTimer.start();
                                            mGetCode.setBackgroundResource(R.drawable.btn_gray);
                                            mGetCode.setEnabled(false);
                                        } else {
                                            // A non-zero errcode leaves the button enabled and
                                            // shows the server's message via
                                            // Utils.responseMessage.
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
            // Checks are made in order: number, code, password present, then password length 6 to
            // 32 inclusive. The first failing check shows its toast and stops. For example, a
            // 5-character password gets "密码不能少于6位" and no request is sent.
            case R.id.change_register:
                final String mobileReset = phone_text.getText().toString().trim();
                String codeReset = mCode.getText().toString().trim();
                String passwordReset = mPassword.getText().toString().trim();
                if (!"".equals(mobileReset)) {
                    if (!"".equals(codeReset)) {
                        if (!"".equals(passwordReset)) {
                            if (passwordReset.length() >= 6 && passwordReset.length() <= 32) {
                                if (NetworkUtil.isNetWork(context)) {
                                    // The progress dialog is opened only once a request is
                                    // actually sent, and each callback path closes it. A null body
                                    // is routed through onFailure for that reason.
                                    DialogUtils.createProgressDialog(context);
                                    // Only the password and code are sent. mobileReset is final so
                                    // the callback can forward it to ChangePhoneActivity as
                                    // "bind_phones".
                                    HttpRequestUtil.modifyCode(passwordReset, codeReset).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                        @Override
                                        public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                            if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                            DialogUtils.closeProgressDialog();
                                            if (response.body().getErrcode().equals("0")) {
                                                Intent intent = new Intent(ChangeBindActivity.this.context, ChangePhoneActivity.class);
                                                // The token from the response data is what
                                                // ChangePhoneActivity receives as
                                                // "bind_phone_token". finish() then removes this
                                                // screen from the back stack.
                                                intent.putExtra("bind_phone_token", response.body().getData().getToken());
                                                intent.putExtra("bind_phones", mobileReset);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Toast.makeText(ChangeBindActivity.this.context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                            DialogUtils.closeProgressDialog();
                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            // Toggles between visible-password input and masked class-text input, swapping the eye
            // icon to match.
            case R.id.pwd_visible:
                switch (isVisible) {
                    case 1:
                        isVisible = 2;
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPwdVisible.setImageResource(R.mipmap.btn_login_openedeyes);
                        break;
                    case 2:
                        isVisible = 1;
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mPwdVisible.setImageResource(R.mipmap.btn_login_closedeyes);
                        break;
                }
                break;
        }
    }
}
