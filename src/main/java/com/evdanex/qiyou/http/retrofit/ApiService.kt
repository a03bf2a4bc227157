/*
 * Retrofit description of the server endpoints; each returns an RxJava Observable that makes the
 * call when subscribed. All endpoints except getVersion post form-encoded fields to a path
 * relative to the base URL that RetrofitUtil chose. Their answers come in a BaseResponse envelope,
 * which ResultObserver unwraps. Map-taking methods send each entry as one form field, with the
 * value turned into a string, and Retrofit throws when a map value is null; callers avoid this by
 * putting empty strings in place of missing extras.
 */
package com.evdanex.qiyou.http.retrofit

import com.evdanex.qiyou.entity.AdSwitchInfo
import com.evdanex.qiyou.entity.BaseApp
import com.evdanex.qiyou.entity.CaptureInfo
import com.evdanex.qiyou.entity.Cate
import com.evdanex.qiyou.entity.Collect
import com.evdanex.qiyou.entity.Comment
import com.evdanex.qiyou.entity.DetailGame
import com.evdanex.qiyou.entity.GameBigPicture
import com.evdanex.qiyou.entity.User
import com.evdanex.qiyou.entity.UserHome
import com.evdanex.qiyou.entity.VersionInfo
import com.evdanex.qiyou.entity.message.SystemMessage
import com.evdanex.qiyou.entity.message.UserMessage
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @GET
    fun getVersion(@Url url: String): Observable<VersionInfo>

    @FormUrlEncoded
    @POST("Api/Home/showSwitch")
    fun getAdSwitch(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<AdSwitchInfo>>

    @FormUrlEncoded
    @POST("Api/Home/bigPicture")
    fun getBigPicture(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<GameBigPicture>>>

    @FormUrlEncoded
    @POST("Api/Comment/essence")
    fun getEssenceComment(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<Comment>>>

    @FormUrlEncoded
    @POST("Api/Comment/detail")
    fun getCommentDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Comment>>

    @FormUrlEncoded
    @POST("Api/App/list")
    fun getAppList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BaseApp>>>

    @FormUrlEncoded
    @POST("Api/App/search")
    fun getSearchList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BaseApp>>>

    /**
     * A single named field; pid is non-null, so it is always sent.
     */
    @FormUrlEncoded
    @POST("Api/App/cate")
    fun getAppCate(@Field("pid") pid: String): Observable<BaseResponse<List<Cate>>>

    @FormUrlEncoded
    @POST("Api/App/detail")
    fun getGameDetail(@Field("id") id: String?): Observable<BaseResponse<DetailGame>>

    /**
     * Typed BaseResponse<Any>, so any non-null data counts as success. A code 200 answer with null
     * data still goes to ResultObserver.error.
     */
    @FormUrlEncoded
    @POST("Api/App/upload")
    fun uploadApp(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("Api/Rank/app")
    fun getLeaderboardApp(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BaseApp>>>

    @FormUrlEncoded
    @POST("Api/Rank/user")
    fun getLeaderboardUser(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<User>>>

    /**
     * The two ids go out as separate fields, uid and to_uid.
     */
    @FormUrlEncoded
    @POST("Api/User/home")
    fun getUserHome(@Field("uid") uid: String, @Field("to_uid") toUid: String): Observable<BaseResponse<UserHome>>

    @FormUrlEncoded
    @POST("Api/User/collect")
    fun getCollectRecord(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<Collect>>>

    @FormUrlEncoded
    @POST("Api/Capture/list")
    fun getCaptureList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<CaptureInfo>>>

    /**
     * Like uploadApp, success needs only non-null data of any shape.
     */
    @FormUrlEncoded
    @POST("Api/Capture/release")
    fun releaseCapture(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("Api/Message/system")
    fun getSystemNoticeList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<SystemMessage>>>

    @FormUrlEncoded
    @POST("Api/Message/user")
    fun getUserMessageList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<UserMessage>>>
}
