/*
 * Runs the chat message screen, where a RecyclerView lists messages and a text box and camera
 * button send new ones. LiveData events from MessageViewModel and from the activity-scoped
 * ReceivedMessageViewModel drive the screen: they switch the state view between placeholder, empty
 * and content, and they fill, prepend to, append to or patch the adapter's item list. Outgoing
 * text and photos are added to the list first. The row index is then passed with the item to the
 * view model, which reports back through update events carrying that same index so the row can be
 * replaced in place. Pull-to-refresh loads older messages, and a scroll listener allows it only
 * near the top.
 */
package com.elrevio.gmm25.ui.message

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.custom.dialog.ChoosePhotoDialog
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.message.dao.PostPhotoDao
import com.elrevio.gmm25.message.dao.PostPhotoLoadDao
import com.elrevio.gmm25.message.dao.PostPhotoLocalDao
import com.elrevio.gmm25.message.dao.PostTextDao
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.message.item.LocalImageItem
import com.elrevio.gmm25.message.item.PendingImageItem
import com.elrevio.gmm25.ui.main.ReceivedMessageViewModel
import com.elrevio.gmm25.ui.message.adapter.MessageAdapter
import com.elrevio.gmm25.ui.message.image.PreviewActivity
import com.elrevio.gmm25.ui.photo.ChoosePhoto
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.PermissionUtil
import com.elrevio.gmm25.util.UrlOpener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import androidx.recyclerview.widget.DefaultItemAnimator
import java.util.ArrayList

class MessageFragment : MainToolbarFragment<MessageViewModel>() {
    private val tag = "MessageFragment"
    private lateinit var switcher: StateSwitcher

    private lateinit var adapter: MessageAdapter

    private lateinit var receivedMessageViewModel: ReceivedMessageViewModel

    override fun createViewModel(): MessageViewModel = MessageViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The received-message view model is taken from the activity rather than this fragment, so
        // it is the instance held by the activity; if activity is null here the lateinit stays
        // unset and observing it later fails.
        activity?.let {
            receivedMessageViewModel = ViewModelProviders.of(it).get(ReceivedMessageViewModel::class.java)
        }
        showLoading(true)
    }

    /**
     * observeStates registers observers that use switcher and adapter, which are assigned only by
     * the two init calls at the end, so both must exist before any LiveData value reaches those
     * observers.
     */
    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        Analytics.instance.logEvent("page_messages", "view", "view")
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setRefreshHeader(RefreshHeaderView(context!!))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener(createRefreshListener())
        requireView().findViewById<EditText>(R.id.editComment).addTextChangedListener(createTextWatcher())
        // Setting empty text after the watcher is attached runs onTextChanged once with blank
        // text, which disables the send button until something is typed.
        requireView().findViewById<EditText>(R.id.editComment).setText("")
        requireView().findViewById<ImageView>(R.id.imgSend).setOnClickListener(createClickListener())
        requireView().findViewById<ImageView>(R.id.imgCamera).setOnClickListener(createClickListener())
        setProfileClickListener(createClickListener())
        updateProfileImage()

        // observe
        observeStates()

        initStateSwitcher()
        initRecycler()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any file path the photo chooser kept for a capture when the view goes away.
        ChoosePhoto.instance.clearFilePath()
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, messages are marked read before the login check and load
        // are started.
        viewModel.markMessagesRead()
        viewModel.checkLoginAndLoad()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    @SuppressLint("CheckResult")
    private fun observeStates() {
        // Every failure, empty, toast and finished event stops the refresh spinner, so a
        // pull-to-refresh never stays stuck whichever way the load ends.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { message ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
            // The dialog's retry action is the lambda from createRetryAction, which does nothing,
            // so the button only closes the dialog.
            DialogHelper.showDialog(
                    activity, getString(R.string.all_failed),
                    message, getString(R.string.all_try_again),
                    createRetryAction())
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            switcher.showPlaceholder()
        })

        viewModel.noMessages.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
            switcher.showEmpty()
        })

        viewModel.toastMessage.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.refreshFinished.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
        })

        viewModel.refreshEnabled.observe(viewLifecycleOwner, Observer { enable ->
            run {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setEnabled(enable)
            }
        })

        // A newly composed outgoing message is shown and then posted by appendMessage using its
        // new row index.
        viewModel.newMessage.observe(viewLifecycleOwner, Observer { message ->
            run {
                switcher.showContent()
                appendMessage(message)
            }
        })

        viewModel.textMessageUpdated.observe(viewLifecycleOwner, Observer { message ->
            replaceMessage(message)
        })

        // Only the first element of the list is shown and uploaded; an empty list would throw at
        // index 0.
        viewModel.pendingImages.observe(viewLifecycleOwner, Observer { list: ArrayList<PendingImageItem> ->
            switcher.showContent()
            appendPendingImage(list[0])
        })

        viewModel.localPhotoUpdated.observe(viewLifecycleOwner, Observer { item ->
            applyPhotoUpdate(item)
        })

        viewModel.photoUpdated.observe(viewLifecycleOwner, Observer { item ->
            applyMessageUpdate(item)
        })

        // A full message load replaces whatever the adapter held.
        viewModel.messages.observe(viewLifecycleOwner, Observer { data: ArrayList<ItemTypeParcel> ->
            switcher.showContent()
            setMessages(data)
        })


        viewModel.olderMessages.observe(viewLifecycleOwner, Observer { data: ArrayList<ItemTypeParcel> ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
            prependMessages(data)
        })

        // setLoaded(true) is set before leaving for the picker or camera; it is set back to false
        // when the result carries no image or when a photo upload reports back.
        viewModel.pickImage.observe(viewLifecycleOwner, Observer {
            viewModel.setLoaded(true)
            ChoosePhoto.instance.pickImageFromFragment(this@MessageFragment)
        })

        viewModel.captureImage.observe(viewLifecycleOwner, Observer {
            viewModel.setLoaded(true)
            activity?.let {
                ChoosePhoto.instance.captureImageFromFragment(it, this@MessageFragment)
            }
        })

        viewModel.loginRequired.observe(viewLifecycleOwner, Observer {
            showLoginPolicy()
        })


        // Messages pushed from elsewhere arrive through the shared activity view model and are
        // only displayed, not posted again.
        receivedMessageViewModel.receivedMessage.observe(viewLifecycleOwner, Observer { item ->
            run {
                showNewMessage(item)
            }
        })

    }

    private fun createRetryAction(): () -> Unit = {}

    private fun initStateSwitcher() {
        switcher = StateSwitcher.Builder(context!!)
            .setRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycleList))
            .setShimmerView(requireView().findViewById<ShimmerFrameLayout>(R.id.shimPlaceholder))
            .setEmptyView(requireView().findViewById<StateLayoutView>(R.id.stateEmpty))
            .setDelay(500)
            .build()
    }

    private fun initRecycler() {
        adapter =
            MessageAdapter()
        adapter.setTextClickListener(createTextUrlClickHandler())
        adapter.setItemClickListener(createImageClickHandler())
        adapter.setImageResendListener(createImageResendHandler())
        adapter.setTextResendListener(createTextResendHandler())

        // Add, remove and move animations run instantly so rows inserted or shifted during sends
        // and prepends do not animate; change animations keep their default duration.
        val animator = DefaultItemAnimator()
        animator.addDuration = 0L
        animator.removeDuration = 0L
        animator.moveDuration = 0L
        requireView().findViewById<RecyclerView>(R.id.recycleList).itemAnimator = animator

        val manager = LinearLayoutManager(context)
        manager.setSmoothScrollbarEnabled(true)
        // Stacking from the end keeps a short list pinned to the bottom, next to the input box, as
        // in a chat.
        manager.setStackFromEnd(true)
        requireView().findViewById<RecyclerView>(R.id.recycleList).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recycleList).addOnScrollListener(createScrollListener())
        requireView().findViewById<RecyclerView>(R.id.recycleList).adapter = adapter
    }

    /**
     * One listener serves the profile, camera and send buttons and dispatches on the clicked
     * view's id.
     */
    private fun createClickListener(): View.OnClickListener =
        View.OnClickListener { v ->
            run {
                when (v.id) {
                    R.id.imgProfile -> {
                        startActivity(Intent(activity, SettingActivity::class.java))
                    }
                    R.id.imgCamera -> {
                        checkPermissionAndPick()
                    }
                    R.id.imgSend -> {
                        // The text is trimmed before sending, and clearing the box afterwards
                        // disables the send button again through the text watcher.
                        viewModel.sendMessage(requireView().findViewById<EditText>(R.id.editComment).text.toString().trim())
                        requireView().findViewById<EditText>(R.id.editComment).setText("")
                    }
                }
            }
        }

    private fun createRefreshListener(): OnRefreshListener =
        OnRefreshListener {
            viewModel.loadOlderMessages()
        }

    /**
     * Without storage permission the photo dialog opens only after onRequestPermissionsResult
     * reports the permission as granted.
     */
    private fun checkPermissionAndPick() {
        if (PermissionUtil.hasPermissions(activity!!, PermissionUtil.getStoragePermissions())) {
            showPhotoDialog()
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.getStoragePermissions())
        }
    }

    private fun setMessages(items: ArrayList<ItemTypeParcel>) {
        this.adapter.setItems(items)
        this.adapter.notifyDataSetChanged()
    }

    /**
     * Inserting at 0 shifts every existing row down by items.size; for example 3 older messages
     * move a row at index 5 to index 8.
     */
    private fun prependMessages(items: ArrayList<ItemTypeParcel>) {
        this.adapter.itemList.addAll(0, items)
        this.adapter.notifyItemRangeInserted(0, items.size)
    }

    /**
     * After the add, itemCount - 1 is the new row's index (a list of 4 grows to 5, so the row is
     * at 4); that index goes into PostTextDao so the textMessageUpdated event can replace exactly
     * this row.
     */
    private fun appendMessage(message: ChatMessage) {
        this.adapter.itemList.add(message)
        this.adapter.notifyItemInserted(adapter.itemCount - 1)
        requireView().findViewById<RecyclerView>(R.id.recycleList).smoothScrollToPosition(adapter.itemCount - 1)

        viewModel.postText(PostTextDao(message, adapter.itemCount - 1))

    }

    /**
     * The pending image follows the same pattern as text: it is shown at the last index, and that
     * index goes with the upload so photoUpdated can overwrite the placeholder row.
     */
    private fun appendPendingImage(message: PendingImageItem) {
        this.adapter.itemList.add(message)
        this.adapter.notifyItemInserted(adapter.itemCount - 1)
        requireView().findViewById<RecyclerView>(R.id.recycleList).smoothScrollToPosition(adapter.itemCount - 1)

        viewModel.uploadPhoto(context!!, PostPhotoLoadDao(message, adapter.itemCount - 1))
    }


    /**
     * The row is replaced only when the result carries a message; with a null chatMessage the list
     * is left as it is.
     */
    private fun replaceMessage(message: PostTextDao) {
        message.chatMessage?.also {
            this.adapter.itemList[message.position] = it
            this.adapter.notifyItemChanged(message.position)
            Log.d("post ", "update " + message.position)
        }
    }

    /**
     * Swaps the row at the reported index for the local photo item and clears the loaded flag set
     * before picking.
     */
    private fun applyPhotoUpdate(item: PostPhotoLocalDao) {
        val messageItem = item.item
        this.adapter.itemList[item.position] = messageItem
        adapter.notifyItemChanged(item.position)
        viewModel.setLoaded(false)

        Log.d("post ", "update " + item.position)
    }

    /**
     * Same as applyPhotoUpdate but for a finished upload.
     */
    private fun applyMessageUpdate(item: PostPhotoDao) {
        val messageItem = item.item
        this.adapter.itemList.set(item.position, item.item)
        this.adapter.notifyItemChanged(item.position)
        viewModel.setLoaded(false)

        Log.d("post ", "update " + item.position)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The spread copies the vararg permissions into an Array<String> for the checker; the
        // dialog opens only when the check returns true.
        val result = PermissionUtil.checkPermissionResult(activity!!, requestCode, arrayOf(*permissions))
        if (result) showPhotoDialog()
    }

    private fun showPhotoDialog() {
        ChoosePhotoDialog.Builder(context!!)
            .setOnSourceSelected(createPhotoPickHandler())
            .setOnCancel(null)
            .build()
            .show()
    }

    private fun createPhotoPickHandler(): ((Int) -> Unit)? {
        return { source: Int ->
            viewModel.onPhotoSourceSelected(source)
        }
    }

    /**
     * The chooser turns the activity result into an optional Uri; a non-null image is uploaded as
     * a one-element list, and null, such as from a cancelled pick, just resets the loaded flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ChoosePhoto.instance.handleResult(requestCode, resultCode, data) { image: Uri? ->
            run {
                if (image != null) {
                    this@MessageFragment.viewModel.setLoaded(true)
                    viewModel.uploadImages(context!!, arrayListOf(image))
                } else {
                    viewModel.setLoaded(false)
                }
            }
        }
    }

    override fun onFragmentVisible(loading: Boolean) {
        viewModel.onVisibilityChanged(loading)
    }

    private fun createTextWatcher() = object : TextWatcher {
        override fun onTextChanged(text: CharSequence?, start: Int, p2: Int, count: Int) {
            // Whitespace-only input counts as empty, and null text gives false, so in both cases
            // the send button is disabled.
            val hasText = text?.trim()?.isNotEmpty() ?: false
            requireView().findViewById<ImageView>(R.id.imgSend).isEnabled = hasText
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    /**
     * Incoming messages also mark the conversation read, because the user is looking at it when
     * they arrive.
     */
    private fun showNewMessage(message: ChatMessage) {
        Log.d(tag, message.toString())
        viewModel.markMessagesRead()
        switcher.showContent()
        adapter.itemList.add(message)
        adapter.notifyItemInserted(adapter.itemCount - 1)
        requireView().findViewById<RecyclerView>(R.id.recycleList).smoothScrollToPosition(adapter.itemCount - 1)
    }

    private fun createTextUrlClickHandler(): ((String) -> Unit)? {
        return { url: String ->
            run {
                Log.d(tag, "onItemTextUrlClick $url")
                activity?.let {
                    UrlOpener.openUrl(it, url)
                }
            }
        }
    }

    /**
     * Resending reuses the row's existing position so the reply replaces that same row instead of
     * adding a new one.
     */
    private fun createTextResendHandler(): ((ChatMessage, Int) -> Unit)? {
        return { item: ChatMessage, position: Int ->
            Log.d(tag, "onItemResentPhotoClick")
            viewModel.postText(PostTextDao(item, position))
        }
    }


    /**
     * A failed local image is resent with its row position, and the result comes back through
     * localPhotoUpdated.
     */
    private fun createImageResendHandler(): ((LocalImageItem, Int) -> Unit)? {
        return { item: LocalImageItem, position: Int ->
            viewModel.postLocalPhoto(PostPhotoLocalDao(item, position))
        }
    }


    private fun createImageClickHandler(): ((ChatMessage) -> Unit)? {
        return { item: ChatMessage ->
            Log.d(tag, "onItemImageClick")
            val intent = Intent(activity, PreviewActivity::class.java)
            // The preview screen gets the image URL under the "url" extra.
            intent.putExtra("url", item.imageUrl)
            startActivity(intent)
        }
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // offset is the top edge of the first attached child; it is 0 or more when that
                // child is not scrolled above the list's top, and 0 for an empty list. Refresh,
                // which loads older messages, is therefore enabled only in those cases.
                val firstChild: View? = if (recyclerView.childCount == 0) null else recyclerView.getChildAt(0)
                val offset = firstChild?.top ?: 0
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableRefresh(offset >= 0)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_message_room
}
