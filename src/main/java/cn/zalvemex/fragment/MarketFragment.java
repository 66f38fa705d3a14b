/*
 * Shows the signed-in user's watch list of quotes and keeps it fresh with a timer whose period
 * comes from the user's profile. Network calls run on a shared thread pool and post numbered
 * Messages to the handler. The handler alone switches the data, no-data and not-logged-in layouts
 * and owns the Timer. The Timer starts only after a user-info success while the fragment is
 * resumed, and each tick asks for the list again. Entry points check the access token first and,
 * without one, show the login layout or do nothing.
 */
package cn.zalvemex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.market.OptionalActivity;
import cn.zalvemex.activity.market.VarietyInfoActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.MarketAdapter;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.GetOptionalList;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.widget.MyViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * 行情
 */

public class MarketFragment extends BaseFragment {

    /**
     * Static reference to the first instance that built its view; it is set only while null, so
     * later instances never replace it.
     */
    public static MarketFragment marketFragment=null;

    /**
     * Inflated once and kept across view recreation, so onCreateView reuses it rather than
     * inflating again.
     */
    private View mRootView;
    private MarketAdapter mAdapter;
    private TextView loginMark;
    private TextView home_title;
    private ImageView home_right;
    private LinearLayout dataLayout;
    private LinearLayout noDataLayout;
    private LinearLayout noLoginLayout;
    private RecyclerView mRecyclerView;
    /**
     * Replaced whole by each successful list reply (code 41), and the adapter is rebuilt from the
     * new list instead of being updated.
     */
    private List<GetOptionalList> list = new ArrayList<>();
    private Map<Integer,String> map;
    /**
     * Starts true so the first resume after creation fetches user info and can start polling.
     */
    private boolean isShowing=true;

    /**
     * Polling timer, non-null only from a user-info success while resumed until the next pause,
     * hide or replacement.
     */
    private Timer timer;



    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if(marketFragment==null){
            marketFragment=this;
        }

        map=new HashMap<Integer, String>();
        // Only the first call inflates and picks the first layout: with a token and a cached user
        // the list is fetched, with a token but no cached user a token-error toast and the login
        // layout show, and with no token the login layout shows. Later calls just detach and
        // return the cached view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_market, container, false);
            initView();

            if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {

                if (UserInforModel.getInstance() != null) {
                    getOptionalListData();
                } else {
                    Toast.makeText(getActivity(), R.string.token_error, Toast.LENGTH_SHORT).show();
                    dataLayout.setVisibility(View.GONE);
                    noLoginLayout.setVisibility(View.VISIBLE);
                }
            } else {
                dataLayout.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            }

        }

        // A view kept from an earlier call may still sit in its old container, and adding a child
        // that already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }

        return mRootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // isShowing is false only while the fragment is hidden, so a resume while hidden does not
        // restart polling.
        if(isShowing){
            if(Variable.ACCESS_TOKEN!=null&&!"".equals(Variable.ACCESS_TOKEN)){
                getUserInforData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.e("onPause--market","onPause--market--------");
        // Polling stops on pause. Only a later user-info success (88) while resumed creates a new
        // timer.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding stops polling. Showing again fetches the list at once and asks for user info,
        // whose success (88) starts a new timer if the fragment is still resumed.
        if(hidden){
            isShowing=false;
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }else{
            isShowing=true;
            if(Variable.ACCESS_TOKEN!=null&&!"".equals(Variable.ACCESS_TOKEN)){
                getOptionalListData();
                getUserInforData();
            }else{
                dataLayout.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Binds views once per inflation. The fragment is the click listener for the header's right
     * icon and the login text, and onClick tells them apart.
     */
    private void initView(){
        home_title = (TextView) mRootView.findViewById(R.id.home_title);
        home_right = (ImageView) mRootView.findViewById(R.id.home_right);
        home_title.setText("行情");
        home_right.setVisibility(View.VISIBLE);
        home_right.setImageResource(R.mipmap.icn_forum_addpost);
        home_right.setOnClickListener(this);
        loginMark = (TextView) mRootView.findViewById(R.id.market_login_tv);
        dataLayout = (LinearLayout) mRootView.findViewById(R.id.market_data_layout);
        noDataLayout = (LinearLayout) mRootView.findViewById(R.id.market_no_data_layout);
        noLoginLayout = (LinearLayout) mRootView.findViewById(R.id.market_no_login_layout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        loginMark.setOnClickListener(this);
    }

    /**
     * The item listener captures the list passed in, so a position indexes the same list the
     * adapter shows. A tap opens the detail screen only when there is network and does nothing
     * otherwise.
     */
    private void findView(final List<GetOptionalList> list) {
        mAdapter = new MarketAdapter(getActivity(), list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (NetworkUtil.isNetWork(getActivity())) {
                    Intent intent = new Intent(getActivity(), VarietyInfoActivity.class);
                    intent.putExtra("code", list.get(position).getCode());
                    intent.putExtra("name", list.get(position).getName());
                    intent.putExtra("current_price", list.get(position).getCurrent_price());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.market_login_tv:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("INTO_LOGIN_TAG", "MarketFragment");
                // Opens login for a result under request code 34 and passes this fragment's name
                // in the INTO_LOGIN_TAG extra.
                startActivityForResult(intent, 34);
                break;
            case R.id.home_right:
                // The watch-list editor needs both a token and a cached user. A token with no user
                // gives the token-error toast, and no token gives the not-logged-in toast.
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        Intent optionalIntent = new Intent(getActivity(), OptionalActivity.class);
                        startActivity(optionalIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and the
     * view changes below rely on that being the main thread. Codes: 99 is a timer tick, 41/42 are
     * list success/failure, 88/89 are user-info success/failure, and 43 is a failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 99:
                    getOptionalListData();
                    break;
                case 41:
                    Response<ResultModel<List<GetOptionalList>>> modelList = (Response<ResultModel<List<GetOptionalList>>>) msg.obj;
                    // body() is non-null here because the worker throws for a null body before it
                    // posts 41.
                    list = modelList.body().getData();
                    if (list.size() > 0) {

                        dataLayout.setVisibility(View.VISIBLE);
                        noLoginLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        findView(list);
                    } else {
                        dataLayout.setVisibility(View.GONE);
                        noLoginLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 42:
                    // An error reply counts as an empty list when a user is cached and shows the
                    // login layout when none is. With no token, nothing changes.
                    if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                        if(UserInforModel.getInstance()!=null){
                            dataLayout.setVisibility(View.GONE);
                            noLoginLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            dataLayout.setVisibility(View.GONE);
                            noLoginLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 88:
                    Response<ResultModel<UserInforModel>> model = (Response<ResultModel<UserInforModel>>) msg.obj;
                    // Caches the user before the refresh setting is read, so later
                    // UserInforModel.getInstance() checks in onClick and in code 42 see a
                    // logged-in user.
                    UserInforModel.setUser(model.body().getData());
                    String strRefresh_frequency = model.body().getData().getRefresh_frequency();
                    String refreshText = Utils.refresh(strRefresh_frequency);
                    // Period in milliseconds, chosen from the label Utils.refresh returns: for
                    // example "15秒" gives 15000 and "1分" gives 60000. Any other label leaves it at
                    // 0.
                    int time=0;
                    if (refreshText.equals("5秒")) {
                        time=5000;
                    } else if (refreshText.equals("10秒")) {
                        time=10000;
                    } else if (refreshText.equals("15秒")) {
                        time=15000;
                    } else if (refreshText.equals("30秒")) {
                        time=30000;
                    } else if (refreshText.equals("1分")) {
                        time=60000;
                    }

                    // A running timer is cancelled before it is replaced. A reply that arrives
                    // while paused starts none: onResume asks for the user again.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (!isResumed()) {
                        break;
                    }
                    timer=new Timer();
                    MyTimerTask timerTask=new MyTimerTask();

                    // First tick after 10 ms, so the list refreshes almost at once, then every
                    // time milliseconds after that.
                    timer.schedule(timerTask, 10,time);
                    break;
                case 89:
                    // An error reply for user info clears the cached user, so later list errors
                    // (42) and the header icon treat the user as logged out.
                    UserInforModel.setUser(null);

                    dataLayout.setVisibility(View.GONE);
                    noLoginLayout.setVisibility(View.VISIBLE);
                    break;
                case 43:
                    // A failed request (list or user info) leaves the views as they are.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it does no view work and only posts code 99 for the
     * handler to fetch on the main thread.
     */
    class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            handler.sendEmptyMessage(99);
        }
    }


    private void getOptionalListData() {
        // Checks the token again because timer ticks and onHiddenChanged call this directly. With
        // no network the fetch is skipped silently, and any running timer keeps ticking.
        if (!"".equals(Variable.ACCESS_TOKEN) && Variable.ACCESS_TOKEN != null) {
            if (NetworkUtil.isNetWork(getActivity())) {
                ThreadUtil.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Synchronous Retrofit call on a pool thread. Retrofit gives a null
                            // body for a non-2xx reply, and that is turned into an IOException so
                            // it takes the same code 43 path as a transport failure.
                            Response<ResultModel<List<GetOptionalList>>> modelResponse = HttpRequestUtil.getOptionalList().execute();
                            if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());

                            // obtainMessage takes a pooled Message already aimed at the handler,
                            // which is why sendToTarget needs no handler argument.
                            Message message=handler.obtainMessage();

                            // Only errcode "0" counts as success; anything else goes to 42. A
                            // failed request goes to 43, which leaves the views as they are.
                            if (modelResponse.body().getErrcode().equals("0")) {
                                message.what=41;
                                message.obj=modelResponse;
                                message.sendToTarget();
                            }else{
                                message.what=42;
                                message.obj=modelResponse;
                                message.sendToTarget();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(43);
                        }
                    }
                });
            }
        }
    }


    /**
     * Unlike the list fetch, this method does not check the token, so its callers do. Success (88)
     * sets up the timer and an error reply (89) logs the user out locally.
     */
    private void getUserInforData() {
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());

                        // A fresh Message sent through the handler explicitly, which has the same
                        // effect as the pooled path in the list fetch.
                        Message message=new Message();

                        if (userInforModel.body().getErrcode().equals("0")) {
                            message.what=88;
                            message.obj=userInforModel;
                            handler.sendMessage(message);
                        }else{
                            message.what=89;
                            message.obj=userInforModel;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(43);
                    }

                }
            });
        }

    }

}
