/*
 * Lets the user replace the bound phone number in two steps: the get-code button sends the new
 * number to HttpRequestUtil.resetMobile and, on errcode "0", starts a 60-second countdown that
 * keeps the button off; the bind button then sends number, code and the token from the launching
 * intent to HttpRequestUtil.resetCode under a progress dialog. All three clickable controls share
 * one onClick, which tells them apart by view id. Leaving by the back key or the toolbar arrow
 * opens ChangeBindActivity again with the phones value, while a successful rebind only finishes.
 */
package cn.zalvemex.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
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
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhoneActivity extends BaseExitAnimActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText mPhone;
    private EditText mCode;
    private Button mBindPhone;
    private Button mGetCode;
    private Context context;
    /**
     * Counts down 60 000 ms in 1 000 ms steps; it is started only by a successful code request,
     * and its callbacks use mGetCode, which initView sets before any click can start it.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: with 59 400 ms left, 59 400 / 1 000 gives 59
            // and the label reads 59秒后可重发.
            mGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onFinish() {
            // Restores the look, label and taps that the successful code request changed to gray,
            // the countdown and off.
            mGetCode.setBackgroundResource(R.drawable.btn_red);
            mGetCode.setText(R.string.get_code);
            mGetCode.setEnabled(true);
        }
    };
    /**
     * Token read from the bind_phone_token extra; it is sent only with resetCode.
     */
    private String token;
    /**
     * Value of the bind_phones extra, handed back to ChangeBindActivity under the different key
     * Phones when the user leaves without rebinding.
     */
    private String phones;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        context = this;
        // Extras are read before initView wires the listeners, so every click sees them;
        // getStringExtra leaves the field null when the extra is absent.
        token = getIntent().getStringExtra("bind_phone_token");
        phones = getIntent().getStringExtra("bind_phones");
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mBindPhone = (Button) findViewById(R.id.bind_phone);
        mGetCode = (Button) findViewById(R.id.get_code);

        // Both buttons and the toolbar arrow use this activity as listener, so every click path
        // runs through onClick below.
        mBindPhone.setOnClickListener(this);
        mGetCode.setOnClickListener(this);

        mToolbar.setTitle("");
        mTitle.setText("更换绑定");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // The navigation button has no id, so its clicks reach onClick as View.NO_ID.
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * 返回键
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act once. Same as the View.NO_ID case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Starts ChangeBindActivity with the phones value and finishes this screen; returning
            // true keeps the default back handling from also running.
            Intent intent = new Intent(context, ChangeBindActivity.class);
            intent.putExtra("Phones", phones);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // Trimming first means a number made only of spaces counts as empty and gets the
                // toast in the else branch.
                final String mobileStr = mPhone.getText().toString().trim();
                if (!"".equals(mobileStr)) {
                    // With no network nothing is sent and no message is shown.
                    if (NetworkUtil.isNetWork(context)) {
                        HttpRequestUtil.resetMobile(mobileStr)
                                .enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                    @Override
                                    public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                        // A response without a body, such as an HTTP error status,
                                        // is passed to onFailure with its status code; for this
                                        // request onFailure is empty, so the button simply stays
                                        // active.
                                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                        // Only errcode "0" starts the countdown; any other code
                                        // leaves the button usable and shows the server's message.
                                        if (response.body().getErrcode().equals("0")) {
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
                // The phone is checked before the code, so with both fields empty only the phone
                // toast appears.
                final String mobileReset = mPhone.getText().toString().trim();
                final String codeReset = mCode.getText().toString().trim();
                if (!"".equals(mobileReset)) {
                    if (!"".equals(codeReset)) {
                        if (NetworkUtil.isNetWork(context)) {
                            // The dialog opened here is closed on every outcome: in onResponse
                            // directly, and in onFailure, which also receives the bodiless case.
                            DialogUtils.createProgressDialog(context);
                            HttpRequestUtil.resetCode(mobileReset, codeReset, token)
                                    .enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                        @Override
                                        public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                            // The return after the handoff matters: onFailure has
                                            // already closed the dialog, and the lines below read
                                            // the body, which is null here.
                                            if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                            DialogUtils.closeProgressDialog();
                                            if (response.body().getErrcode().equals("0")) {
                                                Toast.makeText(context, "更换绑定成功，请重新登录", Toast.LENGTH_SHORT).show();
                                                // Success finishes without reopening
                                                // ChangeBindActivity, unlike the back key and
                                                // toolbar paths.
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
                        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            // Toolbar navigation click (View.NO_ID), handled like the back key.
            case View.NO_ID:
                Intent intent = new Intent(context, ChangeBindActivity.class);
                intent.putExtra("Phones", phones);
                startActivity(intent);
                finish();
                break;
        }
    }
}
