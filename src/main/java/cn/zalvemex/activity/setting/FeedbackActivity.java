/*
 * Collects feedback text and posts it once a user is logged in. onClick trims the input and
 * rejects empty text. It sends a logged-out user to LoginActivity; otherwise createFeedbackData
 * checks the network, shows a progress dialog and enqueues the request. Both callbacks close that
 * dialog. A login returning result code 25 only shows a toast, so the user must tap send again to
 * submit.
 */
package cn.zalvemex.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈: the text is sent with HttpRequestUtil.creatFeedback and the reply's errmsg is toasted.
 * On errcode "0" the screen closes.
 */
public class FeedbackActivity extends BaseExitAnimActivity {

    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText mContent;
    private Button mSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Kept as a field so the anonymous Retrofit callback can hand the activity to Toast.
        context = this;

        findView();
        // init has to run after findView because it uses the toolbar and title views found there.
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mContent = (EditText) findViewById(R.id.feedback_content);
        mSend = (Button) findViewById(R.id.feedback_send);

        // The activity is its own listener, and onClick tells the sources apart by view id.
        mSend.setOnClickListener(this);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.page_feedback_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * Without a network the request is skipped and no message is shown.
     */
    private void createFeedbackData(String content) {
        if (NetworkUtil.isNetWork(context)) {
            // Both callbacks below close this dialog, so every request that is enqueued dismisses
            // it again.
            DialogUtils.createProgressDialog(context);
            HttpRequestUtil.creatFeedback(content).enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(context, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    // Only errcode "0" closes the screen; any other code leaves the typed text in
                    // place for another try.
                    if (response.body().getErrcode().equals("0")) {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    // A failed call closes the dialog and shows nothing, and the screen stays
                    // open.
                    DialogUtils.closeProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginActivity answers the "FeedbackActivity" tag with result code 25.
        if (resultCode == 25) {
            Toast.makeText(context, R.string.success_login, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button has no view id, so its clicks arrive here as -1.
            case View.NO_ID:
                finish();
                break;
            case R.id.feedback_send:
                // Trimmed first, so input of only spaces, such as "   ", becomes "" and is
                // rejected as empty.
                String content = mContent.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(context, R.string.page_feedback_empty, Toast.LENGTH_SHORT).show();
                } else if (UserInforModel.getInstance() == null) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The tag tells LoginActivity which screen opened it. The request code here is
                    // 25, and onActivityResult checks for result code 25, not for the request
                    // code.
                    intent.putExtra("INTO_LOGIN_TAG", "FeedbackActivity");
                    startActivityForResult(intent, 25);
                } else {
                    // Only non-empty text from a logged-in user reaches the network request.
                    createFeedbackData(content);
                }
                break;
        }
    }
}
