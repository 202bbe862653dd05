/*
 * Turns an Intent that opens this screen into a single routing decision for the UI. routeIntent
 * records the action, and for the two notification actions loadResult rebuilds a FirebaseDataDao
 * from the extras off the main thread. For pages that need it, requestDetail then sends a "read"
 * request, and handleResponse updates the badge count before emitting a route, a news item or a
 * rerun value. Missing extras, unknown pages, HTTP errors and thrown errors all end in
 * "main_home". Every subscription goes into disposables, which onCleared clears.
 */
package com.elrevio.gmm25.ui.firebase

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import io.reactivex.Single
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
    /**
     * Carries the payload's jsonUrl, not its id, when the page is "rerun".
     */
    val rerunId = SingleLiveEvent<String>()
    val resultData = SingleLiveEvent<NewsInfoDao>()
    val loading = SingleLiveEvent<Boolean>()

    /**
     * Written only by routeIntent; it holds an empty string when the Intent has no action.
     */
    var currentAction: String = ""
        private set

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * For example, action "notification_app" goes on to loadResult, while any other action, such
     * as the launcher's MAIN, or a null Intent, emits "main_home" at once.
     */
    fun routeIntent(intent: Intent?) {
        if (intent != null) {
            currentAction = intent.action ?: ""
            when (currentAction) {
                "OPEN_FIREBASE_ACTIVITY", "notification_app" -> {
                    loadResult(intent)
                }
                else -> {
                    // defaultก็ mainให้เลย
                    navigation.setValue("main_home")
                }
            }
        } else {
            navigation.setValue("main_home")
        }
    }

    private fun loadResult(intent: Intent) {
        // RxJava 2 does not allow a Single to emit null, so the possibly null result of
        // extractData is wrapped in OptionalModel and unwrapped in the consumer.
        disposables.add(
            Single.fromCallable(Callable { OptionalModel<FirebaseDataDao?>(extractData(intent)) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val data = it.value
                    if (data != null) {
                        // "messages" routes straight away with no server call; the other four
                        // known pages wait for the read request so the badge count is refreshed
                        // first.
                        when (data.page) {
                            "schedule", "home", "news", "rerun" -> {
                                requestDetail(data)
                            }
                            "messages" -> {
                                navigation.setValue("main_messages")
                            }
                            else -> { // defaultก็ mainให้เลย
                                navigation.setValue("main_home")
                            }
                        }
                    } else {
                        navigation.setValue("main_home")
                    }
                })
        )
    }

    @SuppressLint("LogNotTimber")
    private fun extractData(intent: Intent): FirebaseDataDao? {
        val bundle = intent.extras
        // With no extras there is nothing to route on, so null is returned and the caller falls
        // back to "main_home".
        if (bundle != null) {
            val id = bundle.getString("id")
            val page = bundle.getString("page")
            val jsonUrl = bundle.getString("jsonUrl")
            val messageJson = bundle.getString("messages")
            // The messages extra holds JSON text; a missing or empty value gives a null message
            // instead of reaching Gson.
            val message = if (messageJson.isNullOrEmpty()) null else Gson().fromJson<MessagesDao>(messageJson, ResultMessageTypeToken().type)
            Log.d(TAG, "page: $page")
            Log.d(TAG, "jsonUrl: $jsonUrl")
            Log.d(TAG, "message: $message")
            Log.d(TAG, "message: $messageJson")
            // Title and body are left empty; only id, page, jsonUrl and the parsed message go on
            // to routing.
            return FirebaseDataDao("", "", id, page, jsonUrl, message)
        }
        return null
    }

    private fun requestDetail(data: FirebaseDataDao) {
        // The response comes back on the main thread together with the original payload, so
        // handleResponse can pick the route by page.
        disposables.add(
            repository.readNotification(
                buildParams(
                    data
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    handleResponse(it, data)
                }, Consumer { e ->
                    handleError(e)
                })
        )
    }

    private fun buildParams(data: FirebaseDataDao?): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // The request carries action "read", the device id and auth token from ProfileAuth,
            // and the payload id, which is sent as an empty string when the payload or its id is
            // null.
            put("a", "read")
            put("UUID", ProfileAuth.instance.androidId)
            put("token", ProfileAuth.instance.token)
            put("id", data?.id ?: "")
        }
    }

    private fun handleResponse(response: Response<NotificationCountStatusDao>, data: FirebaseDataDao?) {
        // Loading is switched off before any branch, so it is cleared on both success and HTTP
        // failure.
        loading.setValue(false)
        if (response.isSuccessful()) {
            response.body()?.let {
                // The server's unread count replaces the local badge count, and 0 is used when the
                // field is null.
                BadgeManager.instance.count = it.countUnRead ?: 0
                if (data != null) {
                    when (data.page) {
                        "schedule" -> {
                            navigation.setValue("main_schedule")
                        }
                        "messages" -> {
                            navigation.setValue("main_messages")
                        }
                        "home" -> {
                            navigation.setValue("main_home")
                        }
                        "news" -> {
                            // The news item is built with "news" as its fifth argument and the
                            // payload's jsonUrl as its sixth; every other argument is an empty
                            // string.
                            resultData.setValue(NewsInfoDao("", "", "", "", "news", data.jsonUrl, ""))
                        }
                        "rerun" -> {
                            rerunId.setValue(data.jsonUrl ?: "")
                        }
                        else -> { // defaultก็ mainให้เลย
                            navigation.setValue("main_home")
                        }
                    }
                } else {
                    navigation.setValue("main_home")
                }
            }
        } else {
            Log.e(TAG, response.message())
            // The error text is derived from the status code and error body; the user is still
            // sent home afterwards.
            messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
            navigation.setValue("main_home")
        }
    }

    private fun handleError(e: Throwable) {
        // Covers network or conversion failures from readNotification, whose message may be null.
        Log.e(TAG, e.message ?: "")
        loading.setValue(false)
        messageLiveData.setValue(e.message)
        navigation.setValue("main_home")
    }

    /**
     * A TypeToken subclass gives Gson the MessagesDao type for parsing the messages extra.
     */
    class ResultMessageTypeToken : TypeToken<MessagesDao>()
}
