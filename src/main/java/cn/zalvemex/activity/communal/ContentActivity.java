/*
 * Shows a news article, event, live entry or pushed advert in a WebView, picked by which intent id
 * is set, and lets the user share it or toggle a news favourite. onCreate reads the ids, and a
 * getXxxDetailsData call runs the HTTP request on ThreadUtil's pool and posts the response to
 * handler as message 65 or 67. The handler stores it in advertDetailsModel or newsDetailsModel and
 * loads its related link or url into the WebView. Those stored responses are shared state that
 * shareTitle and shareURL read later when a share button is pressed. The favourite flow chains
 * messages 51, then a refetch, then 55 to refresh the star icon, and every failed request posts
 * 68.
 */
package cn.zalvemex.activity.communal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.AdvertDetailsModel;
import cn.zalvemex.model.NewsDetailsModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Variable;
import cn.zalvemex.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * 详情界面
 */
public class ContentActivity extends BaseExitAnimActivity {
    /**
     * Set to this activity in onCreate and used for toasts and network checks inside the handler,
     * worker runnables and SDK callbacks.
     */
    private Context context;
    /**
     * One of four intent extras; onCreate uses the first non-empty one in the order article,
     * event, live, and otherwise falls back to this one.
     */
    private String advert_id;
    private WebView pushMessage_details_webView;
    /**
     * Last advert details response with errcode "0", set only by message 65; it stays null if the
     * request fails or returns another errcode.
     */
    private Response<ResultModel<AdvertDetailsModel>> advertDetailsModel;
    private TextView mTitle;
    private PopupWindow mPopupWindow;
    private IWXAPI wxApi;
    private IWeiboShareAPI weibo;
    /**
     * Holds the result of the most recent isWXInstalled check.
     */
    private boolean isWXInstalled;
    private String article_id;
    /**
     * Set by message 67 and replaced by message 55 after each favourite toggle, so it reflects the
     * latest known collected state.
     */
    private Response<ResultModel<NewsDetailsModel>> newsDetailsModel;
    private LinearLayout back_layout;
    private ImageView btn_left;
    private ImageView btn_right;
    private ImageView btn_right1;
    private LinearLayout mRootView;
    private String event_id;
    private String strGoogle = "http://docs.google.com/gview?embedded=true&url=";
    private String livingId;
    /**
     * Built with the no-argument constructor while the activity is constructed, so handleMessage
     * runs on the main thread; pool workers reach the views only by posting here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 65 advert details loaded, 67 news details loaded, 51 favourite
            // toggled, 55 refreshed news details, 52 favourite refused, 68 request failed.
            switch (msg.what) {
                //广告详情
                case 65:
                    // The cast matches what getAdvertDetailsData attaches to message 65.
                    advertDetailsModel = (Response<ResultModel<AdvertDetailsModel>>) msg.obj;
                    // A non-empty related link takes precedence over url; for example, related ""
                    // or null falls back to url.
                    if (advertDetailsModel.body().getData().getRelated() != null && !"".equals(advertDetailsModel.body().getData().getRelated())) {
                        addWebView(advertDetailsModel.body().getData().getRelated());
                    } else {
                        addWebView(advertDetailsModel.body().getData().getUrl());
                    }
                    break;
                //资讯
                case 67:
                    newsDetailsModel = (Response<ResultModel<NewsDetailsModel>>) msg.obj;
                    // The star button is made visible only here and in case 55, both news paths,
                    // so adverts never show it.
                    btn_right1.setVisibility(View.VISIBLE);
                    // A null collected flag leaves the icon as it is; true shows item_start, false
                    // shows icon_start.
                    if (newsDetailsModel.body().getData().getCollected() != null) {
                        if (newsDetailsModel.body().getData().getCollected()) {
                            btn_right1.setImageResource(R.mipmap.item_start);
                        } else {
                            btn_right1.setImageResource(R.mipmap.icon_start);
                        }
                    }
                    if (newsDetailsModel.body().getData().getRelated() != null && !"".equals(newsDetailsModel.body().getData().getRelated())) {
                        addWebView(newsDetailsModel.body().getData().getRelated());
                    } else {
                        addWebView(newsDetailsModel.body().getData().getUrl());
                    }
                    break;
                //收藏成功后重新获取资讯详情
                case 51:
                    // Instead of flipping the icon locally, the article details are fetched again
                    // so the icon follows the server's collected state; when offline nothing
                    // happens and no toast is shown.
                    if (NetworkUtil.isNetWork(context)) {
                        ThreadUtil.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<ResultModel<NewsDetailsModel>> newResultModelResponse = HttpRequestUtil.getNewsDetails(article_id).execute();
                                    // Retrofit gives a null body for an unsuccessful or empty
                                    // response, and turning that into IOException sends it down
                                    // the same message-68 path as a network failure.
                                    if (newResultModelResponse.body() == null) throw new IOException("HTTP " + newResultModelResponse.code());
                                    Message message = handler.obtainMessage();
                                    // Only errcode "0" posts 55; any other code ends here with
                                    // no message and no toast, and a failed request posts 68.
                                    if (newResultModelResponse.body().getErrcode().equals("0")) {
                                        message.what = 55;
                                        message.obj = newResultModelResponse;
                                        message.sendToTarget();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(68);
                                }
                            }
                        });
                    }
                    break;
                //收藏状态更新
                case 55:
                    // Uses the same icon logic as case 67 but does not reload the WebView, and it
                    // adds a toast chosen by the new state.
                    newsDetailsModel = (Response<ResultModel<NewsDetailsModel>>) msg.obj;
                    btn_right1.setVisibility(View.VISIBLE);

                    // With a null collected flag neither the icon nor a toast changes, so the user
                    // gets no confirmation.
                    if (newsDetailsModel.body().getData().getCollected() != null) {

                        if (newsDetailsModel.body().getData().getCollected()) {
                            btn_right1.setImageResource(R.mipmap.item_start);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            btn_right1.setImageResource(R.mipmap.icon_start);
                            Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                //收藏失败
                case 52:
                    // Case 52 carries the raw response from collected, and the server's errmsg is
                    // shown as is.
                    Response<ResultModel> modelResponse = (Response<ResultModel>) msg.obj;
                    Toast.makeText(context, modelResponse.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                //请求失败
                case 68:
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView looks up any view.
        setContentView(R.layout.activity_content);
        context = this;
        // The WeChat API is created and registered with the same app id before any share request
        // can use it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The Weibo API is registered once here; the share_sina branch reuses this instance.
        weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY", true);
        weibo.registerApp();
        advert_id = getIntent().getStringExtra("PUSH_ADVERT_INTO_ID");
        article_id = getIntent().getStringExtra("NEWS_ARTICLE_INTO_ID");
        event_id = getIntent().getStringExtra("EVENT_ADVERT_INTO_ID");
        livingId = getIntent().getStringExtra("LIVING_ADVERT_INTO_ID");
        // findView runs after the ids are read because it checks livingId to decide whether the
        // share button becomes visible.
        findView();
        // Precedence example: an intent carrying both an article id and an event id loads news.
        // The final branch runs even when no id is set and passes advert_id as it is.
        if (article_id != null && !"".equals(article_id)) {
            getNewsDetailsData(article_id);
            mTitle.setText("资讯");
        } else if (event_id != null && !"".equals(event_id)) {
            getAdvertDetailsData(event_id);
            mTitle.setText("活动");
        } else if (livingId != null && !"".equals(livingId)) {
            getAdvertDetailsData(livingId);
            mTitle.setText("广告");
        } else {
            getAdvertDetailsData(advert_id);
            mTitle.setText("推送广告");
        }
    }

    /**
     * Every click target, the popup's four share buttons included, routes to this activity's
     * onClick, and the share popup is built only once, here.
     */
    private void findView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_tv);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right1 = (ImageView) findViewById(R.id.btn_right1);
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        pushMessage_details_webView = (WebView) findViewById(R.id.pushMessage_details_webView);

        // The share button is made visible for every entry except live ones, which keep the
        // layout's own visibility.
        if (livingId == null || "".equals(livingId)) {
            btn_right.setVisibility(View.VISIBLE);
        }
        btn_right.setOnClickListener(this);
        btn_right1.setOnClickListener(this);

        //分享界面
        View view = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_sina).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        // The popup spans the full width and wraps its height; showAtLocation later anchors it to
        // the bottom of mRootView.
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // A transparent background is set together with outside-touchable so that a tap outside
        // the sheet dismisses it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popWindow_anim_style);

        // The dismiss listener undims the window however the popup closes, pairing with the 0.7
        // dimming applied when it opens.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失监听
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); //窗口消失时恢复ACTIVITY透明度为1
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each share button first dismisses the popup, then needs a network connection and an
        // installed client; when offline it does nothing and shows no message.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_right:
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else if (newsDetailsModel != null || advertDetailsModel != null) {
                    // The share targets read the loaded details, so the sheet opens only once
                    // they have arrived.
                    mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(0.7f);
                }
                break;
            case R.id.share_wechat:
                mPopupWindow.dismiss();
                if (NetworkUtil.isNetWork(context)) {
                    if (isWXInstalled(context, wxApi)) {
                        // The value 1 is passed straight into the request's scene field by
                        // getShareWX.
                        getShareWX(1);
                    }
                }
                break;
            case R.id.share_qq:
                mPopupWindow.dismiss();
                if (NetworkUtil.isNetWork(context)) {
                    if (isQQClientAvailable(context)) {
                        shareToQQzone();
                    } else {
                        Toast.makeText(context, "QQ客户端未安装", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.share_sina:
                mPopupWindow.dismiss();
                if (NetworkUtil.isNetWork(context)) {
                    if (isSinaClient(context)) {
                        // The Weibo message wraps a webpage object whose description and link come
                        // from shareTitle and shareURL, with a fresh GUID as its identity and the
                        // current millisecond time as the transaction.
                        WeiboMessage msg = new WeiboMessage();

                        WebpageObject webpageObject = new WebpageObject();
                        webpageObject.identify = Utility.generateGUID();
                        webpageObject.title = "掌上财经Pro";
                        webpageObject.description = shareTitle();
                        webpageObject.actionUrl = shareURL();
                        webpageObject.defaultText = "掌上财经Pro";

                        Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_share_title);
                        webpageObject.setThumbImage(thumbImage);
                        msg.mediaObject = webpageObject;

                        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                        request.transaction = String.valueOf(System.currentTimeMillis());
                        request.message = msg;
                        weibo.sendRequest(this, request);
                    } else {
                        Toast.makeText(context, "新浪微博客户端未安装", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.share_cancel:
                mPopupWindow.dismiss();
                break;
            case R.id.btn_right1:
                // Favourite needs a non-empty access token and then a user instance, and each
                // missing piece gets its own toast.
                if (Variable.ACCESS_TOKEN == null || "".equals(Variable.ACCESS_TOKEN)) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                } else {
                    if (UserInforModel.getInstance() != null) {
                        collected();
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * 检测微信应用是否安装
     *
     * @return
     */
    private boolean isWXInstalled(Context context, IWXAPI api) {
        // Both checks must pass: the client is installed and it supports the API. The toast is
        // raised here, so callers only branch on the result.
        isWXInstalled = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!isWXInstalled) {
            Toast.makeText(context, "微信客户端未安装", Toast.LENGTH_SHORT).show();
        }
        return isWXInstalled;
    }


    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public boolean isQQClientAvailable(Context context) {
        // Scans the installed package list in order for an exact package-name match; a null list
        // returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断新浪微博是否可用
     *
     * @param context
     * @return
     */
    public boolean isSinaClient(Context context) {
        // Same linear scan as isQQClientAvailable with a different package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The settings are applied again on each call. JavaScript and DOM storage are on, wide
     * viewport with overview mode fits the page to the screen width, and built-in zoom controls
     * are enabled while zoom support is off.
     */
    private void addWebView(String url) {
        WebSettings webSettings = pushMessage_details_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        pushMessage_details_webView.loadUrl(url);
        pushMessage_details_webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Keeps link navigation inside this WebView: each requested url is loaded here, and returning
     * true stops the system from handling it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Default handling runs first, then one toast is shown for each error reported,
            // including errors for sub-resources on older WebView callbacks.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(context, R.string.web_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * url 分享标题内容
     *
     * @return
     */
    private String shareTitle() {
        // The first non-empty id wins in onCreate's order, article_id, then event_id, then
        // advert_id, so the details read are the ones onCreate loaded; with none set the result is "".
        String title = "";
        // With only livingId set none of the branches match, so the title stays "".
        if (article_id != null && !"".equals(article_id)) {
            title = newsDetailsModel.body().getData().getTitle();
        } else if (event_id != null && !"".equals(event_id)) {
            title = advertDetailsModel.body().getData().getTitle();
        } else if (advert_id != null && !"".equals(advert_id)) {
            title = advertDetailsModel.body().getData().getTitle();
        }
        return title;
    }

    /**
     * url 分享地址
     *
     * @return
     */
    private String shareURL() {
        // Uses the same related-then-url precedence as the handler, so the shared link matches the
        // page being displayed.
        String url = "";
        if (article_id != null && !"".equals(article_id)) {
            if (newsDetailsModel.body().getData().getRelated() != null && !"".equals(newsDetailsModel.body().getData().getRelated())) {
                url = newsDetailsModel.body().getData().getRelated();
            } else {
                url = newsDetailsModel.body().getData().getUrl();
            }
        } else if (event_id != null && !"".equals(event_id)) {
            if (advertDetailsModel.body().getData().getRelated() != null && !"".equals(advertDetailsModel.body().getData().getRelated())) {
                url = advertDetailsModel.body().getData().getRelated();
            } else {
                url = advertDetailsModel.body().getData().getUrl();
            }
        } else if (advert_id != null && !"".equals(advert_id)) {
            if (advertDetailsModel.body().getData().getRelated() != null && !"".equals(advertDetailsModel.body().getData().getRelated())) {
                url =advertDetailsModel.body().getData().getRelated();
            } else {
                url = advertDetailsModel.body().getData().getUrl();
            }
        }
        return url;
    }

    /**
     * 点击收藏
     */
    private void collected() {
        // Offline means no request and no toast. On success message 51 starts the refetch, and the
        // response is attached to either message for case 52's errmsg.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts 51 on errcode "0" and 52 otherwise, with the response attached in
                        // both cases; a failed request posts 68.
                        Response<ResultModel> modelResponse = HttpRequestUtil.collectedNews(article_id).execute();
                        // A null body is raised as IOException so it reports through message 68,
                        // like a network failure.
                        if (modelResponse.body() == null) throw new IOException("HTTP " + modelResponse.code());
                        Message message = handler.obtainMessage();
                        if (modelResponse.body().getErrcode().equals("0")) {
                            message.what = 51;
                        } else {
                            message.what = 52;
                        }
                        message.obj = modelResponse;
                        message.sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(68);
                    }
                }
            });
        }
    }

    /**
     * 广告详情
     */
    private void getAdvertDetailsData(final String advertId) {
        // Serves event, live and pushed-advert ids. An errcode other than "0" posts nothing, so
        // the page stays blank and advertDetailsModel stays null.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<AdvertDetailsModel>> advertDetailsResponse = HttpRequestUtil.getAdvertDetails(advertId).execute();
                        if (advertDetailsResponse.body() == null) throw new IOException("HTTP " + advertDetailsResponse.code());
                        Message message = handler.obtainMessage();
                        // Only errcode "0" reaches the handler; other codes end silently.
                        if (advertDetailsResponse.body().getErrcode().equals("0")) {
                            message.what = 65;
                            message.obj = advertDetailsResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(68);
                    }
                }
            });
        }
    }

    /**
     * 资讯详情
     */
    private void getNewsDetailsData(final String article_id) {
        // The parameter shadows the field of the same name; onCreate passes the field, so both
        // hold the same value.
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResultModel<NewsDetailsModel>> newResultModelResponse = HttpRequestUtil.getNewsDetails(article_id).execute();
                        if (newResultModelResponse.body() == null) throw new IOException("HTTP " + newResultModelResponse.code());
                        Message message = handler.obtainMessage();
                        if (newResultModelResponse.body().getErrcode().equals("0")) {
                            message.what = 67;
                            message.obj = newResultModelResponse;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(68);
                    }
                }
            });
        }
    }


    /**
     * 网页分享
     *
     * @param flag
     */
    private void shareWX(final int flag) {
        // Builds a WeChat webpage request from shareURL with a fixed title and a transaction
        // prefixed with "webpage".
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "掌上财经Pro";
        msg.description = shareTitle();
        msg.description = "0";
        msg.messageAction = "1";
        msg.messageExt = "2";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_share_title);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // A flag of 0 selects the chat-session scene, and any other value selects the timeline
        // scene.
        req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        boolean sent = wxApi.sendReq(req);
        System.out.println("sent=" + sent);
    }

    private String buildTransaction(final String type) {
        // The transaction is the type followed by the current millisecond time, for example
        // "webpage" plus the millis; a null type gives the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 网页分享
     *
     * @param flag
     */
    private void getShareWX(int flag) {
        // The static requestType is set to 2 before the request is sent, because WXEntryActivity
        // reads shared static state.
        WXEntryActivity.requestType = 2;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareURL();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareTitle();
        message.description = shareTitle();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_share_title);
        message.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Unlike shareWX, the flag is used as the scene value directly, and both title and
        // description come from shareTitle.
        req.scene = flag;
        wxApi.sendReq(req);
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQQzone() {
        // A new QQ SDK instance is created on every share; the result comes back through
        // BaseUiListener1.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        Bundle params = new Bundle();
        // The req_type and cflag values are passed to the SDK as they are; the image list holds a
        // single remote image url.
        params.putInt("req_type", 1);
        params.putString("title", "掌上财经Pro");// 标题
        params.putString("summary", shareTitle());// 摘要
        params.putString("targetUrl", shareURL());// 内容地址
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("http://images.example/share_icon.png");
        // 图片地址
        params.putStringArrayList("imageUrl", imageUrls);
        params.putInt("cflag", 1);
        mTencent.shareToQzone(this, params, new BaseUiListener1());
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.7 while the share popup is open and 1
        // after it is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs default handling and then only logs the request and result codes.
        Log.e("requestCode---", requestCode + "----" + resultCode);
    }

    /**
     * qq回调
     */
    private class BaseUiListener1 implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, so any other object type would throw
            // ClassCastException before the success toast.
            Log.e("qz---44444", "-44444");
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            Log.e("qz---3333", "-333333");
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Log.e("qz---11", "-11111");
            // The error detail is appended to the failure toast only when one is present.
            if (e.errorDetail == null) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "分享失败" + e.errorDetail, Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onCancel() {
            Log.e("qz---2222", "-222222");
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            // Cancelling also closes this activity, unlike the complete and error paths, which
            // leave the activity open.
            finish();
        }
    }

}
