/*
 * Shows the comment list for one video and lets the user post a new comment. It hands the video to
 * CommentViewModel through the fragment arguments. It then registers observers on the view model's
 * events, each of which updates the list, the pull-to-refresh layout, the title or shows a dialog.
 * First results are added at the end of the list and fade in over a shimmer placeholder. Results
 * from other pages are inserted at the top, and a posted comment is added at the bottom and
 * scrolled into view. The send button is enabled only while the trimmed input is non-empty.
 */
package com.elrevio.gmm25.ui.vod.play.comment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.vod2.VodPlay
import com.elrevio.gmm25.ui.vod.adapter.VodMixedAdapter
import com.elrevio.gmm25.ui.vod.event.ViewContainer
import com.elrevio.gmm25.ui.vod.event.VodStringEvent
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.KeyboardUtils
import com.elrevio.gmm25.util.RxBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CommentFragment : MainToolbarFragment<CommentViewModel>() {

    /**
     * Fades the comment list in and the shimmer placeholder out; it stays hidden until the first
     * page of comments arrives.
     */
    private lateinit var switcher : StateSwitcher
    private lateinit var adapter : VodMixedAdapter

    override fun createViewModel(): CommentViewModel = CommentViewModel()

    override fun getLayoutId(): Int = R.layout.fragment_vod_comment

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).setRefreshHeader(RefreshHeaderView(context!!))
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).setOnRefreshListener(createRefreshListener())

        requireView().findViewById<ImageView>(ViewIds.imgClose).setOnClickListener(createClickListener())
        requireView().findViewById<ImageView>(ViewIds.imgSend).setOnClickListener(createClickListener())

        requireView().findViewById<EditText>(ViewIds.editComment).addTextChangedListener(createTextWatcher())
        // Setting the text once runs the watcher registered above, so the send button starts
        // disabled.
        requireView().findViewById<EditText>(ViewIds.editComment).setText("")

        // The observers read switcher and adapter only when an event fires, so both lateinit
        // fields must be set first. The two init calls below run at once, and loading starts 700
        // ms later, so they are set in time.
        observeViewModel()

        initSwitcher()
        initRecyclerView()
        // Hiding leaves only the shimmer placeholder visible until comments are shown.
        switcher.hide()
        // Loading starts 700 ms after setup, on the thread that built the view.
        Handler().postDelayed({
            viewModel.loadData(arguments)
        }, 700)

    }

    /**
     * Subscribes the fragment's view to every view model event; none of these
     * observers are removed by hand.
     */
    private fun observeViewModel() {
        with (viewModel) {
            messageLiveData.observe(viewLifecycleOwner, Observer { message ->
                requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).finishRefresh()
                DialogHelper.instance.showDialog(activity, getString(R.string.all_failed),
                    message, getString(R.string.all_try_again), null)
            })

            dismissSwitcher.observe(viewLifecycleOwner, Observer {
                switcher.show()
            })

            hasMoreLiveData.observe(viewLifecycleOwner, Observer { hasMore ->
                requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).apply {
                    // The pull gesture only works while the last response said more pages exist.
                    isEnabled = hasMore
                }

            })

            refreshFinished.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).apply {
                    finishRefresh()
                }
            })

            errorMessage.observe(viewLifecycleOwner, Observer { errorMessage ->
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            })

            // Page 2 results arrive here: the placeholder fades out and comments are added at the
            // end.
            moreComments.observe(viewLifecycleOwner, Observer { comments ->
                switcher.show()
                adapter.apply {
                    items.addAll(comments)
                    notifyDataSetChanged()
                }
            })

            frontComments.observe(viewLifecycleOwner, Observer { comments ->
                requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshComment).finishRefresh()
                // Results from any other page go to the top, and the rows already shown shift
                // down. For example, with 10 rows and 5 new ones, the new rows take positions 0–4
                // and the old ones move to 5–14.
                adapter.items.addAll(0, comments)
                adapter.notifyItemRangeInserted(0, comments.size)
            })

            newComment.observe(viewLifecycleOwner, Observer { comment ->
                adapter.items.add(comment)
                // A posted comment is placed last and the list scrolls to it so the user sees it.
                adapter.notifyItemInserted(adapter.itemCount - 1)
                requireView().findViewById<RecyclerView>(ViewIds.recycleCommentList).scrollToPosition(adapter.itemCount - 1)
            })

            title.observe(viewLifecycleOwner, Observer { commentTitle ->
                setCommentTitle(commentTitle)
                // The same comment-count text is also broadcast on RxBus for other listeners.
                RxBus.lazyInstance.post(VodStringEvent(commentTitle))
            })

            loginRequired.observe(viewLifecycleOwner, Observer {
                showLoginPolicy()
            })
        }
    }

    private fun initSwitcher() {
        switcher = StateSwitcher.Builder(context!!)
            .addFadeInView(requireView().findViewById<RecyclerView>(ViewIds.recycleCommentList))
            .addFadeOutLaterView(requireView().findViewById<ShimmerFrameLayout>(ViewIds.shimPlaceholder))
            .setDuration(500)
            .build()
    }

    private fun initRecyclerView() {
        adapter = VodMixedAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.recycleCommentList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recycleCommentList).adapter = adapter
    }

    private fun setCommentTitle(string: String) {
        // A count of "12" shows as "Comment 12".
        requireView().findViewById<TextView>(ViewIds.tvCommentTop).text = "Comment $string"
    }

    /**
     * Picks the action by view id. Close broadcasts the view on RxBus; send hides the keyboard,
     * posts the trimmed text and clears the field.
     */
    private fun createClickListener() = View.OnClickListener {
        when(it.id) {
            R.id.imgClose -> RxBus.lazyInstance.post(ViewContainer(it))
            R.id.imgSend -> {
                val commentInput = requireView().findViewById<EditText>(ViewIds.editComment)
                KeyboardUtils.hideKeyboard(context, commentInput)
                viewModel.postComment(
                        requireView().findViewById<EditText>(ViewIds.editComment)
                                .text.toString().trim())
                // Clearing the field runs the text watcher, which disables send again.
                requireView().findViewById<EditText>(ViewIds.editComment).setText("")
            }

        }
    }

    private fun createTextWatcher() = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Whitespace-only input such as "   " trims to length 0 and disables send; null text
            // counts as 0.
            requireView().findViewById<ImageView>(ViewIds.imgSend).isEnabled = (s?.trim()?.length ?: 0) > 0
        }

    }

    /**
     * Pulling down asks the view model to fetch again with the page number from the last response.
     */
    private fun createRefreshListener() = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            viewModel.refresh()
        }

    }

    companion object {
        /**
         * Stores the video under the "data" key, which CommentViewModel.loadData reads back.
         */
        fun newInstance(data : VodPlay) : CommentFragment {
            val fragment = CommentFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            fragment.arguments = bundle
            return fragment

        }
    }

}
