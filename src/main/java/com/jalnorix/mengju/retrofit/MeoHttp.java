/*
 * Declares the main backend API as a Retrofit interface; the adapter built in MainRetrofit turns
 * each annotated method into an HTTP call on MainFactory.HOST carrying the shared headers. Methods
 * returning Observable send nothing until subscribed, while void methods with a Callback run
 * asynchronously and report through that callback. Multipart methods send each String and
 * TypedFile as a named part, form-encoded ones send fields, and GET methods add query parameters.
 */
package com.jalnorix.mengju.retrofit;

import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.ActivityDetailResponse;
import com.jalnorix.mengju.connector.response.AddCommentResponse;
import com.jalnorix.mengju.connector.response.ComicNewsResponse;
import com.jalnorix.mengju.connector.response.DailyUserInfoResponse;
import com.jalnorix.mengju.connector.response.DailyUserListResponse;
import com.jalnorix.mengju.connector.response.EventGuessResponse;
import com.jalnorix.mengju.connector.response.EventTopResponse;
import com.jalnorix.mengju.connector.response.LoginResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.connector.response.PaintTopResponse;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.connector.response.StoreInfoResponse;
import com.jalnorix.mengju.connector.response.StoreOrderResponse;
import com.jalnorix.mengju.connector.response.StoreResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.entity.AddressInfo;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.GuessImageInfo;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.entity.PainterDetailInfo;
import com.jalnorix.mengju.entity.PhotosInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * 主接口的services
 *
 */
public interface MeoHttp {

    /**
     * Observable form of the upload; the Callback overload further down posts the same parts to
     * the same path.
     */
    @Multipart @POST("/user/uploadPicture?") Observable<BaseResponse> upLoadPaint(
        @Part("content") String content, @Part("t") String token, @Part("upfile") TypedFile upfile);

    @Multipart @POST("/user/uploadThumb?") Observable<UploadHeadImageResponse> uploadDailyUserBg(
        @Part("t") String token, @Part("upfile") TypedFile head);

    /**
     * Registers a push token with a timestamp and signature; postSplashToken hits the same path
     * and adds the user token "t".
     */
    @FormUrlEncoded @POST("/user/registerToken?") Observable<BaseResponse> postToken(@Field("ts") String ts,
        @Field("token") String token, @Field("sign") String sign);

    @FormUrlEncoded @POST("/user/registerToken?") Observable<BaseResponse> postSplashToken(@Field("t") String token,
        @Field("ts") String ts, @Field("token") String pushToken, @Field("sign") String sign);

    /**
     * Like request for the item id of the given type; the answer arrives on the callback rather
     * than as a return value.
     */
    @FormUrlEncoded @POST("/like?") void isLike(@Field("liked") String liked, @Field("id") String id
        , @Field("type") String type, Callback<BaseResponse> callback);

    /**
     * Posts a comment as one multipart body: the token, the target id and type, the text, the
     * reply field and an image file.
     */
    @Multipart @POST("/comment/add?") Observable<AddCommentResponse> addComment(
        @Part("t") String token, @Part("id") String id, @Part("content") String content,
        @Part("type") String type, @Part("reply") String reply, @Part("upfile") TypedFile imge);

    @FormUrlEncoded @POST("/comment/report?") Observable<BaseResponse> reportComment(
        @Field("t") String token, @Field("id") String id, @Field("type") String type);

    /**
     * lastId and lastTime are passed straight through as query parameters; Retrofit leaves a null
     * query value out of the URL.
     */
    @GET("/Picture/themePicture") void getThemeList(@Query("themeId") String itemId,
        @Query("lastId") String lastId, @Query("lastTime") String lastTime,
        Callback<PhotosInfo> cb);

    @GET("/activity/leaderboard") void getEventTop(@Query("id") String id,
        Callback<EventTopResponse> cb);

    @GET("/activity/detail") void getActivityDetail(@Query("id") String id,
        Callback<ActivityDetailResponse> cb);

    @GET("/activity/guessquestion") void getEventGuess(@Query("id") String id,
        Callback<EventGuessResponse> cb);

    /**
     * Answer submission sends the token "t" along with the event id, "aid" and the answer text.
     */
    @FormUrlEncoded @POST("/activity/guessanswer") Observable<BaseResponse> postEventGuess(
        @Field("t") String token, @Field("id") String id, @Field("aid") String aid,
        @Field("answer") String answer);

    @GET("/user/leaderboard") void getPaintTop(@Query("type") String type,
        Callback<PaintTopResponse> cb);

    /**
     * Same path as getOtherPainterPaintList, but without an "id" query.
     */
    @GET("/painting/userOriginal") void getPainterInfo(@Query("lastId") String lastId,
        Callback<PainterDetail> cb);

    @FormUrlEncoded @POST("/like/rsyncImageLike?") Observable<BaseResponse> synchroImageIds(
        @Field("ids") String ids, @Field("t") String token);

    @GET("/user/userinfo") void getDailyUserInfo(@Query("id") String id,
        Callback<DailyUserInfoResponse> cb);

    @GET("/user/painterInfo") void getPainterUserInfo(@Query("id") String id,
        Callback<PainterDetailInfo> cb);

    @GET("/daily/user") void getDailyUserList(@Query("id") String id, @Query("lastId") String lastId,
        Callback<DailyUserListResponse> cb);

    @GET("/painting/userOriginal") void getOtherPainterPaintList(@Query("id") String id,
        @Query("lastId") String lastId, Callback<PainterDetail> cb);

    /**
     * Takes no arguments; any identification comes from the headers and cookie that MainRetrofit's
     * interceptor adds to every request.
     */
    @GET("/user/getUserInfo?")
    Observable<LoginResponse> getUserInfo();

    @GET("/user/atk?")
    Observable<AtkInfo> getAtk();

    /**
     * Login and register send the same three fields to different paths, and both yield a
     * LoginResponse.
     */
    @FormUrlEncoded @POST("/user/login?")
    Observable<LoginResponse> login(@Field("t") String token
    , @Field("identity") String identity, @Field("password") String password);

    @FormUrlEncoded @POST("/user/register?")
    Observable<LoginResponse> register(@Field("t") String token
    ,@Field("identity") String identity, @Field("password") String password);

    /**
     * The "token" field carries the value passed as sinatoken, kept apart from the app token sent
     * in "t".
     */
    @FormUrlEncoded @POST("/user/channelLogin?")
    Observable<LoginResponse> socialLogin(@Field("t") String token, @Field("platform") String platform
    ,@Field("openID") String openID, @Field("nickname") String nickname, @Field("avatar") String avatar
    ,@Field("token") String sinatoken, @Field("gender") String gender);

    @GET("/news/more") void getMoreNewsInfo(@Query("lastId") String lastId
            ,@Query("lastTime") String lastTime, @Query("cat") String cat, Callback<ComicNewsResponse> cb);

    @GET("/picture/imageList") void getPictureDetail(@Query("id") String id, Callback<GuessImageInfo> cb);

    /**
     * The caller builds the whole multipart body, so part names and files are chosen outside this
     * interface.
     */
    @POST("/user/applyPainting?") void request2BePaint(@Body MultipartTypedOutput body,
        Callback<BaseResponse> cb);

    @GET("/product/lists") void getProduct(@Query("lastId") String lastId, Callback<StoreInfoResponse> cb);

    @GET("/comment") void getComment(@Query("type") String commentType,
        @Query("id") String activityId, @Query("lastId") String lastId
            ,@Query("lastTime") String lastTime, Callback<ActDetailComResponse> cb);

    @GET("/Daily/detail") void getDailyDetail(@Query("id") String id,
        Callback<PaintDetailResponse> cb);

    @GET("/painting/originalDetail") void getPaintDetail(@Query("id") String id,
        Callback<PaintDetailResponse> cb);

    /**
     * The String body goes through the Gson converter like any other body, so it is written as a
     * JSON string value; both order calls use PUT.
     */
    @PUT("/order/bill?") void storeBuy(@Body String body, Callback<StoreResponse> cb);

    @PUT("/order/review?") void storeBuyIApp(@Body String body, Callback<StoreOrderResponse> cb);

    @GET("/like/paintingList") void paintZanList(@Query("id") String id
            ,@Query("lastId") String lastId, Callback<PaintZanResponse> cb);

    /**
     * Callback overload of upLoadPaint with the same three parts.
     */
    @Multipart @POST("/user/uploadPicture?") void upLoadPaint(@Part("content") String content,
                                                              @Part("t") String token,
                                                              @Part("upfile") TypedFile upfile,
                                                              Callback<BaseResponse> cb
    );

    /**
     * Same part layout as upLoadPaint, plus a "type" part.
     */
    @Multipart @POST("/Daily/post?") Observable<BaseResponse> uploadDaily(@Part("content") String content,
                                    @Part("t") String token, @Part("type") String type,
                                    @Part("upfile") TypedFile upfile);

    @FormUrlEncoded @POST("/Daily/delete?") Observable<BaseResponse> deleteUserDaily(@Field("t") String token,
                                  @Field("id") String dailyId);

    /**
     * Form field names differ from the parameter names: receiver is sent as "addressee".
     */
    @FormUrlEncoded @POST("/user/updateShippingAddress?")
    Observable<BaseResponse> updateUserAddress(
        @Field("t") String token, @Field("addressee") String receiver,
        @Field("address") String address, @Field("phone") String phone);

    @FormUrlEncoded @POST("/Daily/tipoff?") Observable<BaseResponse> reportUserDaily(@Field("t") String token,
        @Field("id") String dailyId);

    @FormUrlEncoded @POST("/user/originalDelete?") Observable<BaseResponse> deleteUserPainter(
        @Field("t") String token,@Field("id") String painterId
    );

    /**
     * Takes only a callback; the request has no query parameters or body of its own.
     */
    @GET("/user/shippingAddress?") void getAddress(Callback<AddressInfo> cb);

}
