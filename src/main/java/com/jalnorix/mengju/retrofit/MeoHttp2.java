/*
 * Declares the app's REST endpoints as a Retrofit 1 interface: guess-the-picture questions and
 * leaderboard, avatar upload, feedback, an activity like marker, image search, logout, profile
 * update and password change. Retrofit generates the implementation from the annotations, with
 * each path resolved against the endpoint its RestAdapter is built with. Methods returning an
 * RxJava Observable issue the request when subscribed. Void methods whose last parameter is a
 * Callback are asynchronous and deliver the parsed body or the error to that callback.
 */
package com.jalnorix.mengju.retrofit;

import com.jalnorix.mengju.connector.response.EditUserResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.GuessImageInfo;
import com.jalnorix.mengju.entity.GuessInfo;
import com.jalnorix.mengju.entity.GuessTopInfo;
import com.jalnorix.mengju.entity.PhotosInfo;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface MeoHttp2 {

    /**
     * 获取猜图问题
     */
    @GET("/guess")
    public Observable<GuessInfo> getGuessDefault();

    /**
     * 获取猜图问题
     */
    @GET("/guess")
    public void getGuessDefault(final Callback<GuessInfo> callback);

    /**
     * 上传头像
     */
    @Multipart
    @POST("/updateAvatar?")
    public Observable<UploadHeadImageResponse> updateAvatar(@Part("t") String t, @Part("upfile") TypedFile typedFile);

    /**
     * 获取选择答案的游戏返回结果
     */
    @GET("/guess")
    public void getGuessRightDefault(@Query("result") String result, final Callback<GuessImageInfo> callback);

    /**
     * 获取正确答案的信息
     */
    @GET("/guess")
    public void getGuessFromRightDefault(final Callback<GuessImageInfo> callback);

    /**
     * 猜图答案排行榜
     */
    @GET("/guessLeaderboard")
    public void guessLeaderboard(final Callback<GuessTopInfo> callback);

    /**
     * 意见反馈
     *
     * @param t        用户账号
     * @param mail     用户邮箱
     * @param content  反馈内容
     */
    @FormUrlEncoded
    @POST("/feedback?")
    public Observable<BaseResponse> feedBack(@Field("t") String t, @Field("mail") String mail, @Field("content") String content, @Field("ts") String ts, @Field("sign") String sign, @Field("v") String v, @Field("osv") String osv);

    /**
     * 最新活动的访问标记
     *
     * @param t   用户名
     * @param aid 活动ID
     */
    @FormUrlEncoded
    @POST("/updateActivityLike?")
    public Observable<BaseResponse> isEventLike(@Field("t") String t, @Field("aid") String aid);

    /**
     * 图片搜索
     */
    @GET("/search")
    public void getThemeSearchList(@Query("keyword") String keyword, @Query("type") String type, @Query("lastId") String lastId, @Query("lastTime") String lastTime, final Callback<PhotosInfo> callback);

    /**
     * 图片搜索（不限类型）
     */
    @GET("/search")
    public void getThemeAllSearchList(@Query("keyword") String keyword, @Query("lastId") String lastId, @Query("lastTime") String lastTime, final Callback<PhotosInfo> callback);

    /**
     * 登出
     *
     * @param t  用户账号
     */
    @FormUrlEncoded
    @POST("/logout?")
    public Observable<BaseResponse> loginOut(@Field("t") String t, @Field("ak") String ak, @Field("dk") String dk);


    /**
     * 更新用户资料
     *
     * @param t         用户账号
     * @param nickname  用户昵称
     * @param signature 用户签名
     * @param gender    用户性别
     */
    @FormUrlEncoded
    @POST("/updateUserInfo?")
    public Observable<EditUserResponse> updateUserInfo(@Field("t") String t, @Field("nickname") String nickname, @Field("signature") String signature, @Field("gender") String gender);

    /**
     * 修改密码
     *
     * @param t           用户名
     * @param oldPassword 老密码
     * @param newPassword 新密码
     */
    @FormUrlEncoded
    @POST("/changePassword?")
    public Observable<BaseResponse> updatePassword(@Field("t") String t, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

}
