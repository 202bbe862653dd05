/*
 * Loads comments for one video and posts new ones through the repository, and reports the results
 * to the fragment as single-shot events. Each list response sets page and hasMore, and the
 * reported page decides where its comments go. Page 2 goes to moreComments, which appends, and any
 * other page goes to frontComments, which inserts at the top. CommentDao results are turned into
 * CommentItem list entries off the main thread. Failures go to messageLiveData, errorMessage or
 * loginRequired, depending on the kind.
 */
package com.elrevio.gmm25.ui.vod.play.comment

import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.comment.CommentDao
import com.elrevio.gmm25.comment.CommentItem
import com.elrevio.gmm25.vod2.VodPlay
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class CommentViewModel : BaseViewModel() {

    private val tag = "CommentViewModel"

    /**
     * Set only by loadData; while null, requests go out with empty parameter maps.
     */
    private var commentData : VodPlay? = null

    /**
     * Holds the page number from the last response, not a local counter, and starts at 1.
     */
    private var page = 1
    private var hasMore = false

    val moreComments = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val frontComments = SingleLiveEvent<ArrayList<ItemTypeParcel>>()

    val newComment = SingleLiveEvent<ItemTypeParcel>()

    val errorMessage = SingleLiveEvent<String>()

    val hasMoreLiveData = SingleLiveEvent<Boolean>()
    val refreshFinished = SingleLiveEvent<Unit>()

    val title = SingleLiveEvent<String>()
    val loginRequired = SingleLiveEvent<Unit>()
    val dismissSwitcher get() = dismissLiveData

    override fun onCleared() {
        super.onCleared()
        // Disposes pending network and conversion work so no result arrives after the view model
        // is gone.
        disposables.clear()
    }

    fun loadData(args : Bundle?) {
        // Missing arguments or no "data" parcel leave commentData null, and then nothing is
        // fetched.
        commentData = if (null != args) args.getParcelable<VodPlay>("data") else null
        commentData?.let { vod ->
            page = 1
            hasMore = false
            title.postValue(vod.commentCount)

            fetchComments()
        }
    }

    fun refresh() {
        // Sends the same request shape with the page value the server last reported.
        fetchComments()

    }

    fun postComment(text: String) {
        sendComment(text)
    }

    private fun fetchComments() {
        val params : HashMap<String, String> = HashMap()

        commentData?.let { vod ->
            params["a"]         = "getVodComment"
            params["UUID"]      = ProfileAuth.profile.androidId
            params["token"]     = ProfileAuth.profile.token
            params["vodID"]     = vod.vodId ?: ""
            params["epID"]      = vod.epId ?: ""
            params["page"]      = page.toString()
        }

        // Responses are handled on the main thread, so setting messageLiveData.value directly
        // below is allowed.
        disposables.add(repository
            .getVodComment(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    if (null != it.body()) {
                        // A missing page falls back to 1 and a missing nextPage to false.
                        page = it.body()?.page ?: 1
                        hasMore = it.body()?.nextPage ?: false

                        val commentSize = it.body()?.data?.size ?: 0
                        // Only non-empty results are converted. An empty first page (page 2) still
                        // fires dismissSwitcher so the placeholder goes away.
                        if (commentSize > 0) {
                            publishConverted(it.body()!!.data!!)

                        } else if (page == 2) {
                            dismissSwitcher.clear()

                        }

                        // Reached only when a body is present.
                        refreshFinished.clear()

                    } else {
                        if (page == 2) {
                            dismissSwitcher.clear()

                        }
                    }

                } else {
                    Log.e(tag, it.message())
                    // For an HTTP error, the status code and error body are turned into a
                    // user-facing message.
                    messageLiveData.value = ErrorMessages.instance.getErrorMessage(it.code(), it.errorBody())

                }

            }, {
                // Network or parsing exceptions show the exception message.
                Log.e(tag, it.message)
                messageLiveData.value = it.message
            })
        )

    }

    private fun publishConverted(comments : ArrayList<CommentDao>) {
        disposables.add(Single
            .fromCallable {
                return@fromCallable convertComments(comments)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The page is read when the converted list is delivered. A value of 2 means
                // appending, and anything else means inserting at the top.
                if (page == 2) {
                    moreComments.postValue(it)

                } else {
                    frontComments.postValue(it)

                }

                // hasMore is posted after the comments, so the pull gesture is enabled or disabled
                // once the new rows exist.
                hasMoreLiveData.postValue(hasMore)
            }, {
                Log.e(tag, it.message, it)
                messageLiveData.value = ErrorMessages.instance
                    .getResourceString(R.string.all_error_process_failed)
            })
        )
    }

    /**
     * Each CommentDao is written to JSON and read back as a CommentItem, so fields carry over by
     * JSON name, then tagged ItemType.ITEM. Order is kept, and an empty input gives an empty list.
     */
    private fun convertComments(comments : ArrayList<CommentDao>) : ArrayList<ItemTypeParcel> {
        val parcelables = ArrayList<ItemTypeParcel>()

        for (comment in comments) {
            val json = Gson().toJson(comment)
            val item = Gson().fromJson(json, CommentItem::class.java).apply {
                itemType = ItemType.ITEM
            }
            parcelables.add(item)

        }
        return parcelables

    }

    /**
     * A successful response with data appends the comment. A missing body or data posts a fixed
     * error text. A 401 fires loginRequired, and other HTTP errors or exceptions go to
     * messageLiveData.
     */
    private fun sendComment(text : String) {
        disposables.add(repository
            .commentVod(createSendParams(text))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    if (null != it.body()) {
                        it.body()?.data?.let {
                            appendNewComment(it)
                        } ?: kotlin.run {
                            errorMessage.postValue("ไม่มีข้อมูลจากเซฟเวอร์")
                        }

                    } else {
                        errorMessage.postValue("ไม่มีข้อมูลจากเซฟเวอร์")

                    }

                } else {
                    Log.e(tag, it.message())
                    if (it.code() == 401) {
                        loginRequired.clear()

                    } else {
                        messageLiveData.value = ErrorMessages.instance.getErrorMessage(it.code(), it.errorBody())

                    }

                }

            }, {
                Log.e(tag, it.message)
                messageLiveData.value = it.message
            })

        )
    }

    private fun appendNewComment(comment : CommentDao) {
        // The server's updated comment count replaces the title after each post.
        title.postValue(comment.commentCount)

        val json = Gson().toJson(comment)
        val item = Gson().fromJson(json, CommentItem::class.java).apply {
            itemType = ItemType.ITEM
        }

        newComment.postValue(item)
    }

    /**
     * Builds the same keys as fetchComments but uses the "commentVod" action and the text in place
     * of the page.
     */
    private fun createSendParams(text : String) : HashMap<String, String> {
        val params : HashMap<String, String> = HashMap()

        commentData?.let { vod ->
            params["a"]         = "commentVod"
            params["UUID"]      = ProfileAuth.profile.androidId
            params["token"]     = ProfileAuth.profile.token
            params["vodID"]     = vod.vodId ?: ""
            params["epID"]      = vod.epId ?: ""
            params["text"]      = text

        }

        return params
    }


}
