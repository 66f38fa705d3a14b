/*
 * Shows, in a four-column grid, the users who liked a forum thread whose id arrives as the intent
 * extra INTO_ZAN_THREAD_ID. onCreate only sets the layout and starts likedListData, which runs the
 * request on ThreadUtil's pool and posts the result to handler. handler then calls findView on the
 * main thread, so the toolbar, title and adapter are set up only after a successful response. A
 * failed request shows a network-error toast, and with no network no request is made at all.
 */
package cn.zalvemex.activity.forum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.adapter.ZanHeadAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.LikedListModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ZanHeadActivity extends BaseExitAnimActivity {
    private Context context;
    private RecyclerView zan_recylerView;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Replaced by the response's data list in handler's message 80 before findView runs, so the
     * initial empty list is never the one bound.
     */
    private List<LikedListModel> likedList = new ArrayList<>();
    private ZanHeadAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_head);
        context = this;
        String thread_id = getIntent().getStringExtra("INTO_ZAN_THREAD_ID");
        likedListData(thread_id);
    }

    /**
     * Looks up and configures every view on each call, so it must run on the main thread;
     * handler's message 80 is its only caller. The title is the list size followed by a fixed
     * suffix: 12 likers give "12" plus the suffix, and with four columns those 12 fill three rows.
     */
    private void findView(List<LikedListModel> list) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        zan_recylerView = (RecyclerView) findViewById(R.id.zan_recylerView);

        mAdapter = new ZanHeadAdapter(this, list);

        mToolbar.setTitle("");
        mTitle.setText(list.size()+"人赞过");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        zan_recylerView.setLayoutManager(new GridLayoutManager(this, 4));
        zan_recylerView.setAdapter(mAdapter);
    }

    /**
     * Created while the activity is being constructed, so handleMessage runs on the main thread.
     * What 80 carries the whole Response as obj, and its data becomes the bound list. What 82
     * reports a failed request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 80:
                    Response<ResultModel<List<LikedListModel>>> likedListModel = (Response<ResultModel<List<LikedListModel>>>) msg.obj;
                    likedList = likedListModel.body().getData();
                    findView(likedList);
                    break;
                case 82:
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Does nothing when NetworkUtil reports no connection. Otherwise the blocking execute() runs
     * off the main thread, and a response without a body is turned into an IOException so it takes
     * the same path as a transport failure, message 82.
     */
    private void likedListData(final String thread_id) {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                                            Response<ResultModel<List<LikedListModel>>> likedListResponse = HttpRequestUtil.getLikedList(thread_id).execute();
                        if (likedListResponse.body() == null) throw new IOException("HTTP " + likedListResponse.code());
                        Message message = handler.obtainMessage();
                        // Errcode "0" marks success and sends the whole Response as what 80, which
                        // handleMessage unpacks; any other errcode is sent as what 81.
                        if (likedListResponse.body().getErrcode().equals("0")) {
                            message.what = 80;
                            message.obj = likedListResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 81;
                            message.obj = likedListResponse;
                            message.sendToTarget();
                        }
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(82);
                                        }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar's navigation listener also points here; a view with no id finishes the
        // activity, and other ids are ignored.
        switch (v.getId()){
            case View.NO_ID:
                finish();
                break;
        }
    }
}
