package com.elrevio.gmm25.network

import io.reactivex.Single as g_2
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
import retrofit2.Response as r
import retrofit2.http.FieldMap as d_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.GET as f_2
import retrofit2.http.Multipart as l
import retrofit2.http.POST as o
import retrofit2.http.Part as q
import retrofit2.http.Path as s
import java.util.ArrayList
import okhttp3.RequestBody as ab
import okhttp3.MultipartBody as w
import retrofit2.http.PartMap

@JvmSuppressWildcards
interface ServiceEndPoint {

    @f_2("json/home.json")
    fun fetchHomeData(): g_2<r<HomeDao>>

    @e_2
    @o("api/vod.php")
    fun getContinueWatching(@d_2 fields: Map<String, String>): g_2<r<VodWatchingStatusDao>>

    @f_2("json/news.json")
    fun loadNews(): g_2<r<NewsBannerDao>>

    @f_2("json/rerun.json")
    fun getVodBanners(): g_2<r<VodBannerDao>>

    @e_2
    @o("api/vod.php")
    fun getVodContent(@d_2 fields: Map<String, String>): g_2<r<VodChannelsPlayStatus>>

    @e_2
    @o("api/vod.php")
    fun setVodLike(@d_2 fields: Map<String, String>): g_2<r<VodLikeStatusDao >>

    @e_2
    @o("api/vod.php")
    fun addVodView(@d_2 fields: Map<String, String>): g_2<r<StatusDao >>

    @e_2
    @o("api/vod.php")
    fun setChannelSubscribe(@d_2 fields: Map<String, String>): g_2<r<SubscribeCountStatusDao >>

    @e_2
    @o("api/vod.php")
    fun subscribe(@d_2 fields: Map<String, String>): g_2<r<SubscribeStatusDao >>

    @e_2
    @o("api/vod.php")
    fun getVodComment(@d_2 fields: Map<String, String>): g_2<r<CommentStatusDao>>

    @e_2
    @o("api/vod.php")
    fun commentVod(@d_2 fields: Map<String, String>): g_2<r<PostCommentStatusDao>>

    @e_2
    @o("api/news.php")
    fun postNewsList(@d_2 fields: Map<String, String>): g_2<r<NewsSearchStatus>>

    @e_2
    @o("api/news.php")
    fun postNewsDetail(@d_2 fields: Map<String, String>): g_2<r<StatusDao >>

    @e_2
    @o("api/messages.php")
    fun postMessages(@d_2 fields: Map<String, String>): g_2<r<MessageStatusDao >>

    @l
    @o("api/messages.php")
    fun uploadMessages(@PartMap parts: Map<String, ab>): g_2<r<PostMessageStatusDao>>

    @l
    @o("api/messages.php")
    fun uploadMessage(@PartMap parts: Map<String, ab>, @q file: w.Part?): g_2<r<PostMessageStatusDao>>

    @e_2
    @o("api/cookie.php")
    fun postCookie(@d_2 fields: SaveRequest): g_2<r<StatusDao>>

    @e_2
    @o("api/user.php")
    fun signIn(@d_2 fields: Map<String, String>): g_2<r<ProfileStatusDao>>

    @e_2
    @o("api/user.php")
    fun getProfile(@d_2 fields: Map<String, String>): g_2<r<ProfileStatusDao>>

    @l
    @o("api/user.php")
    fun createProfile(@PartMap parts: Map<String, ab>): g_2<r<ProfileStatusDao>>

    @l
    @o("api/user.php")
    fun createProfileWithImage(@PartMap parts: Map<String, ab>, @q file: w.Part?): g_2<r<ProfileStatusDao>>

    @l
    @o("api/user.php")
    fun updateProfileWithFile(@PartMap parts: Map<String, ab>, @q file: w.Part?): g_2<r<ProfileStatusDao>>

    @l
    @o("api/user.php")
    fun updateProfile(@PartMap parts: Map<String, ab>): g_2<r<ProfileStatusDao>>

    @e_2
    @o("api/notification.php")
    fun postNotificationList(@d_2 fields: Map<String, String>): g_2<r<NotificationStatusDao>>

    @e_2
    @o("api/notification.php")
    fun readNotification(@d_2 fields: Map<String, String>): g_2<r<NotificationCountStatusDao>>

    @e_2
    @o("api/notification.php")
    fun postNotificationStatus(@d_2 fields: Map<String, String>): g_2<r<NotificationCountStatusDao>>

    @e_2
    @o("api/ads.php")
    fun login(@d_2 fields: Map<String, String>): g_2<r<AdHomeStatusDao>>

    @e_2
    @o("api/ads.php")
    fun getAdPopup(@d_2 fields: Map<String, String>): g_2<r<AdStatusDao>>

    @e_2
    @o("api/ads.php")
    fun adHomeClick(@d_2 fields: Map<String, String>): g_2<r<StatusDao>>

    @e_2
    @o("api/banners.php")
    fun bannersView(@d_2 fields: Map<String, String>): g_2<r<StatusDao>>

    @e_2
    @o("api/banners.php")
    fun bannersClick(@d_2 fields: Map<String, String>): g_2<r<StatusDao>>

    @f_2("json/programNowShowing.json")
    fun fetchNowShowing(): g_2<r<ProgramNowShowingStatus>>

    @f_2("json/schedule.json")
    fun getSchedule(): g_2<r<ArrayList<TabScheduleDao>>>

    @f_2("json/schedule_download_file.json")
    fun getScheduleTitle(): g_2<r<ScheduleFileDao>>

    @f_2("json/{url}")
    fun getVodPage(@s("url") url: String): g_2<r<VodPageDao>>

    @f_2("json/{url}")
    fun getJsonData(@s("url") url: String): g_2<r<NewsDetailReleaseDao>>

    @f_2("json/{url}")
    fun getVod(@s("url") url: String): g_2<r<VodEpisodeDao>>

}
