package cn.zalvemex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.activity.home.CalendarActivity;
import cn.zalvemex.activity.home.NewsActivity;
import cn.zalvemex.activity.home.PromotionActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.OpenAccountActivity;
import cn.zalvemex.activity.setting.SettingActivity;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.fragment.message.SystemMessageFragment;
import cn.zalvemex.model.AdvertListModel;
import cn.zalvemex.model.HomeInforListModel;
import cn.zalvemex.model.NoticeDetailsModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class HomeFragment extends BaseFragment {

    private ViewPager homeViewPager;
    private LinearLayout cirLayout;
    private ImageView[] mImageViews;
    private View view;

    private ListView homeListView;
    private SwipeRefreshLayout homeRefresh;
    private ImageView floating_action_button;
    private int pageNum = 1;
    private boolean isOK = true;
    private Map<String, String> map = new HashMap<>();
    private Map<String, Object> adMap = new HashMap<>();
    private List<AdvertListModel> adList = new ArrayList<>();
    private List<HomeInforListModel> homeInforList = new ArrayList<>();
    private HomeListAdapter homeListAdapter;
    private AdvHandler viewHandler = new AdvHandler(new WeakReference<>(this));
    private List<ImageView> imageList = new ArrayList<>();
    private CircleImageView mHead;
    private TextView home_msg;
    private TextView home_title;
    private ImageView home_right;
    private LinearLayout right_layout, notice_layout;
    private TextView notice_number;
    private String pages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        pageNum = 1;
        // User info and the notice badge need a login token; the news list and banners load either
        // way.
        if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
            initData();
            getNoticeNumber();
        }
        getHomeListData(pageNum);
        getAdvertData();
        return view;
    }

    private void initView() {
        right_layout = (LinearLayout) view.findViewById(R.id.right_layout);
        right_layout.setOnClickListener(this);
        mHead = (CircleImageView) view.findViewById(R.id.home_head);
        home_msg = (TextView) view.findViewById(R.id.home_msg);
        home_title = (TextView) view.findViewById(R.id.home_title);//首页标题
        home_right = (ImageView) view.findViewById(R.id.home_right);
        notice_number = (TextView) view.findViewById(R.id.notice_number);
        notice_layout = (LinearLayout) view.findViewById(R.id.notice_layout);
        mHead.setVisibility(View.VISIBLE);
        home_msg.setVisibility(View.VISIBLE);
        home_right.setVisibility(View.VISIBLE);
        home_title.setText("掌上财经Pro");
        home_right.setImageResource(R.mipmap.icn_home_message);
        if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
            if (UserInforModel.getInstance() != null) {
                Utils.getGlide(getActivity(), UserInforModel.getInstance().getAvatar(), mHead, R.mipmap.icn_head_mine, R.mipmap.icn_head_mine);
            } else {
                mHead.setImageResource(R.mipmap.icn_head_mine);
            }
        } else {
            mHead.setImageResource(R.mipmap.icn_head_mine);
        }
        mHead.setOnClickListener(this);
        floating_action_button = (ImageView) view.findViewById(R.id.floating_action_button);
        floating_action_button.setOnClickListener(this);
        homeListView = (ListView) view.findViewById(R.id.recycler_view);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_top, null);
        headerView.findViewById(R.id.item1).setOnClickListener(this);
        headerView.findViewById(R.id.item2).setOnClickListener(this);
        headerView.findViewById(R.id.item3).setOnClickListener(this);
        headerView.findViewById(R.id.item4).setOnClickListener(this);
        headerView.findViewById(R.id.item5).setOnClickListener(this);
        headerView.findViewById(R.id.item6).setOnClickListener(this);
        headerView.findViewById(R.id.item7).setOnClickListener(this);
        headerView.findViewById(R.id.item8).setOnClickListener(this);
        homeViewPager = (ViewPager) headerView.findViewById(R.id.home_viewpager);
        cirLayout = (LinearLayout) headerView.findViewById(R.id.view_circle_layout);
        homeViewPager.addOnPageChangeListener(this);
        homeViewPager.setOnClickListener(this);
        // Added before any adapter is set; on older Android releases, ListView rejects header
        // views added after setAdapter.
        homeListView.addHeaderView(headerView);
        homeListView.setOnScrollListener(this);
        homeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.home_refresh);
        homeRefresh.setOnRefreshListener(this);
        homeRefresh.setColorSchemeResources(R.color.news_red);
        homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("NEWS_ARTICLE_INTO_ID", homeInforList.get(position - 1).getArticle_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The back-to-top button appears only after the list has scrolled more than one screen
        // height.
        if (Utils.getScrollY(homeListView) > Utils.getScreenHeight(getActivity())) {
            floating_action_button.setVisibility(View.VISIBLE);
        } else {
            floating_action_button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pages != null) {
        }
        // Loads the next page when the last row is visible. getCount() includes the header, so
        // count - 1 is the last news row. isOK blocks a second request while one is in flight.
        if (isOK && homeListView.getLastVisiblePosition() == homeListView.getCount() - 1) {
            DialogUtils.createProgressDialog(getActivity());
            pageNum++;
            // isOK returns to true after an in-range page arrives, a request fails or
            // getHomeListData runs. After a page beyond the page count, or after a server error,
            // scrolling requests nothing more until a refresh.
            isOK = false;
            map.put("page", String.valueOf(pageNum));
            if (NetworkUtil.isNetWork(getActivity())) {
                ThreadUtil.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Response<ResultModel<List<HomeInforListModel>>> homeResultModelResponse;
                        try {
                            homeResultModelResponse = HttpRequestUtil.getHomeInforList(map).execute();
                            if (homeResultModelResponse.body() == null) throw new IOException("HTTP " + homeResultModelResponse.code());
                            Message message = handler.obtainMessage();
                            if (homeResultModelResponse.body() != null) {
                                if (homeResultModelResponse.body().getErrcode().equals("0")) {
                                    pages = homeResultModelResponse.headers().get("X-Pagination-Page-Count");
                                    // pages comes from the X-Pagination-Page-Count header. For
                                    // example, with pages "3", a request for page 4 lands in the
                                    // else branch and shows the end-of-list toast instead of
                                    // appending.
                                    if (pageNum <= (Integer.valueOf(pages))) {
                                        // Case 99 appends to the same list the adapter already
                                        // holds, on the main thread, so its notifyDataSetChanged
                                        // is enough to show the new rows.
                                        message.what = 99;
                                        message.obj = homeResultModelResponse;
                                        message.sendToTarget();
                                        isOK = true;
                                    } else {
                                        message.what = 77;
                                        message.sendToTarget();
                                    }
                                } else {
                                    message.what = 88;
                                    message.obj = homeResultModelResponse;
                                    message.sendToTarget();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            pageNum--;
                            isOK = true;
                            handler.sendEmptyMessage(89);
                        }
                    }
                });
            } else {
                DialogUtils.closeProgressDialog();
                homeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Returns the existing dot array while it still has one dot per image in imageList; otherwise
     * allocates one of that size.
     */
    private ImageView[] getDotViews() {
        return mImageViews != null && mImageViews.length == imageList.size() ? mImageViews : new ImageView[imageList.size()];
    }

    private void viewPager(List<ImageView> list) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Twelve pixels of right margin separate the dots.
        params.setMargins(0, 0, 12, 0);
        // With no banner images, no dots, adapter or rotation timer are set up.
        if (list.size() > 0) {
            mImageViews = getDotViews();
            cirLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                mImageViews[i] = new ImageView(getActivity());
                mImageViews[i].setImageResource(R.drawable.cir_selector);
                mImageViews[i].setLayoutParams(params);
                mImageViews[i].setEnabled(true);
                cirLayout.addView(mImageViews[i]);
            }
            AdvAdapter adapter = new AdvAdapter(getContext(), list, adList);
            homeViewPager.setAdapter(adapter);
            homeViewPager.setCurrentItem(0);
            // A disabled dot marks the current page through cir_selector; every other dot stays
            // enabled.
            mImageViews[0].setEnabled(false);
            // Starts the first auto-advance MSG_DELAY ms (5000) after the banner is shown.
            viewHandler.sendEmptyMessageDelayed(AdvHandler.MSG_UPDATE_IMAGE, AdvHandler.MSG_DELAY);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Being logged in requires both a non-empty token and a loaded UserInforModel; otherwise
        // the default avatar is shown.
        if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
            if (UserInforModel.getInstance() != null) {
                initData();
                getNoticeNumber();
            } else {
                mHead.setImageResource(R.mipmap.icn_head_mine);
            }
        } else {
            mHead.setImageResource(R.mipmap.icn_head_mine);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                if (UserInforModel.getInstance() != null) {
                    initData();
                } else {
                    mHead.setImageResource(R.mipmap.icn_head_mine);
                }
            } else {
                mHead.setImageResource(R.mipmap.icn_head_mine);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_action_button:
                homeListView.setSelection(0);//设置首行显示
                homeListView.smoothScrollToPosition(0);// 平滑滚动到首行
                homeListView.setSelectionAfterHeaderView();
                floating_action_button.setVisibility(View.GONE);
                break;
            case R.id.item1:
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        MainActivity.instance.setTabSelection(2);
                    } else {
                        Toast.makeText(getActivity(), R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.not_login, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.item2:
                MainActivity.instance.setTabSelection(1);
                break;
            case R.id.item3:
                Intent intent = new Intent(getActivity(), PromotionActivity.class);
                startActivity(intent);
                break;
            case R.id.item4:
                Intent openAccountIntent = new Intent(getActivity(), OpenAccountActivity.class);
                startActivity(openAccountIntent);
                break;
            case R.id.item5:
                UdeskSDKManager.getInstance().toLanuchChatAcitvity(getActivity(), "", "");
                break;
            case R.id.item6:
                Intent calendarIntent = new Intent(getActivity(), CalendarActivity.class);
                startActivity(calendarIntent);
                break;
            case R.id.item7:
                Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
                startActivity(newsIntent);
                break;
            case R.id.item8:
                if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                    if (UserInforModel.getInstance() != null) {
                        Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(settingIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.not_login, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.home_head:
                if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                    if (UserInforModel.getInstance() != null) {
                        Intent mineIntent = new Intent(getActivity(), MineActivity.class);
                        startActivity(mineIntent);
                    } else {
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        loginIntent.putExtra("INTO_LOGIN_TAG", "MainActivity");
                        // Request code 35 identifies the login return, and INTO_LOGIN_TAG tells
                        // LoginActivity where it was opened from.
                        startActivityForResult(loginIntent, 35);
                    }
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.putExtra("INTO_LOGIN_TAG", "MainActivity");
                    startActivityForResult(loginIntent, 35);
                }
                break;
            case R.id.right_layout:
                Intent messageIntent = new Intent(getActivity(), SystemMessageFragment.class);
                startActivity(messageIntent);
                break;

        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh starts paging from page 1 again and reloads the banners.
        pageNum = 1;
        getHomeListData(pageNum);
        getAdvertData();
    }

    @Override
    public void onPageSelected(int position) {
        // Forwarded through the handler so index and dot updates happen in the same place as the
        // rotation logic.
        viewHandler.sendMessage(Message.obtain(viewHandler, AdvHandler.MSG_PAGE_CHANGED, position, 0));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                viewHandler.sendEmptyMessage(AdvHandler.MSG_KEEP_SILENT);
                break;

            // Each time the pager settles, a new advance is posted; this restarts rotation after
            // drags and after automatic moves.
            case ViewPager.SCROLL_STATE_IDLE:
                viewHandler.sendEmptyMessageDelayed(AdvHandler.MSG_UPDATE_IMAGE, AdvHandler.MSG_DELAY);
                break;
        }
    }

    private void initData() {
        if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
            if (NetworkUtil.isNetWork(getActivity())) {
                ThreadUtil.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Response<ResultModel<UserInforModel>> userInforModel;
                        try {
                            userInforModel = HttpRequestUtil.getUserInfor().execute();
                            if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                            Message message = new Message();
                            if (userInforModel.body().getErrcode().equals("0")) {
                                message.what = 11;
                                message.obj = userInforModel;
                                handler.sendMessage(message);
                            } else {
                                message.what = 3;
                                message.obj = userInforModel;
                                handler.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            mHead.setImageResource(R.mipmap.icn_head_mine);
        }
    }

    private void getHomeListData(int num) {//首页内容
        // Always asks for page 1 and re-enables paging. Because the shared map is reset here,
        // later scroll loads count up from this first page.
        map.put("page", "1");
        isOK = true;
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Response<ResultModel<List<HomeInforListModel>>> homeResultModelResponse;
                    try {
                        homeResultModelResponse = HttpRequestUtil.getHomeInforList(map).execute();
                        if (homeResultModelResponse.body() == null) throw new IOException("HTTP " + homeResultModelResponse.code());
                        Message message = handler.obtainMessage();
                        if (homeResultModelResponse.body() != null) {
                            if (homeResultModelResponse.body().getErrcode().equals("0")) {
                                pages = homeResultModelResponse.headers().get("X-Pagination-Page-Count");
                                // Replaces the list object instead of filling it. The existing
                                // adapter still points at the old list, which is why case 60
                                // builds a new adapter.
                                homeInforList = homeResultModelResponse.body().getData();
                                message.what = 60;
                                message.obj = homeResultModelResponse;
                                message.sendToTarget();
                            } else {
                                message.what = 88;
                                message.obj = homeResultModelResponse;
                                message.sendToTarget();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(89);
                    }
                }
            });
        } else {
            DialogUtils.closeProgressDialog();
            homeRefresh.setRefreshing(false);
        }
    }

    private void getNoticeNumber() {
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Response<ResultModel<NoticeDetailsModel>> resultModelResponse;
                    try {
                        resultModelResponse = HttpRequestUtil.noticeNumber().execute();
                        Message message = handler.obtainMessage();
                        if (resultModelResponse.body() != null) {
                            if (resultModelResponse.body().getErrcode().equals("0")) {
                                message.what = 72;
                                message.obj = resultModelResponse;
                                message.sendToTarget();
                            } else {
                                message.what = 73;
                                message.sendToTarget();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            notice_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. Worker threads from ThreadUtil.threadPool post their results here,
     * so all view updates happen on the UI thread. Codes: 11/3 are user info success/error, 60 is
     * the first list page, 99 is an appended page, 77 is a page past the last one, 88 is a list
     * error, 89 is a failed list request, 65/66 are banner success/error, and 72/73 are notice
     * count success/error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;
            switch (msg.what) {
                case 11:
                    Response<ResultModel<UserInforModel>> userInmodelResponse = (Response<ResultModel<UserInforModel>>) msg.obj;
                    UserInforModel userModel = userInmodelResponse.body().getData();
                    UserInforModel.setUser(userModel);
                    if (userInmodelResponse.body().getData().getAvatar() != null && !"".equals(userInmodelResponse.body().getData().getAvatar())) {
                        Utils.getGlide(getActivity(), userInmodelResponse.body().getData().getAvatar(), mHead, R.mipmap.icn_head_mine, R.mipmap.icn_head_mine);
                    } else {
                        mHead.setImageResource(R.mipmap.icn_head_mine);
                    }
                    break;
                case 3:
                    // A non-zero errcode clears the cached user, so later login checks treat the
                    // user as logged out.
                    Response<ResultModel<UserInforModel>> errorResponse = (Response<ResultModel<UserInforModel>>) msg.obj;
                    Toast.makeText(getActivity(), Utils.responseErrorCode(errorResponse.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    UserInforModel.setUser(null);
                    mHead.setImageResource(R.mipmap.icn_head_mine);
                    break;
                case 66:
                    homeRefresh.setRefreshing(false);
                    break;
                case 60:
                    DialogUtils.closeProgressDialog();
                    // A null first page leaves the current adapter and rows as they were; only the
                    // refresh spinner and dialog are cleared. An empty one empties the list.
                    if (homeInforList != null) {
                        homeListAdapter = new HomeListAdapter(getActivity(), homeInforList);//创建适配器
                        homeListView.setAdapter(homeListAdapter);//设置适配器
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                    }
                    homeRefresh.setRefreshing(false);
                    break;
                case 65:
                    imageList = new ArrayList<>();
                    // At most five banners are built. This matches AdvAdapter, which attaches
                    // click handlers only for positions 0 to 4.
                    if (adList.size() > 5) {
                        for (int c = 0; c < 5; c++) {
                            ImageView image = new ImageView(getContext());
                            if (adList.get(c).getImage() != null) {
                                Glide.with(getActivity()).load(adList.get(c).getImage()).transform(new GlideRoundTransform(getActivity(), 5)).placeholder(R.mipmap.place_normal).error(R.mipmap.place_normal).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(image);
                            } else {
                                // Ads without an image URL load a fixed fallback image so every
                                // page still shows something.
                                Glide.with(getActivity()).load(Constants.BASE_URL + "guide/LOAD54196.png").transform(new GlideRoundTransform(getActivity(), 5)).placeholder(R.mipmap.place_normal).error(R.mipmap.place_normal).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(image);
                            }
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageList.add(image);
                        }
                        viewPager(imageList);
                    } else {
                        for (int c = 0; c < adList.size(); c++) {
                            ImageView image = new ImageView(getContext());
                            if (adList.get(c).getImage() != null) {
                                Glide.with(getActivity()).load(adList.get(c).getImage()).transform(new GlideRoundTransform(getActivity(), 5)).placeholder(R.mipmap.place_normal).error(R.mipmap.place_normal).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(image);
                            } else {
                                Glide.with(getActivity()).load(Constants.BASE_URL + "guide/LOAD54196.png").transform(new GlideRoundTransform(getActivity(), 5)).placeholder(R.mipmap.place_normal).error(R.mipmap.place_normal).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(image);
                            }
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageList.add(image);
                        }
                        viewPager(imageList);
                    }
                    homeRefresh.setRefreshing(false);
                    break;
                case 99:
                    DialogUtils.closeProgressDialog();
                    homeInforList.addAll(((Response<ResultModel<List<HomeInforListModel>>>) msg.obj).body().getData());
                    if (homeListAdapter != null) {
                        homeListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 88:
                    DialogUtils.closeProgressDialog();
                    break;
                case 89:
                    DialogUtils.closeProgressDialog();
                    homeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case 77:
                    DialogUtils.closeProgressDialog();
                    Utils.getToast(getActivity(), Constants.TOAST_MSG, 1000);
                    break;
                case 72:
                    Response<ResultModel<NoticeDetailsModel>> response = (Response<ResultModel<NoticeDetailsModel>>) msg.obj;
                    String number = response.body().getData().getNumber();
                    // parseInt throws on a non-numeric count. Counts above 99 show "99+", and a
                    // count of zero or less hides the badge.
                    int count = Integer.parseInt(number);
                    if (count > 0) {
                        notice_layout.setVisibility(View.VISIBLE);
                        if (count > 99) {
                            notice_number.setText("99+");
                        } else {
                            notice_number.setText(number);
                        }
                    } else {
                        notice_layout.setVisibility(View.GONE);
                    }
                    break;
                case 73:
                    notice_layout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isOK = true;
            handler.removeCallbacks(resetRunnable);
        }
    };

    /**
     * Drives the banner auto-rotation and the page dots. It is static and holds the fragment only
     * through a WeakReference, so messages delayed by MSG_DELAY do not keep a destroyed fragment
     * alive; once the fragment is collected, messages are ignored.
     */
    private static class AdvHandler extends Handler {
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;
        protected static final long MSG_DELAY = 5000; // 轮播图片间隔ms

        private int currentItem = 0; // 当前图片的索引号
        private WeakReference<HomeFragment> weakReference;

        protected AdvHandler(WeakReference<HomeFragment> wk) {
            weakReference = wk;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment frag = weakReference.get();
            if (frag == null) {
                return;
            }
            // Every message first cancels any queued MSG_UPDATE_IMAGE, so at most one auto-advance
            // is ever pending. MSG_KEEP_SILENT has no case of its own; this removal is what pauses
            // rotation while the user drags. Because onPageSelected posts MSG_PAGE_CHANGED even
            // after an automatic advance, that message also cancels the advance just queued. The
            // next one comes from onPageScrollStateChanged when the pager returns to idle.
            if (frag.viewHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                frag.viewHandler.removeMessages(MSG_UPDATE_IMAGE);
            }
            // Wraps the index: once it reaches imageList.size(), it becomes -1 so the next
            // MSG_UPDATE_IMAGE increments it to 0. With 5 images, an index of 5 is reset here and
            // the following advance shows page 0.
            if (currentItem >= frag.imageList.size()) {
                currentItem = -1;
            }
            switch (msg.what) {
                case MSG_BREAK_SILENT:
                    frag.viewHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // Takes the index from the pager so automatic advancing resumes from the page
                    // the user swiped to, not from a stale count.
                    currentItem = msg.arg1;
                    setCurrentPosition(frag.mImageViews, currentItem);
                    break;
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    frag.homeViewPager.setCurrentItem(currentItem);
                    frag.viewHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
            }
        }

        private void setCurrentPosition(ImageView[] mImageViews, int index) {

            for (int i = 0; i < mImageViews.length; i++) {
                if (index == i) {
                    mImageViews[i].setEnabled(false);
                } else {
                    mImageViews[i].setEnabled(true);
                }
            }
        }
    }


    class HomeListAdapter extends BaseAdapter {

        private Context context;
        private List<HomeInforListModel> list;
        private LayoutInflater inflater;

        public HomeListAdapter(Context mContext, List<HomeInforListModel> data) {
            this.context = mContext;
            this.list = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_home_news, null);
                viewHolder.home_news_image = (ImageView) convertView.findViewById(R.id.home_news_image);
                viewHolder.home_news_title = (TextView) convertView.findViewById(R.id.home_news_title);
                viewHolder.home_news_describe = (TextView) convertView.findViewById(R.id.home_news_describe);
                viewHolder.home_news_type = (TextView) convertView.findViewById(R.id.home_news_type);
                viewHolder.item_line_last = convertView.findViewById(R.id.item_line_last);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.home_news_title.setText(list.get(position).getTitle());
            viewHolder.home_news_describe.setText(list.get(position).getIntroduce());
            Utils.getGlide(context, list.get(position).getImage(), viewHolder.home_news_image, R.mipmap.place_head, R.mipmap.place_head);
            // The type label is styled only when a type is present. Its color string goes through
            // Color.parseColor, which throws on an unrecognized value.
            viewHolder.home_news_type.setVisibility(list.get(position).getType() != null && !"".equals(list.get(position).getType()) ? View.VISIBLE : View.GONE);
            if (list.get(position).getType() != null && !"".equals(list.get(position).getType())) {
                viewHolder.home_news_type.setText(list.get(position).getType());
                if (list.get(position).getColor() != null && !"".equals(list.get(position).getColor())) {
                    viewHolder.home_news_type.setTextColor(Color.parseColor(list.get(position).getColor()));
                    // The background is set again before the cast, so getBackground returns the
                    // shape from news_label1. The cast only works while that resource is a
                    // gradient shape.
                    viewHolder.home_news_type.setBackgroundResource(R.drawable.news_label1);
                    GradientDrawable bgShape = (GradientDrawable) viewHolder.home_news_type.getBackground();
                    // The border is 1 dp in the label's text color, with corners of 2 dp.
                    bgShape.setStroke(Utils.dip2px(context, 1.0F), Color.parseColor(list.get(position).getColor()));
                    bgShape.setCornerRadius(Utils.dip2px(context, 2.0F));
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView home_news_image;
            TextView home_news_title;
            TextView home_news_describe;
            TextView home_news_type;
            View item_line_last;
        }

    }


    class AdvAdapter extends PagerAdapter {

        private List<ImageView> imageList = new ArrayList<>();
        private List<AdvertListModel> advertModels;
        private Context context;

        public AdvAdapter(Context context, List<ImageView> imageList, List<AdvertListModel> advertModels) {
            this.imageList = imageList;
            this.advertModels = advertModels;
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches only the view; the ImageView is kept in imageList so it can be reattached
            // if the page comes back.
            container.removeView(imageList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the prebuilt ImageView for this page and returns it as the page key, which is why
         * isViewFromObject compares identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(imageList.get(position), layoutParams);
            // Each banner opens ContentActivity with the advert id at the same index; positions
            // above 4 get no click handler.
            switch (position) {
                case 0:
                    imageList.get(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("EVENT_ADVERT_INTO_ID", advertModels.get(0).getAdvert_id());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    imageList.get(1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("EVENT_ADVERT_INTO_ID", advertModels.get(1).getAdvert_id());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    imageList.get(2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("EVENT_ADVERT_INTO_ID", advertModels.get(2).getAdvert_id());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    imageList.get(3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("EVENT_ADVERT_INTO_ID", advertModels.get(3).getAdvert_id());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    imageList.get(4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("EVENT_ADVERT_INTO_ID", advertModels.get(4).getAdvert_id());
                            context.startActivity(intent);
                        }
                    });
                    break;

            }

            return imageList.get(position);
        }
    }

    private void getAdvertData() {
        adMap.put("type", "event");
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Response<ResultModel<List<AdvertListModel>>> advertResponse;
                    try {
                        advertResponse = HttpRequestUtil.getAdvertList(adMap).execute();
                        if (advertResponse.body() == null) throw new IOException("HTTP " + advertResponse.code());
                        Message message = handler.obtainMessage();
                        if (advertResponse.body().getErrcode().equals("0")) {
                            // adList is swapped for the new data, and case 65 builds the banner
                            // views into a new imageList; the pager keeps the old lists until then.
                            adList = advertResponse.body().getData();
                            message.what = 65;
                            message.obj = advertResponse;
                            message.sendToTarget();
                        } else {
                            message.what = 66;
                            message.obj = advertResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(66);
                    }
                }
            });
        }
    }


    /**
     * Rounds the corners of banner images. The output has the same size as the source, and the
     * corners stay transparent in an ARGB_8888 bitmap.
     */
    public class GlideRoundTransform extends BitmapTransformation {

        private float radius = 0f;

        public GlideRoundTransform(Context context) {
            this(context, 4);
        }

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // The radius is converted from dp to px using the system display density. For example,
            // at density 3.0, a radius of 5 dp becomes 15 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Reuses a pooled bitmap of matching size when one is available, and allocates a new
            // bitmap only if the pool returns none.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader paints the source at the origin, so the rounded rectangle covers
            // the image exactly.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key. Including the rounded radius keeps results for
            // different radii from sharing a cache entry.
            return getClass().getName() + Math.round(radius);
        }
    }

}
