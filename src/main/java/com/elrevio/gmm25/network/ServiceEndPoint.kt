/*
 * Declares the Retrofit API used through HttpManager, where each method returns an RxJava Single
 * of a Retrofit Response whose body Gson parses into the named model. GET methods read static JSON
 * files under json/, while POST methods send form fields or multipart parts to a few PHP scripts,
 * several of which serve many calls on one path. Because the return type wraps Response, HTTP
 * error statuses arrive as a successful Single, so callers must check isSuccessful and a possibly
 * null body; only transport or parse failures reach onError.
 */
package com.elrevio.gmm25.network

import io.reactivex.Single
import com.elrevio.gmm25.ad.AdStatusDao
import com.elrevio.gmm25.adhome.AdHomeStatusDao
import com.elrevio.gmm25.comment.CommentStatusDao
import com.elrevio.gmm25.comment.PostCommentStatusDao
import com.elrevio.gmm25.home.dao.HomeDao
import com.elrevio.gmm25.home.dao.ProgramNowShowingStatus
import com.elrevio.gmm25.message.MessageStatusDao
import com.elrevio.gmm25.message.dao.PostMessageStatusDao
import com.elrevio.gmm25.network.params.SaveRequest
import com.elrevio.gmm25.news.dao.NewsDetailReleaseDao
import com.elrevio.gmm25.news.model.NewsBannerDao
import com.elrevio.gmm25.news.response.NewsSearchStatus
import com.elrevio.gmm25.notification.NotificationCountStatusDao
import com.elrevio.gmm25.notification.NotificationStatusDao
import com.elrevio.gmm25.profile.ProfileStatusDao
import com.elrevio.gmm25.schedule.ScheduleFileDao
import com.elrevio.gmm25.schedule.TabScheduleDao
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.vod.VodEpisodeDao
import com.elrevio.gmm25.vod.banner.VodBannerDao
import com.elrevio.gmm25.vod.channel.VodChannelsPlayStatus
import com.elrevio.gmm25.vod.data.VodPageDao
import com.elrevio.gmm25.vod.like.VodLikeStatusDao
import com.elrevio.gmm25.vod.subscribe.SubscribeCountStatusDao
import com.elrevio.gmm25.vod.subscribe.SubscribeStatusDao
import com.elrevio.gmm25.vod.watching.VodWatchingStatusDao
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import java.util.ArrayList
import okhttp3.RequestBody
import okhttp3.MultipartBody
import retrofit2.http.PartMap

/**
 * Stops Kotlin from emitting wildcard generics such as Map<String, ? extends String>, which
 * Retrofit rejects for FieldMap and PartMap parameters.
 */
@JvmSuppressWildcards
interface ServiceEndPoint {

    /**
     * Paths have no leading slash, so they resolve under the base URL's path, and Retrofit accepts
     * that base URL only if it ends in a slash.
     */
    @GET("json/home.json")
    fun fetchHomeData(): Single<Response<HomeDao>>

    /**
     * All vod.php calls share one path and encoding, so the server can tell them apart only by the
     * fields map, which the caller must fill with the right action; a null key or value in the map
     * makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("api/vod.php")
    fun getContinueWatching(@FieldMap fields: Map<String, String>): Single<Response<VodWatchingStatusDao>>

    @GET("json/news.json")
    fun loadNews(): Single<Response<NewsBannerDao>>

    @GET("json/rerun.json")
    fun getVodBanners(): Single<Response<VodBannerDao>>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun getVodContent(@FieldMap fields: Map<String, String>): Single<Response<VodChannelsPlayStatus>>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun setVodLike(@FieldMap fields: Map<String, String>): Single<Response<VodLikeStatusDao >>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun addVodView(@FieldMap fields: Map<String, String>): Single<Response<StatusDao >>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun setChannelSubscribe(@FieldMap fields: Map<String, String>): Single<Response<SubscribeCountStatusDao >>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun subscribe(@FieldMap fields: Map<String, String>): Single<Response<SubscribeStatusDao >>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun getVodComment(@FieldMap fields: Map<String, String>): Single<Response<CommentStatusDao>>

    @FormUrlEncoded
    @POST("api/vod.php")
    fun commentVod(@FieldMap fields: Map<String, String>): Single<Response<PostCommentStatusDao>>

    /**
     * news.php serves both the list search and the detail call; only the fields and the expected
     * model differ.
     */
    @FormUrlEncoded
    @POST("api/news.php")
    fun postNewsList(@FieldMap fields: Map<String, String>): Single<Response<NewsSearchStatus>>

    @FormUrlEncoded
    @POST("api/news.php")
    fun postNewsDetail(@FieldMap fields: Map<String, String>): Single<Response<StatusDao >>

    @FormUrlEncoded
    @POST("api/messages.php")
    fun postMessages(@FieldMap fields: Map<String, String>): Single<Response<MessageStatusDao >>

    /**
     * Multipart calls take text parts as RequestBody values keyed by part name; the file variants
     * skip the file part when it is null, so they can also send text only.
     */
    @Multipart
    @POST("api/messages.php")
    fun uploadMessages(@PartMap parts: Map<String, RequestBody>): Single<Response<PostMessageStatusDao>>

    @Multipart
    @POST("api/messages.php")
    fun uploadMessage(@PartMap parts: Map<String, RequestBody>, @Part file: MultipartBody.Part?): Single<Response<PostMessageStatusDao>>

    /**
     * SaveRequest is a HashMap of strings, so it fits FieldMap directly.
     */
    @FormUrlEncoded
    @POST("api/cookie.php")
    fun postCookie(@FieldMap fields: SaveRequest): Single<Response<StatusDao>>

    /**
     * signIn and getProfile post form fields to user.php and parse the same profile model; the
     * multipart user.php calls below differ only in whether they accept a file part.
     */
    @FormUrlEncoded
    @POST("api/user.php")
    fun signIn(@FieldMap fields: Map<String, String>): Single<Response<ProfileStatusDao>>

    @FormUrlEncoded
    @POST("api/user.php")
    fun getProfile(@FieldMap fields: Map<String, String>): Single<Response<ProfileStatusDao>>

    @Multipart
    @POST("api/user.php")
    fun createProfile(@PartMap parts: Map<String, RequestBody>): Single<Response<ProfileStatusDao>>

    @Multipart
    @POST("api/user.php")
    fun createProfileWithImage(@PartMap parts: Map<String, RequestBody>, @Part file: MultipartBody.Part?): Single<Response<ProfileStatusDao>>

    @Multipart
    @POST("api/user.php")
    fun updateProfileWithFile(@PartMap parts: Map<String, RequestBody>, @Part file: MultipartBody.Part?): Single<Response<ProfileStatusDao>>

    @Multipart
    @POST("api/user.php")
    fun updateProfile(@PartMap parts: Map<String, RequestBody>): Single<Response<ProfileStatusDao>>

    @FormUrlEncoded
    @POST("api/notification.php")
    fun postNotificationList(@FieldMap fields: Map<String, String>): Single<Response<NotificationStatusDao>>

    @FormUrlEncoded
    @POST("api/notification.php")
    fun readNotification(@FieldMap fields: Map<String, String>): Single<Response<NotificationCountStatusDao>>

    @FormUrlEncoded
    @POST("api/notification.php")
    fun postNotificationStatus(@FieldMap fields: Map<String, String>): Single<Response<NotificationCountStatusDao>>

    /**
     * login posts to ads.php and returns the ad home model, not a profile.
     */
    @FormUrlEncoded
    @POST("api/ads.php")
    fun login(@FieldMap fields: Map<String, String>): Single<Response<AdHomeStatusDao>>

    @FormUrlEncoded
    @POST("api/ads.php")
    fun getAdPopup(@FieldMap fields: Map<String, String>): Single<Response<AdStatusDao>>

    @FormUrlEncoded
    @POST("api/ads.php")
    fun adHomeClick(@FieldMap fields: Map<String, String>): Single<Response<StatusDao>>

    @FormUrlEncoded
    @POST("api/banners.php")
    fun bannersView(@FieldMap fields: Map<String, String>): Single<Response<StatusDao>>

    @FormUrlEncoded
    @POST("api/banners.php")
    fun bannersClick(@FieldMap fields: Map<String, String>): Single<Response<StatusDao>>

    @GET("json/programNowShowing.json")
    fun fetchNowShowing(): Single<Response<ProgramNowShowingStatus>>

    /**
     * The schedule file is a top-level JSON array, so it is parsed straight into a list.
     */
    @GET("json/schedule.json")
    fun getSchedule(): Single<Response<ArrayList<TabScheduleDao>>>

    @GET("json/schedule_download_file.json")
    fun getScheduleTitle(): Single<Response<ScheduleFileDao>>

    /**
     * The three json/{url} calls fetch any file name under json/ and differ only in the model Gson
     * fills. url is percent-encoded, so a slash in it becomes %2F rather than a subfolder.
     */
    @GET("json/{url}")
    fun getVodPage(@Path("url") url: String): Single<Response<VodPageDao>>

    @GET("json/{url}")
    fun getJsonData(@Path("url") url: String): Single<Response<NewsDetailReleaseDao>>

    @GET("json/{url}")
    fun getVod(@Path("url") url: String): Single<Response<VodEpisodeDao>>

}
