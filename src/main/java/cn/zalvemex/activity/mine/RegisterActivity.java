/*
 * Registers a new account from a phone number, a verification code requested for that number, and
 * a password. Three TextWatchers and the agreement checkbox keep the isPhone, isCode and
 * isPassword flags, and turn the register button red only when all three hold and the box is
 * checked, gray otherwise. The colour only signals readiness: the register click checks each field
 * again itself and sends the request without looking at the flags. A successful code request
 * starts a 60 s countdown that keeps the code button disabled until it ends. A successful
 * registration closes the screen with a prompt to log in.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cn.zalvemex.util.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseExitAnimActivity {
    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private Button mRegister;
    private CheckBox mAgree;
    private TextView mProtocol;
    private Button mGetCode;
    private ImageView mPwdVisible;
    /**
     * Password visibility state for the eye toggle: 1 means masked and 2 means shown; it starts at
     * 1.
     */
    private int isVisible = 1;
    /**
     * 判断手机是否正确
     */
    private boolean isPhone = false;

    /**
     * 判断验证码是否正确
     */
    private boolean isCode = false;

    /**
     * 判断密码是否正确
     */
    private boolean isPassword = false;

    /**
     * 判断验证码按钮
     */
    private boolean isGetCode = false;

    /**
     * Counts down 60 s in 1 s steps. For example, 42500 ms remaining shows "42秒后可重发". onFinish
     * restores the red button, its label and its taps.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000L, 1000L) {
        public void onTick(long millisUntilFinished) {
            mGetCode.setText((millisUntilFinished / 1000L) + "秒后可重发");
        }

        public void onFinish() {
            mGetCode.setBackgroundResource(R.drawable.btn_red);
            mGetCode.setText(R.string.get_code);
            mGetCode.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mPassword = (EditText) findViewById(R.id.password);
        mPwdVisible = (ImageView)findViewById(R.id.pwd_visible);
        mRegister = (Button) findViewById(R.id.register);
        mAgree = (CheckBox) findViewById(R.id.agree);
        mProtocol = (TextView) findViewById(R.id.protocol);
        mGetCode = (Button) findViewById(R.id.get_code);
        mProtocol.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.register);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
        // setFlags replaces every paint flag rather than adding one, which also drops
        // anti-aliasing, so the next line turns it back on.
        mProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mProtocol.getPaint().setAntiAlias(true);//抗锯齿
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters counts as a valid phone; the characters themselves are not
                // checked.
                if (s.length() == 11) {
                    isPhone = true;
                    // Turning red needs the other flags and the checkbox too, while a failing
                    // field turns the button gray at once.
                    if (isPassword && isCode && mAgree.isChecked()) {
                        mRegister.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPhone = false;
                    mRegister.setBackgroundResource(R.drawable.btn_gray);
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
                // Any code of 6 or more characters is accepted as complete.
                if (s.length() >= 6) {
                    isCode = true;
                    if (isPhone && isPassword && mAgree.isChecked()) {
                        mRegister.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isCode = false;
                    mRegister.setBackgroundResource(R.drawable.btn_gray);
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
                // Length must be 6 to 32 inclusive: 5 gives gray, 6 and 32 are valid, 33 gives
                // gray.
                if (s.length() >= 6 && s.length() <= 32) {
                    isPassword = true;
                    if (isPhone && isCode && mAgree.isChecked()) {
                        mRegister.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPassword = false;
                    mRegister.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
        mAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox checks every flag again, because each watcher looks at the checkbox
                // only when its own field changes.
                if (isPhone && isCode && isPassword && mAgree.isChecked()) {
                    mRegister.setBackgroundResource(R.drawable.btn_red);
                } else {
                    mRegister.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case Toolbar.NO_ID://返回
                finish();
                break;
            case R.id.get_code://获取验证码
                // Only emptiness is checked here; the 11-character rule applies only to the button
                // colour.
                String mobileStr = mPhone.getText().toString().trim();
                if (!"".equals(mobileStr)) {
                    // With no network nothing is sent and no message is shown.
                    if (NetworkUtil.isNetWork(context)) {
                        HttpRequestUtil.getRegisterCode(mobileStr).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                            @Override
                            public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                // A null body is passed to the empty onFailure, so the code button
                                // stays enabled and no timer starts.
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                if (response.body().getErrcode().equals("0")) {
                                    // The countdown starts and the button is disabled only on
                                    // errcode "0"; otherwise the server text from
                                    // Utils.responseMessage is shown.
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
            case R.id.register://注册
                // The values are trimmed before they are checked and sent, so a password of spaces
                // counts as empty.
                final String mobileRegist = mPhone.getText().toString().trim();
                final String codeRegist = mCode.getText().toString().trim();
                final String passwordRegist = mPassword.getText().toString().trim();
                // The checks run in order: phone present, code present, password present, password
                // length, agreement. The first one that fails shows its toast and nothing is sent.
                if (!"".equals(mobileRegist)) {
                    if (!"".equals(codeRegist)) {
                        if (!"".equals(passwordRegist)) {
                            if (passwordRegist.length() >= 6 && passwordRegist.length() <= 32) {
                                if (mAgree.isChecked()) {
                                    if (NetworkUtil.isNetWork(context)) {
                                        // The progress dialog opened here is closed in both
                                        // callbacks, including the null-body path, which goes
                                        // through onFailure.
                                        DialogUtils.createProgressDialog(context);
                                        HttpRequestUtil.registered(mobileRegist, codeRegist, passwordRegist).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                            @Override
                                            public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                                DialogUtils.closeProgressDialog();
                                                if (response.body().getErrcode().equals("0")) {
                                                    Toast.makeText(context, "注册成功,请登录", Toast.LENGTH_SHORT).show();
                                                    // Finishing returns to the screen that opened
                                                    // registration without setting a result.
                                                    finish();
                                                } else {
                                                    Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                                DialogUtils.closeProgressDialog();
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(context, "请阅读隐私条款", Toast.LENGTH_SHORT).show();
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
            case R.id.protocol://阅读协议
                Intent intent = new Intent(context, PrivateActivity.class);
                startActivity(intent);
                break;
            case R.id.pwd_visible:
                // Each tap flips between the two states and swaps the eye icon to match the new
                // input type.
                switch (isVisible) {
                    case 1:
                        isVisible = 2;
                        // State 2 shows the characters as typed, and state 1 restores text-class
                        // password masking.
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
        }
    }
}
