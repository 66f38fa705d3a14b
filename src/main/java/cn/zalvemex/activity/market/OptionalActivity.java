/*
 * Lets the user move futures items between two grids: the chosen list and the futures not yet
 * chosen. Each move is sent to the server and shown as a flying copy of the tapped cell. onCreate
 * loads the chosen list on a pool thread, and the Handler fills the delete grid and records the
 * chosen codes. Only then does it request the futures list, which futuresTypeView filters against
 * those codes before filling the add grid. A tap snapshots the cell, appends the item hidden to
 * the other grid's adapter and fires the add or delete request; after 50 ms MoveAnim runs, and its
 * end callback reveals the new cell and removes the item from its old grid.
 */
package cn.zalvemex.activity.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.adapter.OptionalAddAdapter;
import cn.zalvemex.adapter.OptionalDeleteAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ForumModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.widget.OptionalAddGridView;
import cn.zalvemex.widget.OptionalDeleteGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OptionalActivity extends BaseExitAnimActivity {
    private TextView mTitle;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private OptionalDeleteAdapter deleteAdapter;
    private OptionalAddAdapter addAdapter;
    private OptionalDeleteGridView optionalDeleteGridView;
    private OptionalAddGridView optionalAddGridView;
    /**
     * Futures list from case 31. futuresTypeView removes chosen codes from it in place, and
     * onItemClick reads the tapped item from it by grid position.
     */
    private List<ForumModel> addList = new ArrayList<>();
    /**
     * Chosen list from case 33, backing the delete grid; onItemClick also reads tapped items from
     * it by position.
     */
    private List<ForumModel> optionList = new ArrayList<>();
    /**
     * The activity itself, used for network checks, adapters and toasts from inside callbacks.
     */
    private Context context;
    /**
     * Codes of the chosen items, added in case 33 and checked in futuresTypeView so a chosen
     * future is not offered again in the add grid.
     */
    private ArrayList arrayList = new ArrayList();
    /**
     * Set true when a flying copy starts and false when it lands; onItemClick ignores taps while
     * it is true.
     */
    private Boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional);
        context = this;
        findView();
        // Only the chosen list is requested here; the futures list follows from case 33, so the
        // codes to filter out are known first.
        getOptionalListData();
    }

    /**
     * 初始化视图
     */
    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        optionalDeleteGridView = (OptionalDeleteGridView) findViewById(R.id.optional_delete_gv);
        optionalAddGridView = (OptionalAddGridView) findViewById(R.id.optional_add_gv);
        // Both grids share one click handler, onItemClick, which tells them apart by parent id.
        optionalDeleteGridView.setOnItemClickListener(this);
        optionalAddGridView.setOnItemClickListener(this);
        mToolbar.setTitle("");
        mTitle.setText(R.string.optional);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // Navigation clicks reach onClick.
        mToolbar.setNavigationOnClickListener(this);
    }

    /**
     * 期货品种
     * @param list
     */
    private void futuresTypeView(List<ForumModel> list){
        // Removes in place from the list passed in, which is addList in both callers; i-- keeps
        // the index on the element that slid into the removed slot. Example: codes [A, B, C] with
        // A and B chosen: A goes at i=0 and i returns to 0, then B goes and i returns to 0, then C
        // stays.
        for (int i= 0;i<list.size();i++){
            if (arrayList.contains(list.get(i).getCode())){
                list.remove(i);
                i--;
            }
        }
        addAdapter =new OptionalAddAdapter(this, list);
        optionalAddGridView.setAdapter(addAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // One fixed tab; selecting it only refreshes the add grid.
        mTabLayout.addTab(mTabLayout.newTab().setText("长江联合"));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                addAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 获取自选列表
     */
    private void getOptionalListData(){
        if (NetworkUtil.isNetWork(context)){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks, so it runs on the pool thread; a missing body is
                        // turned into an IOException so it takes the same 34 path as a network
                        // error.
                        Response<ResultModel<List<ForumModel>>> modelResponse = HttpRequestUtil.optionalList().execute();
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        // Only errcode "0" posts message 33, and the futures list is requested
                        // only from there, so any other code leaves both grids empty. A failed
                        // request posts 34, which says so.
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 33;
                            message.obj = modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(34);
                    }
                }
            });
        }
    }

    /**
     * 新增自选
     */
    private void addOptionalData(String code){
        if (NetworkUtil.isNetWork(context)){
            // enqueue runs the call asynchronously and Retrofit delivers the callbacks on the main
            // thread, so the Toast can be shown directly.
            HttpRequestUtil.addOption(code).enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    // A body-less response goes through onFailure; a response with a body is not
                    // inspected further.
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    // The grids have already moved the item, so the user is told it was not saved.
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 删除自选
     * @param code
     */
    private void deleteOptionData(String code){
        if (NetworkUtil.isNetWork(context)){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking call on the pool thread; the body is not read, and only its
                        // absence turns into message 34.
                        Response<ResultModel> response = HttpRequestUtil.deleteOption(code).execute();
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(34);
                    }
                }
            });
        }
    }


    /**
     * 期货品种
     */
    private void getFuturesType(){
        if (NetworkUtil.isNetWork(context)){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both a non-zero errcode and an IOException post 32, so the add grid is
                        // still set up when this request does not succeed.
                        Response<ResultModel<List<ForumModel>>> modelResponse = HttpRequestUtil.getFuturesType().execute();
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 31;
                            message.obj =modelResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 32;
                            message.obj =modelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(32);
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread with the activity, so the pool threads post 31 to 34 here and
     * the adapters are touched only on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //期货品种
                case 31:
                    Response<ResultModel<List<ForumModel>>> model = (Response<ResultModel<List<ForumModel>>>) msg.obj;
                    // Replaces the empty addList; futuresTypeView then strips the chosen codes out
                    // of this same list.
                    addList = model.body().getData();
                    futuresTypeView(addList);
                    break;
                case 32://期货品种失败
                    // The add grid is set up empty, so a tap in the chosen grid still has a grid
                    // to move its item to.
                    futuresTypeView(addList);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 34://获取或删除自选失败
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 33://获取自选
                    Response<ResultModel<List<ForumModel>>> modelList = (Response<ResultModel<List<ForumModel>>>) msg.obj;
                    optionList = modelList.body().getData();
                    // The chosen codes are collected before getFuturesType, whose result is
                    // filtered against them.
                    for (int i = 0; i < optionList.size(); i++) {
                        arrayList.add(optionList.get(i).getCode());
                    }
                    // The delete grid is filled first; getFuturesType then loads the other grid.
                    deleteAdapter = new OptionalDeleteAdapter(context, optionList);
                    optionalDeleteGridView.setAdapter(deleteAdapter);
                    getFuturesType();
                    break;
            }
        }
    };

    /**
     * 移动动画
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (isMove){
            return;
        }
        switch (parent.getId()) {
            case R.id.optional_add_gv: //添加GridView
                // getView returns a bitmap copy of the tapped cell; that copy, not the cell, is
                // what flies.
                final ImageView imageView = getView(view);
                if (imageView != null) {
                    final TextView newTextView = (TextView) view.findViewById(R.id.optional_item_tv);
                    final int[] startLocation = new int[2];
                    // The start point is the cell text's window position, read now before either
                    // adapter changes.
                    newTextView.getLocationInWindow(startLocation);
                    final String nameStr = addList.get(position).getName();
                    final String codeStr = addList.get(position).getCode();
                    // The request goes out at once; the grids change without waiting for its
                    // result.
                    addOptionalData(codeStr);
                    // deleteAdapter is rebuilt on optionList, its visible flag cleared, then the
                    // tapped item appended, so a last cell exists to read the end position from;
                    // onAnimationEnd sets the flag again and refreshes the grid.
                    deleteAdapter = new OptionalDeleteAdapter(context, optionList);
                    optionalDeleteGridView.setAdapter(deleteAdapter);
                    deleteAdapter.setVisible(false);   //设置不可见
                    deleteAdapter.addItem(addList.get(position)); //把点击的item添加到自选GridView的最后一位

                    // The 50 ms delay lets the grid lay out the new last cell before its window
                    // location is read; if that cell is still missing, the copy flies to the grid
                    // itself, so the move still completes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                View endView = optionalDeleteGridView.getChildAt(optionalDeleteGridView.getLastVisiblePosition());
                                (endView != null ? endView : optionalDeleteGridView).getLocationInWindow(endLocation);
                                MoveAnim(imageView, startLocation, endLocation, nameStr, optionalAddGridView);
                                // Marks the tapped position in the add adapter; onAnimationEnd
                                // calls addAdapter.remove() once the copy lands.
                                addAdapter.setRemove(position);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
                break;
            case R.id.optional_delete_gv:
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    final TextView itemOptionalTextView = (TextView) view.findViewById(R.id.optional_item_tv);
                    final int[] startLocation = new int[2];
                    itemOptionalTextView.getLocationInWindow(startLocation);
                    final String nameStr = optionList.get(position).getName();
                    final String codeStr = optionList.get(position).getCode();
                    // Mirror of the add case: the delete request goes out, the item is appended
                    // hidden to the add adapter, and after 50 ms the copy flies to the add grid's
                    // last cell.
                    deleteOptionData(codeStr);
                    addAdapter.setVisible(false);
                    addAdapter.addItem(optionList.get(position));   //把点击的item添加到底部GridView的最后一位

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                View endView = optionalAddGridView.getChildAt(optionalAddGridView.getLastVisiblePosition());
                                (endView != null ? endView : optionalAddGridView).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, nameStr, optionalDeleteGridView);
                                // deleteAdapter.remove() in onAnimationEnd drops this position
                                // after the copy lands.
                                deleteAdapter.setRemove(position);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
                break;
        }
    }


    /**
     * Flies moveView from startLocation to endLocation on a full-window layer, then finishes the
     * move between adapters. adapterView is the grid the item leaves, and its type picks which
     * adapter is revealed and which loses its item; moveChannel is not read.
     */
    private void MoveAnim(View moveView, int[] startLocation,int[] endLocation, String moveChannel,final GridView adapterView) {
        int[] initLocation = new int[2];
        // The copy is not yet in any window here; this location becomes its margins in
        // getMoveView.
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // TranslateAnimation offsets are relative to where the copy is laid out, at margins
        // initLocation, so it moves from initLocation plus start to initLocation plus end.
        // Example: start (40, 600) and end (40, 200) make it rise 400 px over 300 ms.
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置

        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                isMove = true;
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                // The copy leaves the layer; the item's real cell is shown next by the target
                // adapter.
                moveViewGroup.removeView(mMoveView);
                // Leaving the delete grid means the item went to the add grid, so the add adapter
                // is revealed and the marked entry dropped from the delete adapter; otherwise the
                // reverse.
                if (adapterView instanceof OptionalDeleteGridView) {
                    addAdapter.setVisible(true);
                    addAdapter.notifyDataSetChanged();
                    deleteAdapter.remove();
                } else {
                    deleteAdapter.setVisible(true);
                    deleteAdapter.notifyDataSetChanged();
                    addAdapter.remove();
                }
                isMove = false;
            }
        });
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        // The layer goes on the decor view, above the activity's content.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        // The layer covers the whole window, so the copy can travel across both grids.
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 指定位置获取view
     * @param view
     * @param initLocation
     * @return
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // Margins place the copy; for example initLocation (0, 0) puts it at the layer's top-left
        // corner.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 点击获取Item生成对应的ImageView
     */
    private ImageView getView(View view) {
        // Any old cache is dropped first so the bitmap shows the cell as it is now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, because switching caching off on the next line releases
        // the cached bitmap.
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        // A new ImageView on every call, so callers never get null.
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * 返回监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // findView routes the toolbar navigation button here, and that button reports no id.
            case View.NO_ID:
                finish();
                break;
        }
    }
}
