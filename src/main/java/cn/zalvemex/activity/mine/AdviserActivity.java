/*
 * Fetches the adviser list and shows it; tapping a row passes that adviser's agent id and group id
 * to the chat SDK manager. onCreate starts getAdviserListData, which runs the Retrofit call
 * synchronously on the shared thread pool and posts one of three codes to the main-thread handler.
 * On success the handler swaps the server list into the adviserModel field and calls findView. On
 * an IOException it calls findView with the empty list the field started with. findView binds the
 * toolbar, the ListView, a new adapter and the row click listener, all reading the same list.
 */
package cn.zalvemex.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.zalvemex.R;
import cn.zalvemex.adapter.AdviserAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.AdviserModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AdviserActivity extends BaseExitAnimActivity {
    private Context context;

    private Toolbar mToolbar;
    private TextView mTitle;

    /**
     * 我的顾问ListView
     */
    private ListView contactAdviser_listView;
    /**
     * 我的顾问Adapter
     */
    private AdviserAdapter adviserAdapter;

    /**
     * 顾问Model
     */
    private List<AdviserModel> adviserModel = new ArrayList<>();

    /**
     * 处理信息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Code 77 carries a Response whose errcode was "0", 76
            // carries any other errcode, and 75 means an IOException.
            switch (msg.what) {
                /**
                 * 获取顾问列表
                 */
                case 77:
                    Response<ResultModel<List<AdviserModel>>> adviserList = (Response<ResultModel<List<AdviserModel>>>) msg.obj;
                    // Replaces the empty initial list with the server's data; the adapter and the
                    // row click listener built in findView both read this same list object.
                    adviserModel = adviserList.body().getData();
                    findView(adviserModel);
                    break;
                case 76:
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    break;
                case 75://网络异常: the empty list, with the toolbar and its back button
                    findView(adviserModel);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser);

        context = this;

        // Called only here and never retried, so the screen's content depends on this single
        // request.
        getAdviserListData();
    }

    /**
     * Everything, the back button included, is set up only after the list loads, or fails to load
     * (IOException). With no network, or on an errcode other than "0", this never runs.
     */
    private void findView(final List<AdviserModel> adviserModel) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        contactAdviser_listView = (ListView) findViewById(R.id.contactAdviser_listView);
        mToolbar.setTitle("");
        mTitle.setText(R.string.mine_adviser);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        // A new adapter is built on each findView call, wrapping the list passed in without
        // copying it.
        adviserAdapter = new AdviserAdapter(this, adviserModel);
        contactAdviser_listView.setAdapter(adviserAdapter);

        contactAdviser_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the final parameter, which is the same list the adapter
                // displays, so row n maps to element n; getAgent_id and getGroup_id are read at
                // tap time.
                UdeskSDKManager.getInstance().toLanuchChatAcitvity(context,
                        adviserModel.get(position).getAgent_id(),
                        adviserModel.get(position).getGroup_id());
            }
        });
    }

    /**
     * 获取顾问列表
     */
    private void getAdviserListData() {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Call<ResultModel<List<AdviserModel>>> adviserListCall = HttpRequestUtil.getAdviserList("1");
                        Response<ResultModel<List<AdviserModel>>> adviserListResponse = adviserListCall.execute();
                        // With a non-2xx status body() is null, so that case is raised as an
                        // IOException and takes the code-75 path, which still builds an empty list
                        // and toasts.
                        if (adviserListResponse.body() == null) throw new IOException("HTTP " + adviserListResponse.code());

                        // obtainMessage targets this handler, so sendToTarget in either branch
                        // delivers on the main thread.
                        Message message = handler.obtainMessage();
                        if (adviserListResponse.body().getErrcode().equals("0")) {
                            message.what = 77;
                            message.obj = adviserListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 76;
                            message.obj = adviserListResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(75);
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
}
