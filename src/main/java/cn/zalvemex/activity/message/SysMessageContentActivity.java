/*
 * Loads and shows one system notice whose id arrives in the launching Intent. onCreate fetches it
 * only when an access token is set. Otherwise it opens the login screen, and onActivityResult
 * fetches once the result code is 21 and a token now exists. getNoticeDetailsData runs the
 * Retrofit call synchronously on the shared thread pool and posts a code to the main-thread
 * handler. Only on success does the handler call findView, which binds the toolbar, its back
 * button and the three text views in one go. Until then the layout shows no notice data and the
 * back button has no listener.
 */
package cn.zalvemex.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.NoticeDetailsModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Variable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class SysMessageContentActivity extends BaseExitAnimActivity {
    /**
     * Set to this in onCreate; every toast, Intent and network check in the class reads it.
     */
    private Context context;

    private Toolbar mToolbar;
    private TextView mTitle;

    /**
     * 消息ID
     */
    private String notice_id;
    /**
     * 系统消息Img
     */
    private CircleImageView system_msg_details_img;
    /**
     * 系统消息标题
     */
    private TextView system_msg_details_title;
    /**
     * 系统消息时间
     */
    private TextView system_msg_details_time;
    /**
     * 系统消息内容
     */
    private TextView system_msg_details_content;

    /**
     * 处理信息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler is created on the main thread, so the response from the pool thread is
            // turned into views here. Code 74 carries a Response whose errcode was "0". Code 75
            // carries one with any other errcode. Code 76 is a failed request.
            switch (msg.what) {
                /**
                 * 消息详情 取数据
                 */
                case 74:
                    // The unchecked cast holds because only the worker's errcode-"0" branch sends
                    // code 74, and that branch stores the Response object itself in obj.
                    Response<ResultModel<NoticeDetailsModel>> noticeDetailsModel = (Response<ResultModel<NoticeDetailsModel>>) msg.obj;

                    /**
                     * 加载View
                     */
                    findView(noticeDetailsModel);

                    break;
                case 75:
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    break;
                case 76:
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_content);

        // This must be assigned before the token check, because both the not-logged-in toast and
        // the network test in getNoticeDetailsData read context.
        context = this;

        /**
         * 获取 消息编号
         */
        notice_id = getIntent().getStringExtra("INTO_SYSTEM_MSG_ID");

        /**
         * 判断是否登录
         */
        if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
            /**
             * 获取消息详情数据请求
             */
            getNoticeDetailsData(notice_id);
        } else {
            // No token, so the user is sent to log in; the tag extra names this screen to
            // LoginActivity, and onActivityResult compares the result code, not this request code,
            // with 21.
            Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("INTO_LOGIN_TAG", "SysMessageContentActivity");
            startActivityForResult(loginIntent, 21);
        }
    }

    /**
     * 加载View
     *
     * @param noticeDetailsModel
     */
    private void findView(Response<ResultModel<NoticeDetailsModel>> noticeDetailsModel) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(R.string.message);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        /**
         * 系统消息Img
         */
        system_msg_details_img = (CircleImageView) findViewById(R.id.system_msg_details_img);
        /**
         * 系统消息标题
         */
        system_msg_details_title = (TextView) findViewById(R.id.system_msg_details_title);
        /**
         * 系统消息时间
         */
        system_msg_details_time = (TextView) findViewById(R.id.system_msg_details_time);
        /**
         * 系统消息内容
         */
        system_msg_details_content = (TextView) findViewById(R.id.system_msg_details_content);

        // All three setters read body().getData() without a null check, so a success response must
        // carry a data object.
        system_msg_details_title.setText(noticeDetailsModel.body().getData().getTitle());
        // Keeps only the first ten characters of created_at, so a timestamp written as
        // year-month-day followed by a time shows just its date part; a string shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        system_msg_details_time.setText(noticeDetailsModel.body().getData().getCreated_at().substring(0,10));
        system_msg_details_content.setText(noticeDetailsModel.body().getData().getContent());
    }

    /**
     * 获取消息详情数据请求
     *
     * @param notice_id
     */
    private void getNoticeDetailsData(final String notice_id) {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<NoticeDetailsModel>> noticeDetailsCall = HttpRequestUtil.getNoticeDetails(notice_id);
                        Response<ResultModel<NoticeDetailsModel>> noticeDetailsResponse = noticeDetailsCall.execute();
                        // With a non-2xx status Retrofit leaves body() null and puts the payload
                        // in errorBody, so that case is turned into an IOException and takes the
                        // same code-76 path as a connection failure.
                        if (noticeDetailsResponse.body() == null) throw new IOException("HTTP " + noticeDetailsResponse.code());

                        // obtainMessage sets this handler as the target, which is what lets
                        // sendToTarget deliver the message on the main thread.
                        Message message = handler.obtainMessage();
                        // Errcode "0" means success and any other code is posted as 75. A failed
                        // request posts 76. With no network the method does nothing at all.
                        if (noticeDetailsResponse.body().getErrcode().equals("0")) {
                            message.what = 74;
                            message.obj = noticeDetailsResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 75;
                            message.obj = noticeDetailsResponse;
                            message.sendToTarget();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(76);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toolbar navigation button has no id
            case View.NO_ID:
                this.finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 21 triggers a reload, and the token is checked again so no request is
        // made while it is still null or empty.
        if (resultCode == 21) {
            if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                getNoticeDetailsData(notice_id);
            }
        }
    }
}
