/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password.
 * Three text watchers in init keep one validity flag per field. They paint the submit button red
 * only while all three flags hold, and gray otherwise. The colour is only visual, since onClick
 * checks every field again before sending. Requesting a code calls getResetCode and, when the
 * server returns errcode "0", starts a 60-second countdown that disables the code button until it
 * ends. Submitting calls resetPassword behind a progress dialog and closes the screen on success.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import cn.zalvemex.util.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 忘记密码
 * */
public class RetrievePasswordActivity extends BaseExitAnimActivity {

	private Toolbar mToolbar;
	private TextView mTitle;
	private EditText mPhone,mCode,mPassword;
	private ImageView mPwdVisible;
	private Button mRetrieve,mGetCode;
	/**
	 * 1 means the password is masked with the closed-eye icon, 2 means it is shown as plain text
	 * with the open-eye icon; onClick switches between the two.
	 */
	private int isVisible = 1;
	private Context context;
	/**
	 * Written only by the watchers in init; each watcher turns the button red only when its own
	 * field is valid and the other two flags are already true.
	 */
	private boolean isPhone = false;//手机号
	private boolean isCode = false;//验证码
	private boolean isPassword =false;//密码

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		context = this;

		findView();
		init();
    }

	private void findView(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mPhone = (EditText) findViewById(R.id.phone);
		mCode = (EditText) findViewById(R.id.code);
		mPassword = (EditText) findViewById(R.id.password);
		mPwdVisible = (ImageView) findViewById(R.id.pwd_visible);
		mRetrieve = (Button) findViewById(R.id.register);
		mGetCode = (Button) findViewById(R.id.get_code);

		mPwdVisible.setOnClickListener(this);
		mRetrieve.setOnClickListener(this);
		mGetCode.setOnClickListener(this);


	}

	private void init(){
		mToolbar.setTitle("");
		mTitle.setText(R.string.retrieve_password);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.mipmap.icn_back);
		mToolbar.setNavigationOnClickListener(this);

		mPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters count as a phone number; 10 or 12 clear the flag and gray
				// the button.
				if(s.length()==11){
					isPhone = true;
					if(isPassword&&isCode){
						mRetrieve.setBackgroundResource(R.drawable.btn_red);
					}
				}else{
					isPhone = false;
					mRetrieve.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});

		mCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Six or more characters mark the code as entered; there is no upper bound here.
				if(s.length()>=6){
					isCode = true;
					if(isPhone&&isPassword){
						mRetrieve.setBackgroundResource(R.drawable.btn_red);
					}
				}else{
					isCode = false;
					mRetrieve.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});

		mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accepts 6 to 32 characters inclusive, the same range onClick checks before
				// sending; 5 or 33 characters gray the button.
				if(6<=s.length()&&s.length()<= 32){
					isPassword = true;
					if(isPhone&&isCode){
						mRetrieve.setBackgroundResource(R.drawable.btn_red);
					}
				}else{
					isPassword = false;
					mRetrieve.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks from a view without an id finish the screen; the toolbar navigation listener
		// registered in init delivers its clicks here.
		switch (v.getId()){
			case View.NO_ID:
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
			case R.id.get_code:
				//发送手机验证码
				String mobileStr = mPhone.getText().toString().trim();
				// An empty phone gets a toast; with no network the request is skipped and no
				// message is shown.
				if(!"".equals(mobileStr)){
					if (NetworkUtil.isNetWork(context)) {
						HttpRequestUtil.getResetCode(mobileStr).enqueue(new Callback<ResultModel<RegisteredModel>>() {
							@Override
							public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
								// A response without a body is passed to onFailure, which does
								// nothing, so no countdown starts and the button stays enabled.
								if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
								if(response.body().getErrcode().equals("0")){
									// Disabling the button blocks repeat requests until
									// mTimer.onFinish enables it again.
									mTimer.start();
									mGetCode.setBackgroundResource(R.drawable.btn_gray);
									mGetCode.setEnabled(false);
								}else{
									Toast.makeText(context, Utils.responseMessage(response), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {

							}
						});
					}
				}else {
					Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case	R.id.register:
				String mobileReset = mPhone.getText().toString().trim();
				String codeReset = mCode.getText().toString().trim();
				String passwordReset = mPassword.getText().toString().trim();
				// Checks run in the order phone, code, password present, password length, so only
				// the first problem is reported.
				if(!"".equals(mobileReset)){
					if(!"".equals(codeReset)){
						if(!"".equals(passwordReset)){
							// Length is measured after trim; anything outside 6 to 32, for example
							// a 40-character password, gets the "at least 6" toast.
							if(6<=passwordReset.length()&&passwordReset.length()<= 32){
								if (NetworkUtil.isNetWork(context)) {
									DialogUtils.createProgressDialog(context);
									HttpRequestUtil.resetPassword(mobileReset,codeReset,passwordReset).enqueue(new Callback<ResultModel<RegisteredModel>>() {
										@Override
										public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
											// The null-body path closes the progress dialog
											// through onFailure, so the dialog opened before the
											// call is closed on every outcome.
											if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
											DialogUtils.closeProgressDialog();
											if(response.body().getErrcode().equals("0")) {
												Toast.makeText(RetrievePasswordActivity.this, "密码找回成功，请登录", Toast.LENGTH_SHORT).show();
												finish();
											}else {
												Toast.makeText(context,Utils.responseMessage(response),Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
											DialogUtils.closeProgressDialog();
										}
									});
								}
							}else{
								Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Built when the activity object is constructed, but mGetCode is only used in onTick and
	 * onFinish, which run after start() in the get_code branch, by which time findView has set it.
	 */
	private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds left, e.g. 59400 ms shows 59.
			mGetCode.setText((millisUntilFinished / 1000)
							+ "秒后可重发");
		}

		@Override
		public void onFinish() {
			// Restores the red background, the original label and the taps once the 60 seconds have run out.
			mGetCode.setBackgroundResource(R.drawable.btn_red);
			mGetCode.setText(R.string.get_code);
			mGetCode.setEnabled(true);

		}
	};
}
