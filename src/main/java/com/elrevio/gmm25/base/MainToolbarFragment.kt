/*
 * Adds shared toolbar behaviour to fragments: a profile image that calls a listener for logged-in
 * users or shows a login prompt otherwise, and a notification marker driven by BadgeManager's
 * count. onViewCreated subscribes to RxBus profile-avatar events and the activity-scoped
 * ReceiveNotificationViewModel refresh event, and each handler re-checks that the fragment is
 * added and its view holds the toolbar before touching views. The RxBus subscription goes into the
 * base class's disposables, so it ends when the view is destroyed. Subclasses call
 * setProfileClickListener after their view exists, since every view lookup uses requireView().
 */
package com.elrevio.gmm25.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.custom.naviation.FragmentNavigation
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.ui.main.FragmentVisibilityListener
import com.elrevio.gmm25.ui.main.BackPressHandler
import com.elrevio.gmm25.ui.main.ReceiveNotificationViewModel
import com.elrevio.gmm25.ui.profile.avatar.ProfileAvatarHolder
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.RxBus

@Suppress("NAME_SHADOWING")
abstract class MainToolbarFragment<VM : ViewModel> : BaseViewModelFragment<VM>(), BackPressHandler,
    FragmentVisibilityListener {

    /**
     * Obtained from the activity's provider, so every fragment in the same activity shares one
     * instance and its refresh event.
     */
    private lateinit var receiveNotificationViewModel: ReceiveNotificationViewModel

    private var navigation: FragmentNavigation? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment implementing FragmentNavigation is kept; otherwise navigation
        // stays null.
        if (parentFragment != null && parentFragment is FragmentNavigation) {
            navigation = parentFragment as FragmentNavigation
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            receiveNotificationViewModel = ViewModelProviders.of(this)[ReceiveNotificationViewModel::class.java]
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // the fragment's current view is looked up when the event arrives
        disposables.add(RxBus.instance
            .toObservable(ProfileAvatarHolder::class.java)
            .subscribe {
                // The profile check skips updates while no profile is loaded.
                if (ProfileAuth.instance.getProfile() != null && isAdded &&
                    this.view?.findViewById<RelativeLayout>(ViewIds.relToolBar) != null) {
                    updateProfileImage()
                }
            })

        // The fragment itself is the lifecycle owner, so the observer stays registered until the
        // fragment is destroyed, not just its view.
        receiveNotificationViewModel.refreshEvent.observe(this, Observer {
            if (isAdded &&
                this.view?.findViewById<RelativeLayout>(ViewIds.relToolBar) != null) {
                updateNotificationIcon()
            }
        })
    }

    private fun showViews(vararg views: View) {
        requireView().findViewById<RelativeLayout>(ViewIds.relToolBar).visibility = View.VISIBLE
        views.forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Shows the toolbar, logo and profile image; taps on the profile image reach listener only
     * when a user is logged in.
     */
    fun setProfileClickListener(listener: View.OnClickListener) {
        val views = arrayOf(requireView().findViewById<ImageView>(ViewIds.imgLogo),
            requireView().findViewById<ImageView>(ViewIds.imgProfile))
        showViews(*views)
        requireView().findViewById<ImageView>(ViewIds.imgProfile).setOnClickListener {
            openSettingsOrLogin(it, listener)
        }
    }

    fun updateProfileImage() {
        // When logged in but getProfile() returns null, the image is left as it is.
        if (ProfileAuth.instance.isLoggedIn()) {
            val profile = ProfileAuth.instance.getProfile()
            profile?.let {
                // A missing profileImg is passed as an empty string; both caches are skipped so a
                // changed picture is fetched again, and CenterCrop then CircleCrop trims it to a
                // circle.
                ImageLoader.loadUrlWithOptions(context,
                    profile.profileImg ?: "",
                    RequestOptions()
                        .transforms(CenterCrop(), CircleCrop())
                        .placeholder(R.drawable.shape_placeholder_circle)
                        .error(R.drawable.img_all_error_image_circle)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true),
                    requireView().findViewById(ViewIds.imgProfile))
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.imgProfile)
                .setImageResource(R.drawable.img_main_profile)
        }
    }

    private fun updateNotificationIcon() {
        val imgNotification = requireView().findViewById<ImageView>(ViewIds.imgNotification)
        // For example a count of 3 shows the marker, while 0 or any negative count hides it with
        // GONE.
        if (BadgeManager.instance.count > 0) {
            imgNotification.visibility = View.VISIBLE
        } else {
            imgNotification.visibility = View.GONE
        }
    }

    fun showLoginPolicy() {
        DialogHelper.showMessage(activity,
            getString(R.string.login_policy)
        ) {
            // Runs from the DialogHelper callback: LoginActivity starts in a new, cleared task
            // with action "notification_app", and the current activity is finished.
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "notification_app"
            startActivity(intent)
            activity?.finish()
        }
    }

    private fun openSettingsOrLogin(view: View, listener: View.OnClickListener) {
        if (ProfileAuth.instance.isLoggedIn()) {
            listener.onClick(view)
        } else {
            showLoginPolicy()
        }
    }

    override fun handleBackPress() = false

    override fun onFragmentVisible(loading: Boolean) {}

    open fun showLoading(show: Boolean) {}

    // a page of a ViewPager is shown or hidden
    open fun onVisibilityChanged(visible: Boolean) {}

    /**
     * Forwards every visibility hint to onVisibilityChanged after super records it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        onVisibilityChanged(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
