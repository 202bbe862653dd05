/*
 * Runs a chat screen. It loads messages page by page from the repository and turns each server
 * record into a list item whose view type depends on the sender and the content type. It also
 * sends text and image messages and reports every outcome through one-shot events that the screen
 * observes. Network and conversion work runs on the io scheduler, and results arrive back on the
 * main thread. Each subscription is added to the inherited disposables. The page counter is shared
 * state: loadNextPage and reloadFirstPage set it before loadMessages runs, and the handlers read
 * it again to choose between the first-page event and the older-messages event. Sending an image
 * takes two steps: prepareImageItem first compresses the picked photo into a local item, and then
 * uploadImage uploads that file.
 */
package com.elrevio.gmm25.ui.message

import android.content.Context
import android.net.Uri
import android.util.Log

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.message.MessageStatusDao
import com.elrevio.gmm25.message.MessagesDao
import com.elrevio.gmm25.message.dao.PostMessageStatusDao
import com.elrevio.gmm25.message.dao.PostPhotoDao
import com.elrevio.gmm25.message.dao.PostPhotoLoadDao
import com.elrevio.gmm25.message.dao.PostPhotoLocalDao
import com.elrevio.gmm25.message.dao.PostTextDao
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.message.item.ImageItem
import com.elrevio.gmm25.message.item.LocalImageItem
import com.elrevio.gmm25.message.item.PendingImageItem
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.ui.main.MainManager
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.ImageCompressor
import com.elrevio.gmm25.util.MultipartUtil
import com.elrevio.gmm25.util.SingleLiveEvent
import com.filepath.uri.util.UriPathResolver
import com.google.gson.Gson

import retrofit2.Response

import java.util.concurrent.Callable

import okhttp3.RequestBody

class MessageViewModel : BaseViewModel() {
    private val TAG = "MessageViewModel"
    val refreshEvent = SingleLiveEvent<Unit>()
    val hasMoreEvent = SingleLiveEvent<Boolean>()
    /**
     * Send failures are reported here, except that a non-401 HTTP failure on a text send goes to
     * the inherited messageLiveData, so the screen has to observe both.
     */
    val errorMessage = SingleLiveEvent<String>()
    /**
     * Receives a locally built outgoing text bubble. sendTextMessage posts it here and makes no
     * request.
     */
    val newMessage = SingleLiveEvent<ChatMessage>()
    val pendingImages = SingleLiveEvent<ArrayList<PendingImageItem>>()
    val textSendResult = SingleLiveEvent<PostTextDao>()
    val imageSendResult = SingleLiveEvent<PostPhotoLocalDao>()
    val fileSendResult = SingleLiveEvent<PostPhotoDao>()

    /**
     * Receives the converted items only when page is 1. Later pages go to olderMessages.
     */
    val newMessages = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val olderMessages = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val pickImageEvent = SingleLiveEvent<Unit>()
    val captureImageEvent = SingleLiveEvent<Unit>()
    val unauthorizedEvent = SingleLiveEvent<Unit>()

    /**
     * Page number sent with getMessages, starting at 1. It is read again when a response arrives,
     * so results are routed by its value at that moment, not by its value when the request was
     * made.
     */
    private var page = 1
    /**
     * Written only by onVisibilityChanged. Only a change to true triggers any work.
     */
    private var visible = false
    /**
     * Written only through setLoaded. While it is true, checkLoginAndLoad skips its first-page
     * load, but onVisibilityChanged still reloads.
     */
    private var loaded = false
    /**
     * Holds the response's nextPage flag, with null counted as false. It is re-published through
     * hasMoreEvent with every non-empty page.
     */
    private var hasMore = false

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the subscriptions that every asynchronous method in this class has added to
        // disposables.
        disposables.clear()
    }

    fun sendTextMessage(text: String) {
        // The sender "me" with type "text" is the same combination that convertMessages maps to
        // ITEM_3, so own texts built locally and own texts loaded from the server share one view
        // type.
        val newChatMessage = ChatMessage(
            "me",
            ProfileAuth.getInstance().getProfile()?.provinceName,
            ProfileAuth.getInstance().getProfile()?.profileImg,
            "text",
            "",
            text,
            "",
            false
        )
        newChatMessage.setItemType(ItemType.ITEM_3)
        newMessage.postValue(newChatMessage)
    }

    /**
     * Increments page before requesting. After the first load this asks for page 2, and its
     * results go to olderMessages.
     */
    fun loadNextPage() {
        page++
        loadMessages()
    }

    fun reloadFirstPage() {
        page = 1
        loadMessages()
    }

    private fun loadMessages() {
        // doOnSubscribe sits below subscribeOn, so showFirstPageLoading runs on the calling thread
        // at subscribe time, before the request starts.
        val getMessages = repository.postMessages(buildMessagesParams())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer { showFirstPageLoading() })
            .subscribe(Consumer { handleMessagesResponse(it) }, Consumer { handleLoadError(it) })
        disposables.add(getMessages)
    }

    /**
     * Only a first-page load signals loading. Paging to older messages shows nothing here.
     */
    private fun showFirstPageLoading() {
        if (page == 1) {
            loadingLiveData.clear()
        }
    }

    /**
     * Handles four outcomes. A body with data goes to publishMessages. A missing body or null or
     * empty data fires dismissLiveData, but only on page 1, so an empty later page is silent. A
     * 401 fires unauthorizedEvent. Any other error code is converted to text by ErrorMessages.
     * hasMore is updated whenever a body exists, even when its data is empty.
     */
    private fun handleMessagesResponse(response: Response<MessageStatusDao>) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                response.body()?.let { updateHasMore(it) }
                if (response.body()?.data.isNullOrEmpty()) {
                    if (page == 1) {
                        dismissLiveData.clear()
                    }
                } else {
                    // The non-null assertion holds because isNullOrEmpty was checked on the same
                    // body just above.
                    publishMessages(response.body()?.data!!)
                }
            } else {
                if (page == 1) {
                    dismissLiveData.clear()
                }
            }
        } else {
            Log.e(TAG, response.message())
            if (response.code() == 401) {
                unauthorizedEvent.clear()
            } else {
                messageLiveData.setValue(
                    ErrorMessages.getErrorMessage(
                        response.code(),
                        response.errorBody()
                    )
                )
            }
        }
    }

    /**
     * Covers transport failures and exceptions, as opposed to HTTP error codes. A throwable
     * without a message passes null to messageLiveData.
     */
    private fun handleLoadError(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: "")
        messageLiveData.setValue(throwable.message)
    }

    private fun updateHasMore(body: MessageStatusDao) {
        hasMore = body.nextPage ?: false
    }

    /**
     * Reads the token and device id from ProfileAuth on every call, so a fresh login takes effect
     * on the next page request.
     */
    private fun buildMessagesParams(): HashMap<String, String> {
        val optionMap = HashMap<String, String>()
        optionMap.put("a", "getMessages")
        optionMap.put("UUID", ProfileAuth.getInstance().getAndroidId())
        optionMap.put("token", ProfileAuth.getInstance().token)
        optionMap.put("room", "all")
        optionMap.put("page", page.toString())
        return optionMap
    }

    /**
     * Converts off the main thread. The page check happens on delivery: if page is 1 the list goes
     * to newMessages, and if page is 3 it goes to olderMessages. Both branches re-publish hasMore.
     * A conversion exception becomes the generic process-failed message.
     */
    private fun publishMessages(data: ArrayList<MessagesDao>) {
        val getMessages = Single.fromCallable(Callable {
            OptionalModel(
                convertMessages(
                    data
                )
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    if (page == 1) {
                        newMessages.postValue(it.value)
                        hasMoreEvent.postValue(hasMore)
                    } else {
                        olderMessages.postValue(it.value)
                        hasMoreEvent.postValue(hasMore)
                    }
                },
                Consumer {
                    Log.e(TAG, it.message, it)
                    messageLiveData.setValue(
                        ErrorMessages
                            .getResourceString(R.string.all_error_process_failed)
                    )
                })
        disposables.add(getMessages)
    }

    /**
     * Copies each record into a ChatMessage by round-tripping it through JSON, so only fields
     * whose JSON names match are carried over. For messages from "me", the type image gives ITEM_4
     * and any other type gives ITEM_3. For other senders, image gives ITEM_2, vod gives ITEM_8 and
     * anything else gives ITEM_1. The output keeps the input order, and an empty input yields an
     * empty list.
     */
    private fun convertMessages(data: ArrayList<MessagesDao>): ArrayList<ItemTypeParcel> {
        val messages = ArrayList<ItemTypeParcel>()
        for (m in data) {
            val message = Gson().fromJson(Gson().toJson(m), ChatMessage::class.java)
            if (message.messagesFrom == "me") {
                if (message.type == "image") {
                    message.setItemType(ItemType.ITEM_4)
                } else {
                    message.setItemType(ItemType.ITEM_3)
                }
            } else {
                if (message.type == "image") {
                    message.setItemType(ItemType.ITEM_2)
                } else if (message.type == "vod") {
                    message.setItemType(ItemType.ITEM_8)
                } else {
                    message.setItemType(ItemType.ITEM_1)
                }
            }
            messages.add(message)
        }
        return messages
    }

    /**
     * The caller's PostTextDao, including its list position, is passed to both handlers so the
     * result can replace the same row.
     */
    fun sendTextItem(postTextDao: PostTextDao) {
        val sendTextMessages = repository.uploadMessages(buildTextParams(postTextDao))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { handleTextResponse(it, postTextDao) },
                Consumer { handleTextError(it, postTextDao) })
        disposables.add(sendTextMessages)
    }

    private fun handleTextResponse(
        response: Response<PostMessageStatusDao>,
        postTextDao: PostTextDao
    ) {
        // On success, a new ChatMessage built from the returned data, marked ITEM_3 with resend
        // false, is published together with the original position. If Gson returns null, nothing
        // is published and the row keeps its pending state.
        if (response.isSuccessful()) {
            if (response.body()?.data != null) {
                val chatMessage = Gson().fromJson(Gson().toJson(response.body()?.data), ChatMessage::class.java)
                if (chatMessage != null) {
                    chatMessage.setItemType(ItemType.ITEM_3)
                    chatMessage.setResend(false)
                    textSendResult.setValue(PostTextDao(chatMessage, postTextDao.position))
                }
            } else {
                errorMessage.setValue(
                    ErrorMessages.getResourceString(R.string.all_error_empty)
                )
                // On failure the original message is reused. The fixed failure text is written
                // into its time field, resend is set to true, and the message is published back at
                // the same position.
                postTextDao.message?.setTime("ส่งข้อความไม่สำเร็จ")
                postTextDao.message?.setResend(true)
                textSendResult.setValue(postTextDao)
            }
        } else {
            Log.e(TAG, response.message())
            // A 401 only fires unauthorizedEvent. No textSendResult is sent, so the row is not
            // marked as failed.
            if (response.code() == 401) {
                unauthorizedEvent.clear()
            } else {
                messageLiveData.setValue(
                    ErrorMessages.getErrorMessage(
                        response.code(),
                        response.errorBody()
                    )
                )
                postTextDao.message?.setTime("ส่งข้อความไม่สำเร็จ")
                postTextDao.message?.setResend(true)
                textSendResult.setValue(postTextDao)
            }
        }
    }

    /**
     * Applies the same failure marking as the HTTP error path, but reports through errorMessage
     * instead of messageLiveData.
     */
    private fun handleTextError(throwable: Throwable, postTextDao: PostTextDao) {
        Log.e(TAG, throwable.message ?: "")
        errorMessage.setValue(throwable.message)
        postTextDao.message?.setTime("ส่งข้อความไม่สำเร็จ")
        postTextDao.message?.setResend(true)
        textSendResult.setValue(postTextDao)
    }

    /**
     * Every value becomes a multipart text part. A null message passes a null text to
     * createTextBody.
     */
    private fun buildTextParams(postTextDao: PostTextDao): HashMap<String, RequestBody> {
        val optionMap = HashMap<String, RequestBody>()
        optionMap.put("a", toRequestBody("sendMessages"))
        optionMap.put("UUID", toRequestBody(ProfileAuth.getInstance().getAndroidId()))
        optionMap.put("token", toRequestBody(ProfileAuth.getInstance().token))
        optionMap.put("room", toRequestBody("all"))
        optionMap.put("sendTo", toRequestBody("123"))
        optionMap.put("type", toRequestBody("text"))
        optionMap.put("text", toRequestBody(postTextDao.message?.text))
        return optionMap
    }

    /**
     * Compression runs on io. uploadImage is then called on the main thread and subscribes its own
     * io request. An exception thrown while building the item, including the non-null assertion on
     * the photo file, reaches the error consumer as the process-failed message.
     */
    fun prepareImageItem(context: Context, postPhotoLoadDao: PostPhotoLoadDao) {
        val getMessagesController = Single.fromCallable(Callable {
            OptionalModel(
                buildImageItem(
                    context,
                    postPhotoLoadDao
                )
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { if (it.value != null) uploadImage(it.value) else messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_process_failed)) },
                Consumer {
                    Log.e(TAG, it.message, it)
                    messageLiveData.setValue(
                        ErrorMessages
                            .getResourceString(R.string.all_error_process_failed)
                    )
                })
        disposables.add(getMessagesController)
    }

    private fun buildImageItem(
        context: Context,
        postPhotoLoadDao: PostPhotoLoadDao
    ): PostPhotoLocalDao {
        // The compressed temp file, not the picked original, becomes the item's file. The list
        // position from postPhotoLoadDao is carried through unchanged.
        val localImageItem = LocalImageItem(
            "me", ProfileAuth.getInstance().getProfile()?.provinceName,
            ProfileAuth.getInstance().getProfile()?.profileImg,
            "image",
            ImageCompressor.compressToTempFile(context, postPhotoLoadDao.photo.file!!),
            "",
            true
        )
        localImageItem.setItemType(ItemType.ITEM_5)
        localImageItem.setResend(false)
        return PostPhotoLocalDao(localImageItem, postPhotoLoadDao.position)
    }

    fun uploadImage(postPhotoDao: PostPhotoLocalDao) {
        // Returns without sending any event when the file is null, so the caller's row stays as it
        // is.
        if (postPhotoDao.photo.file == null) return
        // The file goes in the part named imageFile, alongside the text parts from
        // buildImageParams.
        val uploadImageMessagesController = repository.uploadMessage(
            buildImageParams(),
            MultipartUtil.createFilePart(postPhotoDao.photo.file!!, "imageFile")
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { handleImageResponse(it, postPhotoDao) },
                Consumer { handleImageError(it, postPhotoDao) })
        disposables.add(uploadImageMessagesController)
    }

    /**
     * On success the server's message and the local file are combined into an ImageItem of type
     * ITEM_6, published through fileSendResult at the original position. Every failure, including
     * a 401 that is not treated separately here, relabels the local item as ITEM_7 with resend
     * true and publishes it through imageSendResult instead.
     */
    private fun handleImageResponse(
        response: Response<PostMessageStatusDao>,
        postPhotoDao: PostPhotoLocalDao
    ) {
        if (response.isSuccessful()) {
            if (response.body()?.data != null) {
                val imageMessage =
                    Gson().fromJson(Gson().toJson(response.body()?.data), ChatMessage::class.java)
                // The conversion result may be null. In that case resend is skipped and the
                // ImageItem receives null.
                imageMessage?.setResend(false)
                val imageItem = ImageItem(imageMessage, postPhotoDao.photo.file)
                imageItem.setItemType(ItemType.ITEM_6)
                fileSendResult.setValue(PostPhotoDao(imageItem, postPhotoDao.position))
            } else {
                errorMessage.setValue(
                    ErrorMessages.getResourceString(R.string.all_error_empty)
                )
                postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
                postPhotoDao.photo.setResend(true)
                postPhotoDao.photo.setItemType(ItemType.ITEM_7)
                imageSendResult.setValue(postPhotoDao)
            }
        } else {
            Log.e(TAG, response.message())
            errorMessage.setValue(
                ErrorMessages.getErrorMessage(
                    response.code(),
                    response.errorBody()
                )
            )
            postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
            postPhotoDao.photo.setResend(true)
            postPhotoDao.photo.setItemType(ItemType.ITEM_7)
            imageSendResult.setValue(postPhotoDao)
        }
        // Reads the body again after the branches. On an error response the body is null, so an
        // empty string is logged.
        Log.d(TAG, response.body()?.data?.text ?: "")
    }

    /**
     * Uses the same failure marking as the HTTP error path: failure text in the time field, resend
     * true, ITEM_7, published at the same position.
     */
    private fun handleImageError(throwable: Throwable, postPhotoDao: PostPhotoLocalDao) {
        Log.e(TAG, throwable.message ?: "")
        errorMessage.setValue(throwable.message)
        postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
        postPhotoDao.photo.setResend(true)
        postPhotoDao.photo.setItemType(ItemType.ITEM_7)
        imageSendResult.setValue(postPhotoDao)
    }

    /**
     * Matches the text parameters apart from type image and an empty text. The image itself
     * travels as a separate part.
     */
    private fun buildImageParams(): HashMap<String, RequestBody> {
        val optionMap = HashMap<String, RequestBody>()
        optionMap.put("a", toRequestBody("sendMessages"))
        optionMap.put("UUID", toRequestBody(ProfileAuth.getInstance().getAndroidId()))
        optionMap.put("token", toRequestBody(ProfileAuth.getInstance().token))
        optionMap.put("room", toRequestBody("all"))
        optionMap.put("sendTo", toRequestBody("123"))
        optionMap.put("type", toRequestBody("image"))
        optionMap.put("text", toRequestBody(""))
        return optionMap
    }

    private fun toRequestBody(value: String?) = MultipartUtil.createTextBody(value)

    /**
     * Becoming visible always reloads page 1 and ignores loaded. Becoming hidden only records the
     * state.
     */
    fun onVisibilityChanged(visible: Boolean) {
        this.visible = visible
        if (this.visible) {
            reloadFirstPage()
            markMessagesRead()
        }
    }

    fun markMessagesRead() {
        // The badge is cleared only while the selected tab is "messages", so becoming visible on
        // another tab leaves it as it is.
        if (MainManager.getInstance().getSelectedTab() == "messages") {
            BadgeManager.getInstance().clear()
        }
    }

    /**
     * Resolves the paths off the main thread. pendingImages receives the items in the same order
     * as the Uris. An exception during resolution becomes the process-failed message.
     */
    fun addImages(context: Context, images: ArrayList<Uri>) {
        val addImagesController = Single.fromCallable(Callable {
            OptionalModel(
                buildImageMessages(
                    context,
                    images
                )
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { pendingImages.setValue(it.value) }, Consumer {
                Log.e(TAG, it.message, it)
                messageLiveData.setValue(
                    ErrorMessages
                        .getResourceString(R.string.all_error_process_failed)
                )
            })
        disposables.add(addImagesController)
    }

    /**
     * Unlike buildImageItem, this does not compress anything. Each item stores the path resolved
     * from its Uri, with type ITEM_5 and resend false.
     */
    private fun buildImageMessages(context: Context, images: ArrayList<Uri>): ArrayList<PendingImageItem> {
        val pendingImages = ArrayList<PendingImageItem>()
        for (image in images) {
            val localImageItem = PendingImageItem(
                "me", ProfileAuth.getInstance().getProfile()?.provinceName,
                ProfileAuth.getInstance().getProfile()?.profileImg,
                "image",
                UriPathResolver.getPath(image, context),
                "",
                true
            )
            localImageItem.setItemType(ItemType.ITEM_5)
            localImageItem.setResend(false)
            pendingImages.add(localImageItem)
        }
        return pendingImages
    }

    fun emitPhotoSourceEvent(source: Int) {
        // A source of 1 fires captureImageEvent. Every other value, 0 included, fires
        // pickImageEvent.
        if (source == 1) {
            captureImageEvent.clear()
        } else {
            pickImageEvent.clear()
        }
    }

    fun checkLoginAndLoad() {
        // A logged-out user gets unauthorizedEvent and no request is made.
        if (ProfileAuth.getInstance().isLoggedIn()) {
            if (!loaded) {
                reloadFirstPage()
            }
        } else {
            unauthorizedEvent.clear()
        }
    }

    // The names MessageFragment uses for the events and actions above
    val loading get() = loadingLiveData
    val noMessages get() = dismissLiveData
    val toastMessage get() = messageLiveData
    val refreshFinished get() = refreshEvent
    /**
     * refreshEnabled is hasMoreEvent, so it carries the nextPage flag from each published page.
     */
    val refreshEnabled get() = hasMoreEvent
    val textMessageUpdated get() = textSendResult
    val localPhotoUpdated get() = imageSendResult
    val photoUpdated get() = fileSendResult
    /**
     * Only first-page results are exposed here. olderMessages and newMessage have no alias in this
     * list.
     */
    val messages get() = newMessages
    val pickImage get() = pickImageEvent
    val captureImage get() = captureImageEvent
    val loginRequired get() = unauthorizedEvent

    /**
     * Each alias below forwards its arguments unchanged to the matching method above.
     */
    fun sendMessage(text: String) = sendTextMessage(text)

    fun loadOlderMessages() = loadNextPage()

    fun postText(postTextDao: PostTextDao) = sendTextItem(postTextDao)

    fun uploadPhoto(context: Context, postPhotoLoadDao: PostPhotoLoadDao) = prepareImageItem(context, postPhotoLoadDao)

    fun postLocalPhoto(postPhotoDao: PostPhotoLocalDao) = uploadImage(postPhotoDao)

    fun onPhotoSourceSelected(source: Int) = emitPhotoSourceEvent(source)

    fun uploadImages(context: Context, images: ArrayList<Uri>) = addImages(context, images)
}
