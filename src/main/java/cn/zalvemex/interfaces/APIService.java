/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Each method's annotations
 * give the HTTP verb, the relative path and how each argument is encoded. Every method returns a
 * Retrofit Call wrapping a ResultModel, typed with the model the response body is converted into.
 * Form-encoded POSTs send @Field and @FieldMap values in the body, and multipart POSTs send
 * RequestBody parts. GETs put @Query and @QueryMap values in the query string and @Path values
 * into the path. HttpRequestUtil calls these methods on the clients returned by RetrofitNet and
 * hands back the Call without running it.
 */
package cn.zalvemex.interfaces;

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
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation from the annotations alone, so a method's name never reaches
 * the server. The optionals and futures/time-sharing-chart paths are each mapped twice with
 * different result types, and the method chosen decides whether the body is read as one object or
 * a list. The avatar part name embeds a filename, which Retrofit copies into the
 * Content-Disposition header. Retrofit turns map values to strings and rejects a null map, key or
 * value with an exception.
 */
public interface APIService {
    /** 注册验证码 */
    @FormUrlEncoded
    @POST("captcha/register")
    Call<ResultModel<RegisteredModel>> getRegisterCode(@Field("mobile") String mobile);

    /** 重置密码验证码 */
    @FormUrlEncoded
    @POST("captcha/reset-password")
    Call<ResultModel<RegisteredModel>> getResetCode(@Field("mobile") String mobile);

    /** 注册*/
    @FormUrlEncoded
    @POST("users")
    Call<ResultModel<RegisteredModel>> registered(@Field("mobile") String mobile,
                                                           @Field("code") String code,
                                                           @Field("password") String password);

    /** 设置密码*/
    @FormUrlEncoded
    @POST("user/set-password")
    Call<ResultModel<RegisteredModel>> setPassword(@Field("password") String password,
                                                   @Field("password2") String password2);

    /** 登录*/
    @FormUrlEncoded
    @POST("login/index")
    Call<ResultModel<RegisteredModel>> login(@Field("mobile") String mobile,
                                                      @Field("password") String password);

    /** 重置密码*/
    @FormUrlEncoded
    @POST("user/reset-password")
    Call<ResultModel<RegisteredModel>> resetPassword(@Field("mobile") String mobile,
                                                            @Field("code") String code,
                                                            @Field("password") String password);

    /** 绑定手机号-验证码*/
    @FormUrlEncoded
    @POST("captcha/bound-phone")
    Call<ResultModel<RegisteredModel>> bindPhoneResetCode(@Field("mobile") String mobile);

    /** 绑定手机号*/
    @FormUrlEncoded
    @POST("user/bound-phone")
    Call<ResultModel<RegisteredModel>> bindPhone(@Field("mobile") String mobile,
                                                            @Field("code") String code);

    /** 更换手机号验证码*/
    @FormUrlEncoded
    @POST("captcha/modify-mobile")
    Call<ResultModel<RegisteredModel>> modifyMobile(@Field("mobile") String mobile);

    /** 重设手机号验证码*/
    @FormUrlEncoded
    @POST("captcha/reset-mobile")
    Call<ResultModel<RegisteredModel>> resetMobile(@Field("mobile") String mobile);

    /** 更换手机号第一步验证*/
    @FormUrlEncoded
    @POST("user/modify-mobile")
    Call<ResultModel<RegisteredModel>> modifyCode(@Field("password") String password,
                                                             @Field("code") String code);

    /** 更换手机号第二步验证*/
    @FormUrlEncoded
    @POST("user/reset-mobile")
    Call<ResultModel<RegisteredModel>> resetCode(@Field("mobile") String mobile,
                                                            @Field("code") String code,
                                                            @Field("token") String token);

    /** 获取用户信息*/
    @GET("user/view")
    Call<ResultModel<UserInforModel>> getUserInfor();

    /** 跟换用户信息*/
    @FormUrlEncoded
    @POST("user/update")
    Call<ResultModel<UserInforModel>> updateUserInfor(@FieldMap Map<String, String> params);

    /** 跟换用户头像*/
    @Multipart
    @POST("user/update")
    Call<ResultModel<UserInforModel>> updateUserAvatar(@Part("avatar\"; filename=\"image.png") RequestBody avatar);

    /** 生成反馈*/
    @FormUrlEncoded
    @POST("feedbacks")
    Call<ResultModel> creatFeedback(@Field("content") String content);

    /** 获取素材列表 */
    @GET("advert/index")
    Call<ResultModel<List<AdvertListModel>>> getAdvertList(@QueryMap Map<String, Object> params);

    /** 素材详情 */
    @GET("advert/view")
    Call<ResultModel<AdvertDetailsModel>> getAdvertDetails(@Query ("id") String id);

    /** 生成帖子*/
    @Multipart
    @POST("posts")
    Call<ResultModel<CreatPostsModel>> creatPost(@PartMap Map<String, RequestBody> params);

    /** 获取社区信息列表*/
    @GET("threads")
    Call<ResultModel<List<GetPostListModel>>> getPostList(@QueryMap Map<String, Object> params);

    /** 帖子详情 */
    @GET("threads/{id}")
    Call<ResultModel<PostDetailsModel>> getPostDetails(@Path("id") String id);

    /** 点赞帖子*/
    @FormUrlEncoded
    @POST("thread/like/")
    Call<ResultModel<RegisteredModel>> liked(@Field("id") String id);

    /** 点赞列表*/
    @GET("thread/get-likers/{id}")
    Call<ResultModel<List<LikedListModel>>> getLikedList(@Path("id") String id);

    /** 评论帖子*/
    @FormUrlEncoded
    @POST("replies")
    Call<ResultModel> replyPost(@FieldMap Map<String, String> params);

    /** 点赞回复*/
    @FormUrlEncoded
    @POST("reply/like/")
    Call<ResultModel<RegisteredModel>> zanReplyPost(@Field("id") String id);

    /** 回复列表*/
    @GET("reply/index")
    Call<ResultModel<List<ReplyPostModel>>> replyPostList(@QueryMap Map<String, String> params);

    /** 公告列表信息*/
    @GET("notice/index")
    Call<ResultModel<List<NoticeListModel>>> getNoticeList(@QueryMap Map<String, String> params);

    /** 公告详情信息*/
    @GET("notice/view")
    Call<ResultModel<NoticeDetailsModel>> getNoticeDetails(@Query ("id")String id);

    /** 公告未读数*/
    @GET("notice/un-read")
    Call<ResultModel<NoticeDetailsModel>> noticeNumber();

    /** 获取首页列表*/
    @GET("article/home-article")
    Call<ResultModel<List<HomeInforListModel>>> getHomeInforList(@QueryMap Map<String, String> params);

    /** 获取新闻详情*/
    @GET("article/view")
    Call<ResultModel<NewsDetailsModel>> getNewsDetails(@Query ("id") String id);

    /** 获取新闻列表*/
    @GET("article/index")
    Call<ResultModel<List<HomeInforListModel>>> getNewsList(@QueryMap Map<String, String> params);

    /** 获取收集新闻列表*/
    @GET("collection/index")
    Call<ResultModel<List<HomeInforListModel>>> collectedList(@QueryMap Map<String, String> params);

    /** 收藏*/
    @GET("collection/collected")
    Call<ResultModel> collect(@Query ("id")String id);

    /** qq解析 */
    @GET("oauth/qq")
    Call<ResultModel<RegisteredModel>> qqLogin(@QueryMap Map<String,Object> map);

    /** 微博解析*/
    @GET("oauth/weibo")
    Call<ResultModel<RegisteredModel>> sinaLogin(@QueryMap Map<String,Object> map);

    /** 微信解析*/
    @GET("oauth/wechat")
    Call<ResultModel<RegisteredModel>> wechatLogin(@Query("code") String code);

    /** 收集新闻*/
    @GET("article/collect")
    Call<ResultModel> collectedNews(@Query("id") String id);

    /** 获取顾问列表*/
    @GET("agent/index")
    Call<ResultModel<List<AdviserModel>>> getAdviserList(@Query("page") String page);

    /** 删除自选*/
    @GET("optional/delete")
    Call<ResultModel> deleteOption(@Query("code") String code);

    /** 添加自选*/
    @FormUrlEncoded
    @POST("optionals")
    Call<ResultModel> addOption(@Field("code") String code);

    /** 获取自选列表*/
    @GET("optionals")
    Call<ResultModel<List<GetOptionalList>>> getOptionalList();

    /** 首页自选列表*/
    @GET("optionals")
    Call<ResultModel<List<ForumModel>>> optionalList();

    /** 获取期市类型列表*/
    @GET("futures")
    Call<ResultModel<List<ForumModel>>> getFuturesType();

    /** 获取期市时间轴数据*/
    @GET("futures/time-sharing-chart")
    Call<ResultModel<ChartModel>> getFuturesTime(@QueryMap Map<String, Object> map);

    /** 获取期市时间轴多个数据*/
    @GET("futures/time-sharing-chart")
    Call<ResultModel<List<ChartModel>>> getFuturesTimes(@QueryMap Map<String, Object> map);

    /** 获取期时详情*/
    @GET("optional/view")
    Call<ResultModel<FuturesDetailsModel>> getFuturesView(@Query("code") String code);

    /** 发送聊天*/
    @FormUrlEncoded
    @POST("living-chat/create")
    Call<ResultModel>  sendMessage(@Field("message")String message);

    /** 获取聊天*/
    @GET("living-chat/get-data")
    Call<ResultModel<List<ChatMessageModel>>> getMessageData(@QueryMap Map<String, Object> map);

    /** 修改密码*/
    @FormUrlEncoded
    @POST("user/update-password")
    Call<ResultModel<RegisteredModel>> changePassword(@Field("old_password")String old_password,
                                                      @Field("password")String password,
                                                      @Field("password2")String password2);

    /** 导页数据*/
    @GET("guide-page")
    Call<ResultModel<List<LoadingModel>>> loading();

    /** 直播间数据*/
    @GET("living-room/view")
    Call<ResultModel<LivingRoomModel>> livingRoom();

    /** k线*/
    @GET("futures/k-line")
    Call<ResultModel<List<KLineModel>>> KLine(@QueryMap Map<String, String> map);
}
