/*
 * Lets a logged-in user change their password by entering the old password and the new one twice.
 * Three TextWatchers each keep a flag that is true when their field holds 6 to 32 characters. The
 * change button turns red only when all three flags are true and gray when any one goes false. A
 * tap on the button sends the trimmed values only when all flags hold. Success clears the
 * in-memory user, the global access token and the stored login token, then finishes so the user
 * must log in again.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.setting.SettingActivity;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseExitAnimActivity {
    private Context context;
    private EditText mOldPassword, mPassword, mPassword1;
    private ImageView mPwdVisible, mPwdVisible1;
    private Button mChange;
    /**
     * Visibility states for mPassword and mPassword1: 1 means masked, 2 means shown. The
     * old-password field has no toggle.
     */
    private int isVisible = 1, isVisible1 = 1;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Each flag mirrors whether its field's current length is within 6 to 32. The flags are
     * updated only by the watchers, and the change branch of onClick reads them.
     */
    private boolean isOldPassword = false, isPassword = false, isPassword1 = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        context = this;

        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mPassword = (EditText) findViewById(R.id.password);
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPwdVisible = (ImageView) findViewById(R.id.pwd_visible);
        mPwdVisible1 = (ImageView) findViewById(R.id.pwd_visible1);
        mChange = (Button) findViewById(R.id.change);

        mPwdVisible.setOnClickListener(this);
        mPwdVisible1.setOnClickListener(this);
        mChange.setOnClickListener(this);
    }

    /**
     * The button's color is the only visual cue, since it is never disabled and onClick re-checks
     * the flags. The watchers count untrimmed text, while submission trims it. For example, two
     * spaces plus five characters (length 7) sets the flag, but only 5 characters are sent.
     */
    private void init() {

        mToolbar.setTitle("");
        mTitle.setText(R.string.user_change_pwd);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        mOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Going from 5 to 6 characters turns the button red only if the other two flags
                // are already true. Any out-of-range length turns it gray regardless of the
                // others.
                if (s.length() >= 6 && s.length() <= 32) {
                    isOldPassword = true;
                    if (isPassword && isPassword1) {
                        mChange.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isOldPassword = false;
                    mChange.setBackgroundResource(R.drawable.btn_gray);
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
                // Same rule as the old-password watcher, with this field's flag and the other two
                // checked.
                if (s.length() >= 6 && s.length() <= 32) {
                    isPassword = true;
                    if (isOldPassword && isPassword1) {
                        mChange.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPassword = false;
                    mChange.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });

        mPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule again, for the confirmation field.
                if (s.length() >= 6 && s.length() <= 32) {
                    isPassword1 = true;
                    if (isOldPassword && isPassword) {
                        mChange.setBackgroundResource(R.drawable.btn_red);
                    }
                } else {
                    isPassword1 = false;
                    mChange.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
    }

    /**
     * With no network nothing is sent and no message appears. Both passwords are forwarded as
     * given, and matching them is left to the server.
     */
    private void changePasswordData(String old_password, String password, final String password2) {
        if (NetworkUtil.isNetWork(context)) {
            DialogUtils.createProgressDialog(context);
            HttpRequestUtil.changePassword(old_password, password, password2).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                @Override
                public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                    // A null body is routed to onFailure so that the progress dialog is still
                    // closed.
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    DialogUtils.closeProgressDialog();
                    if (response.body().getErrcode().equals("0")) {
                        Toast.makeText(context, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                        // The session is cleared in three places: the user model,
                        // Variable.ACCESS_TOKEN, and the "LOGIN_ACCESS_TOKEN" preference set to an
                        // empty string.
                        UserInforModel.setUser(null);
                        Variable.ACCESS_TOKEN = null;
                        SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOGIN_ACCESS_TOKEN", "");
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
    }

    /**
     * Handles only the first back-key event. The destination depends on the "change_pw" extra: "2"
     * opens SettingActivity, and any other non-empty value opens UserInforActivity. A null or
     * empty extra leaves intent null before startActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handled = true;
            Intent intent = null;
            String source = getIntent().getStringExtra("change_pw");
            if (source != null && !source.equals("")) {
                if (source.equals("2")) {
                    intent = new Intent(context, SettingActivity.class);
                } else {
                    intent = new Intent(context, UserInforActivity.class);
                }
            }
            startActivity(intent);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A view without an id, as the toolbar navigation arrow arrives, picks the same
            // destination from "change_pw" as the back key.
            case View.NO_ID:
                Intent intent = null;
                String source = getIntent().getStringExtra("change_pw");
                if (source != null && !source.equals("")) {
                    if (source.equals("2")) {
                        intent = new Intent(context, SettingActivity.class);
                    } else {
                        intent = new Intent(context, UserInforActivity.class);
                    }
                }
                startActivity(intent);
                finish();
                break;
            // Toggles only the new-password field mPassword between visible and masked input,
            // swapping its eye icon.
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
            // Toggles only the confirmation field mPassword1, with its own state isVisible1 and
            // its own icon.
            case R.id.pwd_visible1:
                switch (isVisible1) {
                    case 1:
                        isVisible1 = 2;
                        mPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPwdVisible1.setImageResource(R.mipmap.btn_login_openedeyes);
                        break;
                    case 2:
                        isVisible1 = 1;
                        mPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mPwdVisible1.setImageResource(R.mipmap.btn_login_closedeyes);
                        break;
                }
                break;
            case R.id.change:
                // The three flags act as the only gate here. A gray-colored button tap simply does
                // nothing.
                if (isOldPassword && isPassword && isPassword1) {
                    String oldStr = mOldPassword.getText().toString().trim();
                    String pwStr = mPassword.getText().toString().trim();
                    String pwStr1 = mPassword1.getText().toString().trim();
                    changePasswordData(oldStr, pwStr, pwStr1);
                }

                break;
        }
    }

}
