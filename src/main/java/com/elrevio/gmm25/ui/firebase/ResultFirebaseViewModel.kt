package com.elrevio.gmm25.ui.firebase

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import c.a.g_2
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.message.MessagesDao
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.notification.NotificationCountStatusDao
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.concurrent.Callable

class ResultFirebaseViewModel : BaseViewModel() {
    private val TAG = "ResultFirebaseViewModel"
    val navigation = SingleLiveEvent<String>()
    val rerunId = SingleLiveEvent<String>()
    val resultData = SingleLiveEvent<NewsInfoDao>()
    val loading = SingleLiveEvent<Boolean>()

    var currentAction: String = ""
        private set

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun routeIntent(intent: Intent?) {
        if (intent != null) {
            currentAction = intent.action ?: ""
            when (currentAction) {
                "OPEN_FIREBASE_ACTIVITY", "notification_app" -> {
                    loadResult(intent)
                }
                else -> {
                    // defaultก็ mainให้เลย
                    navigation.b("main_home")
                }
            }
        } else {
            navigation.b("main_home")
        }
    }

    private fun loadResult(intent: Intent) {
        disposables.add(
            g_2.a(Callable { OptionalModel<FirebaseDataDao?>(extractData(intent)) })
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .b(Consumer {
                    val data = it.value
                    if (data != null) {
                        when (data.page) {
                            "schedule", "home", "news", "rerun" -> {
                                requestDetail(data)
                            }
                            "messages" -> {
                                navigation.b("main_messages")
                            }
                            else -> { // defaultก็ mainให้เลย
                                navigation.b("main_home")
                            }
                        }
                    } else {
                        navigation.b("main_home")
                    }
                })
        )
    }

    @SuppressLint("LogNotTimber")
    private fun extractData(intent: Intent): FirebaseDataDao? {
        val bundle = intent.extras
        if (bundle != null) {
            val id = bundle.getString("id")
            val page = bundle.getString("page")
            val jsonUrl = bundle.getString("jsonUrl")
            val messageJson = bundle.getString("messages")
            val message = if (messageJson.isNullOrEmpty()) null else Gson().fromJson<MessagesDao>(messageJson, ResultMessageTypeToken().b())
            Log.d(TAG, "page: $page")
            Log.d(TAG, "jsonUrl: $jsonUrl")
            Log.d(TAG, "message: $message")
            Log.d(TAG, "message: $messageJson")
            return FirebaseDataDao("", "", id, page, jsonUrl, message)
        }
        return null
    }

    private fun requestDetail(data: FirebaseDataDao) {
        disposables.add(
            repository.readNotification(
                buildParams(
                    data
                )
            )
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a(Consumer {
                    handleResponse(it, data)
                }, Consumer { e ->
                    handleError(e)
                })
        )
    }

    private fun buildParams(data: FirebaseDataDao?): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("a", "read")
            put("UUID", ProfileAuth.instance.androidId)
            put("token", ProfileAuth.instance.displayName)
            put("id", data?.id ?: "")
        }
    }

    private fun handleResponse(response: Response<NotificationCountStatusDao>, data: FirebaseDataDao?) {
        loading.b(false)
        if (response.c()) {
            response.d()?.let {
                BadgeManager.instance.count = it.countUnRead ?: 0
                if (data != null) {
                    when (data.page) {
                        "schedule" -> {
                            navigation.b("main_schedule")
                        }
                        "messages" -> {
                            navigation.b("main_messages")
                        }
                        "home" -> {
                            navigation.b("main_home")
                        }
                        "news" -> {
                            resultData.b(NewsInfoDao("", "", "", "", "news", data.jsonUrl, ""))
                        }
                        "rerun" -> {
                            rerunId.b(data.jsonUrl ?: "")
                        }
                        else -> { // defaultก็ mainให้เลย
                            navigation.b("main_home")
                        }
                    }
                } else {
                    navigation.b("main_home")
                }
            }
        } else {
            Log.e(TAG, response.b())
            messageLiveData.b(ErrorMessages.getErrorMessage(response.a(), response.e()))
        }
    }

    private fun handleError(e: Throwable) {
        Log.e(TAG, e.message)
        loading.b(false)
        messageLiveData.b(e.message)
    }

    class ResultMessageTypeToken : TypeToken<MessagesDao>()
}
