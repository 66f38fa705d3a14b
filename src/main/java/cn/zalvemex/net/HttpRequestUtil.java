/*
 * Gives the rest of the app one static method per backend endpoint. Each method forwards its
 * arguments unchanged to the matching APIService method and returns the resulting Call without
 * running it, so the caller must still enqueue or execute it. The only decision made here is which
 * client serves the call, RetrofitNet.request() or RetrofitNet.headerRequest(). Most methods are
 * fixed to one of the two, while four read endpoints choose at call time from whether
 * UserInforModel.getInstance() holds a user.
 */
package cn.zalvemex.net;

import cn.zalvemex.model.AdvertDetailsModel;
import cn.zalvemex.model.AdvertListModel;
import cn.zalvemex.model.AdviserModel;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.ChatMessageModel;
import cn.zalvemex.model.CreatPostsModel;
import cn.zalvemex.model.ForumModel;
import cn.zalvemex.model.FuturesDetailsModel;
import cn.zalvemex.model.GetOptionalList;
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.model.HomeInforListModel;
import cn.zalvemex.model.KLineModel;
import cn.zalvemex.model.LikedListModel;
import cn.zalvemex.model.LivingRoomModel;
import cn.zalvemex.model.LoadingModel;
import cn.zalvemex.model.NewsDetailsModel;
import cn.zalvemex.model.NoticeDetailsModel;
import cn.zalvemex.model.NoticeListModel;
import cn.zalvemex.model.PostDetailsModel;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ReplyPostModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.QueryMap;

/**
 * Holds no state and only delegates; a Retrofit Call runs only once, so sending a request again
 * needs a new call to the method or Call.clone().
 */
public class HttpRequestUtil {

    // 注册验证码
    public static Call<ResultModel<RegisteredModel>> getRegisterCode(String mobile) {
        // The mobile number is sent as-is, as a form field, and no format check is done here or in
        // the interface, so any check must happen before this call.
        return RetrofitNet.request().getRegisterCode(mobile);
    }

    // 重置密码验证码
    public static Call<ResultModel<RegisteredModel>> getResetCode(String mobile) {
        return RetrofitNet.request().getResetCode(mobile);
    }

    //注册
    public static Call<ResultModel<RegisteredModel>> registered(String mobile, String code, String password) {
        return RetrofitNet.request().registered(mobile, code, password);
    }

    //设置密码
    public static Call<ResultModel<RegisteredModel>> setPassword(String password, String password2) {
        // Unlike registered and login, this goes through headerRequest(); password and password2
        // are sent as two fields and are not compared here.
        return RetrofitNet.headerRequest().setPassword(password, password2);
    }

    //登录
    public static Call<ResultModel<RegisteredModel>> login(String mobile, String password) {
        return RetrofitNet.request().login(mobile, password);
    }

    //重置密码
    public static Call<ResultModel<RegisteredModel>> resetPassword(String mobile, String code, String password) {
        return RetrofitNet.request().resetPassword(mobile, code, password);
    }

    //绑定手机号验证码
    public static Call<ResultModel<RegisteredModel>> bindPhoneResetCode(String mobile) {
        // The bind-phone code is requested through request(), while bindPhone below, which submits
        // that code, goes through headerRequest().
        return RetrofitNet.request().bindPhoneResetCode(mobile);
    }

    //绑定手机号
    public static Call<ResultModel<RegisteredModel>> bindPhone(String mobile, String code) {
        return RetrofitNet.headerRequest().bindPhone(mobile, code);
    }

    //更换手机号验证码
    public static Call<ResultModel<RegisteredModel>> modifyMobile(String mobile) {
        return RetrofitNet.headerRequest().modifyMobile(mobile);
    }

    //重设手机号验证码
    public static Call<ResultModel<RegisteredModel>> resetMobile(String mobile) {
        return RetrofitNet.headerRequest().resetMobile(mobile);
    }

    //更换手机号第一步验证
    public static Call<ResultModel<RegisteredModel>> modifyCode(String password, String code) {
        return RetrofitNet.headerRequest().modifyCode(password, code);
    }

    //更换手机号第二步验证
    public static Call<ResultModel<RegisteredModel>> resetCode(String mobile, String code, String token) {
        // Second step of changing the mobile: mobile, code and token go out as three form fields
        // to user/reset-mobile, and nothing here links token to what modifyCode returned.
        return RetrofitNet.headerRequest().resetCode(mobile, code, token);
    }

    //获取用户信息
    public static Call<ResultModel<UserInforModel>> getUserInfor() {
        return RetrofitNet.headerRequest().getUserInfor();
    }

    //跟换用户信息
    public static Call<ResultModel<UserInforModel>> updateUserInfor(Map<String, String> map) {
        // Each map entry becomes one form field of user/update, so only the keys the caller puts
        // in are sent; updateUserAvatar posts to the same path as multipart.
        return RetrofitNet.headerRequest().updateUserInfor(map);
    }

    //更换用户头像
    public static Call<ResultModel<UserInforModel>> updateUserAvatar(RequestBody avatar) {
        // The body is sent as the multipart part named avatar, with the filename image.png fixed
        // by the interface whatever the image format; its content type comes from how the caller
        // built the RequestBody.
        return RetrofitNet.headerRequest().updateUserAvatar(avatar);
    }

    //生成反馈
    public static Call<ResultModel> creatFeedback(String content) {
        return RetrofitNet.headerRequest().creatFeedback(content);
    }

    //获取素材列表
    public static Call<ResultModel<List<AdvertListModel>>> getAdvertList(Map<String, Object> map) {
        return RetrofitNet.request().getAdvertList(map);
    }

    //素材详情
    public static Call<ResultModel<AdvertDetailsModel>> getAdvertDetails(String id) {
        return RetrofitNet.request().getAdvertDetails(id);
    }

    //生成帖子
    public static Call<ResultModel<CreatPostsModel>> creatPost(Map<String, RequestBody> map) {
        // Each map key becomes a multipart part name and its RequestBody becomes the part content;
        // the reply's CreatPostsModel carries the new thread_id.
        return RetrofitNet.headerRequest().creatPost(map);
    }

    //获取社区信息列表
    public static Call<ResultModel<List<GetPostListModel>>> getPostList(Map<String, Object> map) {
        // The client is chosen per call: if UserInforModel.getInstance() is non-null the list
        // comes through headerRequest(), otherwise through request(). The check runs when this
        // method is called, not when the Call executes, so a login or logout afterward does not
        // change a Call already built.
        return UserInforModel.getInstance() != null ? RetrofitNet.headerRequest().getPostList(map)
                                                    : RetrofitNet.request().getPostList(map);
    }

    //帖子详情
    public static Call<ResultModel<PostDetailsModel>> getPostDetails(String id) {
        // Uses the same user check as getPostList, so with no UserInforModel instance the details
        // are fetched through request().
        return UserInforModel.getInstance() != null ? RetrofitNet.headerRequest().getPostDetails(id)
                                                    : RetrofitNet.request().getPostDetails(id);
    }

    //点赞帖子
    public static Call<ResultModel<RegisteredModel>> liked(String id) {
        return RetrofitNet.headerRequest().liked(id);
    }

    //点赞列表
    public static Call<ResultModel<List<LikedListModel>>> getLikedList(String id) {
        return RetrofitNet.request().getLikedList(id);
    }

    //评论帖子
    public static Call<ResultModel> replyPost(Map<String, String> map) {
        return RetrofitNet.headerRequest().replyPost(map);
    }

    //点赞回复
    public static Call<ResultModel<RegisteredModel>> zanReplyPost(String id) {
        return RetrofitNet.headerRequest().zanReplyPost(id);
    }

    //回复列表
    public static Call<ResultModel<List<ReplyPostModel>>> replyPostList(Map<String, String> map) {
        // Uses the same user check as getPostList; the map entries become query parameters of
        // reply/index.
        return UserInforModel.getInstance() != null ? RetrofitNet.headerRequest().replyPostList(map)
                                                    : RetrofitNet.request().replyPostList(map);
    }

    //公告列表信息
    public static Call<ResultModel<List<NoticeListModel>>> getNoticeList(Map<String, String> map) {
        return RetrofitNet.headerRequest().getNoticeList(map);
    }

    //公告详情信息
    public static Call<ResultModel<NoticeDetailsModel>> getNoticeDetails(String id) {
        return RetrofitNet.headerRequest().getNoticeDetails(id);
    }

    //公告未读数
    public static Call<ResultModel<NoticeDetailsModel>> noticeNumber() {
        return RetrofitNet.headerRequest().noticeNumber();
    }

    //获取首页列表
    public static Call<ResultModel<List<HomeInforListModel>>> getHomeInforList(Map<String, String> map) {
        return RetrofitNet.request().getHomeInforList(map);
    }

    //获取新闻详情
    public static Call<ResultModel<NewsDetailsModel>> getNewsDetails(String id) {
        // Uses the same user check as getPostList, while getNewsList below always uses request().
        return UserInforModel.getInstance() != null ? RetrofitNet.headerRequest().getNewsDetails(id)
                                                    : RetrofitNet.request().getNewsDetails(id);
    }

    //获取新闻列表
    public static Call<ResultModel<List<HomeInforListModel>>> getNewsList(Map<String, String> map) {
        return RetrofitNet.request().getNewsList(map);
    }

    //获取收集新闻列表
    public static Call<ResultModel<List<HomeInforListModel>>> collectedList(Map<String, String> map) {
        return RetrofitNet.headerRequest().collectedList(map);
    }

    //收集新闻
    public static Call<ResultModel> collectedNews(String id) {
        return RetrofitNet.headerRequest().collectedNews(id);
    }

    // 获取顾问列表
    public static Call<ResultModel<List<AdviserModel>>> getAdviserList(String page) {
        return RetrofitNet.request().getAdviserList(page);
    }

    //qq解析
    public static Call<ResultModel<RegisteredModel>> qqLogin(@QueryMap Map<String,Object> map) {
        // Each map entry becomes a query parameter of oauth/qq, with its Object value turned to a
        // string by Retrofit.
        return RetrofitNet.request().qqLogin(map);
    }

    /** 微博解析*/
    public static Call<ResultModel<RegisteredModel>> sinaLogin(@QueryMap Map<String,Object> map){
        return RetrofitNet.request().sinaLogin(map);
    }

    /** 微信解析*/
    public static Call<ResultModel<RegisteredModel>> wechatLogin(String code){
        // Only a single code query parameter is sent here, while qqLogin and sinaLogin pass whole
        // maps.
        return RetrofitNet.request().wechatLogin(code);
    }

    // 删除自选
    public static Call<ResultModel> deleteOption(String code) {
        // deleteOption is a GET with the code in the query, while addOption below is a form POST;
        // both go through headerRequest().
        return RetrofitNet.headerRequest().deleteOption(code);
    }

    // 添加自选
    public static Call<ResultModel> addOption(String code) {
        return RetrofitNet.headerRequest().addOption(code);
    }

    // 获取自选列表
    public static Call<ResultModel<List<GetOptionalList>>> getOptionalList() {
        // getOptionalList and optionalList below both hit the optionals endpoint, and they differ
        // only in reading the items as GetOptionalList or ForumModel.
        return RetrofitNet.headerRequest().getOptionalList();
    }

    //首页自选列表
    public static Call<ResultModel<List<ForumModel>>> optionalList() {
        return RetrofitNet.headerRequest().optionalList();
    }

    //获取期市类型列表
    public static Call<ResultModel<List<ForumModel>>> getFuturesType() {
        return RetrofitNet.request().getFuturesType();
    }

    //获取期市时间轴数据
    public static Call<ResultModel<ChartModel>> getFuturesTime(Map<String,Object> map) {
        // getFuturesTime and getFuturesTimes share futures/time-sharing-chart, so the caller must
        // pick the one whose result shape, one ChartModel or a list, matches what the server
        // returns for that map.
        return RetrofitNet.request().getFuturesTime(map);
    }

    //获取期市多时间轴数据
    public static Call<ResultModel<List<ChartModel>>> getFuturesTimes(Map<String,Object> map) {
        return RetrofitNet.request().getFuturesTimes(map);
    }

    //获取期时详情
    public static Call<ResultModel<FuturesDetailsModel>> getFuturesView(String code) {
        return RetrofitNet.headerRequest().getFuturesView(code);
    }

    /** 发送聊天*/
    public static Call<ResultModel> sendMessage(String message){
        // The message goes out as one form field to living-chat/create; getMessageData reads
        // messages back, sending its map as query parameters.
        return RetrofitNet.headerRequest().sendMessage(message);
    }

    /** 获取聊天*/
    public static Call<ResultModel<List<ChatMessageModel>>> getMessageData(Map<String, Object> map) {
        return RetrofitNet.headerRequest().getMessageData(map);
    }

    /** 修改密码*/
    public static Call<ResultModel<RegisteredModel>> changePassword(String old_password, String password, String password2) {
        return RetrofitNet.headerRequest().changePassword(old_password,password,password2);
    }

    /** 导页数据*/
    public static Call<ResultModel<List<LoadingModel>>> loading(){
        return RetrofitNet.request().loading();
    }

    /** 直播间数据*/
    public static Call<ResultModel<LivingRoomModel>> livingRoom(){
        return RetrofitNet.headerRequest().livingRoom();
    }

    /** 收藏*/
    public static Call<ResultModel> collect(String id){
        // collect uses collection/collected, a different path from collectedNews's
        // article/collect, though both send an id query parameter through headerRequest().
        return RetrofitNet.headerRequest().collect(id);
    }

    /** k线*/
    public static Call<ResultModel<List<KLineModel>>> KLine(Map<String, String> map){
        // K-line data is fetched through request(), unlike getFuturesView, which uses
        // headerRequest(); each map entry becomes a string query parameter.
        return RetrofitNet.request().KLine(map);
    }
}
