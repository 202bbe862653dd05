package com.elrevio.gmm25.ui.message

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData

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
    val loadingState = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()
    val newMessage = SingleLiveEvent<ChatMessage>()
    val pendingImages = SingleLiveEvent<ArrayList<PendingImageItem>>()
    val textSendResult = MutableLiveData<PostTextDao>()
    val imageSendResult = MutableLiveData<PostPhotoLocalDao>()
    val fileSendResult = MutableLiveData<PostPhotoDao>()

    val newMessages = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val olderMessages = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val moreEvent = SingleLiveEvent<Unit>()
    val reloadEvent = SingleLiveEvent<Unit>()
    val unauthorizedEvent = SingleLiveEvent<Unit>()

    private var page = 1
    private var visible = false
    private var loaded = false
    private var hasMore = false

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun onCleared() {
        super.onCleared()
        disposables.a()
    }

    fun sendTextMessage(text: String) {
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
        newMessage.a(newChatMessage)
    }

    fun loadNextPage() {
        page++
        loadMessages()
    }

    fun reloadFirstPage() {
        page = 1
        loadMessages()
    }

    private fun loadMessages() {
        val getMessages = repository.postMessages(buildMessagesParams())
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(Consumer { emitRefreshEvent() })
            .a(Consumer { handleMessagesResponse(it) }, Consumer { handleLoadError(it) })
        disposables.a(getMessages)
    }

    private fun emitRefreshEvent() {
        if (page == 1) {
            loadingLiveData.clear()
        }
    }

    private fun handleMessagesResponse(response: Response<MessageStatusDao>) {
        if (response.c()) {
            if (response.d() != null) {
                response.d()?.let { updateHasMore(it) }
                if (response.d()?.data.isNullOrEmpty()) {
                    if (page == 1) {
                        dismissLiveData.clear()
                    }
                } else {
                    publishMessages(response.d()?.data!!)
                    publishMessages(response.d()?.data!!)
                }
            } else {
                if (page == 1) {
                    dismissLiveData.clear()
                }
            }
        } else {
            Log.e(TAG, response.b())
            if (response.a() == 401) {
                unauthorizedEvent.clear()
            } else {
                messageLiveData.b(
                    ErrorMessages.getErrorMessage(
                        response.a(),
                        response.e()
                    )
                )
            }
        }
    }

    private fun handleLoadError(throwable: Throwable) {
        Log.e(TAG, throwable.message)
        messageLiveData.b(throwable.message)
    }

    private fun updateHasMore(body: MessageStatusDao) {
        hasMore = body.nextPage ?: false
    }

    private fun buildMessagesParams(): HashMap<String, String> {
        val optionMap = HashMap<String, String>()
        optionMap.put("a", "getMessages")
        optionMap.put("UUID", ProfileAuth.getInstance().getAndroidId())
        optionMap.put("token", ProfileAuth.getInstance().getDisplayName())
        optionMap.put("room", "all")
        optionMap.put("page", page.toString())
        return optionMap
    }

    private fun publishMessages(data: ArrayList<MessagesDao>) {
        val getMessages = Single.a(Callable {
            OptionalModel(
                convertMessages(
                    data
                )
            )
        })
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(
                Consumer {
                    if (page == 1) {
                        newMessages.a(it.value)
                        loadingState.a(hasMore)
                    } else {
                        olderMessages.a(it.value)
                        loadingState.a(hasMore)
                    }
                },
                Consumer {
                    Log.e(TAG, it.message, it)
                    messageLiveData.b(
                        ErrorMessages
                            .getResourceString(R.string.all_error_process_failed)
                    )
                })
        disposables.a(getMessages)
    }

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

    fun sendTextItem(postTextDao: PostTextDao) {
        val sendTextMessages = repository.uploadMessages(buildTextParams(postTextDao))
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(
                Consumer { handleTextResponse(it, postTextDao) },
                Consumer { handleTextError(it, postTextDao) })
        disposables.a(sendTextMessages)
    }

    private fun handleTextResponse(
        response: Response<PostMessageStatusDao>,
        postTextDao: PostTextDao
    ) {
        if (response.c()) {
            if (response.d()?.data != null) {
                val chatMessage = Gson().fromJson(Gson().toJson(response.d()?.data), ChatMessage::class.java)
                if (chatMessage != null) {
                    chatMessage.setItemType(ItemType.ITEM_3)
                    chatMessage.setResend(false)
                    textSendResult.b(PostTextDao(chatMessage, postTextDao.position))
                }
            } else {
                errorMessage.b(
                    ErrorMessages.getResourceString(R.string.all_error_empty)
                )
                postTextDao.message?.setTime("ส่งข้อความไม่สำเร็จ")
                postTextDao.message?.setResend(true)
                textSendResult.b(postTextDao)
            }
        } else {
            Log.e(TAG, response.b())
            if (response.a() == 401) {
                unauthorizedEvent.clear()
            } else {
                messageLiveData.b(
                    ErrorMessages.getErrorMessage(
                        response.a(),
                        response.e()
                    )
                )
            }
        }
    }

    private fun handleTextError(throwable: Throwable, postTextDao: PostTextDao) {
        Log.e(TAG, throwable.message)
        errorMessage.b(throwable.message)
        postTextDao.message?.setTime("ส่งข้อความไม่สำเร็จ")
        postTextDao.message?.setResend(true)
        textSendResult.b(postTextDao)
    }

    private fun buildTextParams(postTextDao: PostTextDao): HashMap<String, RequestBody> {
        val optionMap = HashMap<String, RequestBody>()
        optionMap.put("a", toRequestBody("sendMessages"))
        optionMap.put("UUID", toRequestBody(ProfileAuth.getInstance().getAndroidId()))
        optionMap.put("token", toRequestBody(ProfileAuth.getInstance().getDisplayName()))
        optionMap.put("room", toRequestBody("all"))
        optionMap.put("sendTo", toRequestBody("123"))
        optionMap.put("type", toRequestBody("text"))
        optionMap.put("text", toRequestBody(postTextDao.message?.text))
        return optionMap
    }

    fun prepareImageItem(context: Context, postPhotoLoadDao: PostPhotoLoadDao) {
        val getMessagesController = Single.a(Callable {
            OptionalModel(
                buildImageItem(
                    context,
                    postPhotoLoadDao
                )
            )
        })
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(
                Consumer { if (it.value != null) uploadImage(it.value) else messageLiveData.b(ErrorMessages.getResourceString(R.string.all_error_process_failed)) },
                Consumer {
                    Log.e(TAG, it.message, it)
                    messageLiveData.b(
                        ErrorMessages
                            .getResourceString(R.string.all_error_process_failed)
                    )
                })
        disposables.a(getMessagesController)
    }

    private fun buildImageItem(
        context: Context,
        postPhotoLoadDao: PostPhotoLoadDao
    ): PostPhotoLocalDao {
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
        if (postPhotoDao.photo.file == null) return
        val uploadImageMessagesController = repository.uploadMessage(
            buildImageParams(),
            MultipartUtil.createFilePart(postPhotoDao.photo.file!!, "imageFile")
        )
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(
                Consumer { handleImageResponse(it, postPhotoDao) },
                Consumer { handleImageError(it, postPhotoDao) })
        disposables.a(uploadImageMessagesController)
    }

    private fun handleImageResponse(
        response: Response<PostMessageStatusDao>,
        postPhotoDao: PostPhotoLocalDao
    ) {
        if (response.c()) {
            if (response.d()?.data != null) {
                val imageMessage =
                    Gson().fromJson(Gson().toJson(response.d()?.data), ChatMessage::class.java)
                imageMessage?.setResend(false)
                val imageItem = ImageItem(imageMessage, postPhotoDao.photo.file)
                imageItem.setItemType(ItemType.ITEM_6)
                fileSendResult.b(PostPhotoDao(imageItem, postPhotoDao.position))
            } else {
                errorMessage.b(
                    ErrorMessages.getResourceString(R.string.all_error_empty)
                )
                postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
                postPhotoDao.photo.setResend(true)
                postPhotoDao.photo.setItemType(ItemType.ITEM_7)
                imageSendResult.b(postPhotoDao)
            }
        } else {
            Log.e(TAG, response.b())
            errorMessage.b(
                ErrorMessages.getErrorMessage(
                    response.a(),
                    response.e()
                )
            )
            postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
            postPhotoDao.photo.setResend(true)
            postPhotoDao.photo.setItemType(ItemType.ITEM_7)
            imageSendResult.b(postPhotoDao)
        }
        Log.d(TAG, response.d()?.data?.text)
    }

    private fun handleImageError(throwable: Throwable, postPhotoDao: PostPhotoLocalDao) {
        Log.e(TAG, throwable.message)
        errorMessage.b(throwable.message)
        postPhotoDao.photo.setTime("ส่งไฟล์ไม่สำเร็จ")
        postPhotoDao.photo.setResend(true)
        imageSendResult.b(postPhotoDao)
    }

    private fun buildImageParams(): HashMap<String, RequestBody> {
        val optionMap = HashMap<String, RequestBody>()
        optionMap.put("a", toRequestBody("sendMessages"))
        optionMap.put("UUID", toRequestBody(ProfileAuth.getInstance().getAndroidId()))
        optionMap.put("token", toRequestBody(ProfileAuth.getInstance().getDisplayName()))
        optionMap.put("room", toRequestBody("all"))
        optionMap.put("sendTo", toRequestBody("123"))
        optionMap.put("type", toRequestBody("image"))
        optionMap.put("text", toRequestBody(""))
        return optionMap
    }

    private fun toRequestBody(value: String?) = MultipartUtil.createTextBody(value)

    fun onVisibilityChanged(visible: Boolean) {
        this.visible = visible
        if (this.visible) {
            reloadFirstPage()
            markMessagesRead()
        }
    }

    fun markMessagesRead() {
        if (MainManager.getInstance().getSelectedTab() == "messages") {
            BadgeManager.getInstance().clear()
        }
    }

    fun addImages(context: Context, images: ArrayList<Uri>) {
        val addImagesController = Single.a(Callable {
            OptionalModel(
                buildImageMessages(
                    context,
                    images
                )
            )
        })
            .b(Schedulers.b())
            .a(AndroidSchedulers.a())
            .a(Consumer { pendingImages.b(it.value) }, Consumer {
                Log.e(TAG, it.message, it)
                messageLiveData.b(
                    ErrorMessages
                        .getResourceString(R.string.all_error_process_failed)
                )
            })
        disposables.a(addImagesController)
    }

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

    fun emitPageEvent(page: Int) {
        if (page == 1) {
            reloadEvent.clear()
        } else {
            moreEvent.clear()
        }
    }

    fun checkLoginAndLoad() {
        if (ProfileAuth.getInstance().isLoggedIn()) {
            if (!loaded) {
                reloadFirstPage()
            }
        } else {
            unauthorizedEvent.clear()
        }
    }
}
