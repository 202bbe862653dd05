/*
 * Settings screen that shows the current profile, a notification switch, an unread badge and links
 * to edit profile, watch history, notifications and a support page. Views are wired first, then
 * observers are registered on the view model's events, and only then are the profile and the
 * notification flag requested. A bus subscription redraws the profile whenever an avatar-change
 * event is posted, and it is disposed in onDestroy. Toggling the switch saves the flag and then
 * subscribes to or unsubscribes from the broadcast push topics, depending on the value just saved.
 */
package com.elrevio.gmm25.ui.profile.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.dialog.ConfirmDialog
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.ui.notification.NotificationActivity
import com.elrevio.gmm25.ui.profile.avatar.ProfileAvatarHolder
import com.elrevio.gmm25.ui.profile.edit.EditProfileActivity
import com.elrevio.gmm25.ui.vod.watching.WatchingActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.NotificationHelper
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.UrlOpener
import com.elrevio.gmm25.util.ViewClipper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SettingActivity : BaseActivity<ProfileViewModel>() {

    /**
     * Held only so onDestroy can dispose the bus subscription.
     */
    private var avatarSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.activity_setting
    override fun createViewModel() = createProfileViewModel()

    /**
     * Observes messages only to consume them, so nothing is shown for them.
     */
    private object NoOpStringObserver : Observer<String> {
        override fun onChanged(value: String?) {
        }
    }

    /**
     * Error handler for the avatar bus stream. It prints the stack trace and does not rethrow.
     */
    private object ThrowableLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


    fun createProfileViewModel() =
        ProfileViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        Analytics.getLazyInstance().logEvent("page_setting", "view", "view")
        // This listener is attached before the stored flag is applied. When the switch's state
        // changes, setting isChecked in the notification observer calls it as well, which logs the
        // event, re-saves the flag and re-applies the topics.
        findViewById<Switch>(ViewIds.switchNotification).setOnCheckedChangeListener(createCheckedListener())
        findViewById<TextView>(ViewIds.tvProfileEdit).setOnClickListener(createClickListener())
        findViewById<TextView>(ViewIds.tvReport).setOnClickListener(createClickListener())
        findViewById<TextView>(ViewIds.tvHistory).setOnClickListener(createClickListener())
        findViewById<LinearLayout>(ViewIds.linearNotification).setOnClickListener(createClickListener())
        ViewClipper.applyCircleOutline(this, findViewById<ImageView>(ViewIds.imgProfileImage))
        showBackIcon()
        // The logout icon shares the id-dispatching click listener, which matches it as
        // imgIconRight.
        setRightIcon(R.drawable.img_profile_logout, createClickListener())
        observeViewModel()

        // These run after observeViewModel so the observers are registered before the values are
        // set.
        getViewModel().loadProfile()
        getViewModel().refreshNotificationSetting()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        getViewModel().messageLiveData.observe(this, NoOpStringObserver)
        getViewModel().logoutEvent.observe(this, Observer { resetProfileView() })
        getViewModel().profileEvent.observe(this, Observer { showProfile(it) })
        getViewModel().notificationEvent.observe(this, Observer { isChecked ->
            findViewById<Switch>(ViewIds.switchNotification).isChecked = isChecked
        })

        // Rebind the stored profile whenever a ProfileAvatarHolder event is posted
        avatarSubscription = RxBus.getLazyInstance().toObservable(ProfileAvatarHolder::class.java).subscribe(
            { profileAvatarHolder ->
                ProfileAuth.instance.profile?.let { showProfile(it) }
            },
            ThrowableLogger
        )

    }

    override fun onStart() {
        super.onStart()
        // Runs every time the screen becomes visible, so the count is refreshed after returning
        // from another screen.
        updateNotificationBadge()
    }

    override fun onDestroy() {
        // Disposed before super so that bus events can no longer reach this screen's views.
        avatarSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * The text is set even when hidden. For example, a count of 0 gives GONE with the text "0",
     * and a count of 3 shows "3".
     */
    private fun updateNotificationBadge() {
        val countView = findViewById<TextView>(ViewIds.tvNotificationCount)
        countView.visibility =
            if (BadgeManager.getLazyInstance().count > 0) View.VISIBLE else View.GONE
        countView.text = BadgeManager.getLazyInstance().count.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code used when NotificationActivity is opened. An OK result there
        // also closes this screen, while any other result leaves it open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun resetProfileView() {
        findViewById<ImageView>(ViewIds.imgProfileImage).setImageResource(R.drawable.shape_placeholder_circle)
        // A fixed fallback name replaces the user's name.
        findViewById<TextView>(ViewIds.tvProfileName).text = "Demo TV"
    }

    private fun showProfile(entity: ProfileInfoDao) {
        // Disk and memory caching are both off, so an avatar replaced at the same URL is fetched
        // again rather than served from cache. A missing URL is passed as an empty string.
        ImageLoader.loadUrlWithOptions(
            this, entity.profileImg ?: "",
            RequestOptions().transforms(CenterCrop(), CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .placeholder(R.drawable.shape_placeholder_circle)
                .error(R.drawable.img_all_error_image_circle),
            findViewById<ImageView>(ViewIds.imgProfileImage)
        )
        // Null name parts become empty strings. For example, first name "X" with a null last name
        // shows "X " with a trailing space.
        findViewById<TextView>(ViewIds.tvProfileName).text = ((entity.firstName ?: "") + " " + (entity.lastName ?: ""))
    }

    /**
     * The view model sign-out runs before showLoginPolicy.
     */
    private fun signOut() {
        getViewModel().signOut(this)
        showLoginPolicy()
    }

    /**
     * Reads the flag that the switch listener has just saved, then subscribes to or unsubscribes
     * from both the "all" and "android" topics.
     */
    private fun applySettingChange(){
        if (AppPreferences.isFcmEnabled()) {
            PushTopics.getLazyInstance()
                .subscribe(this, "all", "android")
        } else {
            PushTopics.getLazyInstance()
                .unsubscribe(this, "all", "android")
        }
    }

    override fun onReceiveNotification(param: FirebaseDataDao) {
        NotificationHelper.showNotification(this, param)
    }

    private fun createClickListener(): View.OnClickListener {
        // One listener is shared by all the clickable views and chooses its action by view id.
        // Unknown ids do nothing.
        return View.OnClickListener { view ->
            when (view.id) {
                R.id.imgIconRight -> {
                    Analytics.getLazyInstance().logEvent("page_profile", "logout", "logout")
                    // Sign-out runs only from the OK button. Cancel dismisses the dialog without a
                    // callback.
                    ConfirmDialog.Builder(this)
                        .setMessage("คุณต้องการออกจากระบบ ?")
                        .setOkButton("ต้องการ") {
                            signOut()
                        }
                        .setCancelButton("ยกเลิก", null)
                        .build()
                        .show()
                }

                R.id.linearNotification -> {
                    Analytics.getLazyInstance().logEvent("page_notification", "view", "view")
                    // Started for a result so onActivityResult can close this screen when the
                    // notification screen returns OK.
                    startActivityForResult(
                        Intent(this@SettingActivity, NotificationActivity::class.java),
                        101
                    )

                }

                R.id.tvHistory -> {
                    Analytics.getLazyInstance().logEvent("page_rerun", "continue_watching", "view")
                    startActivity(
                        Intent(
                            this@SettingActivity,
                            WatchingActivity::class.java
                        )
                    )
                }

                R.id.tvProfileEdit -> {
                    Analytics.getLazyInstance().logEvent("page_profile", "edit_profile", "view")
                    startActivity(
                        Intent(
                            this@SettingActivity,
                            EditProfileActivity::class.java
                        )
                    )
                    // Closes settings after opening the editor, so this screen is not left behind
                    // it.
                    finish()
                }

                R.id.tvReport -> {
                    UrlOpener.openUrlFromFragment(this, "https://www.tv-station.example/support.html")
                }

                else -> {
                }
            }
        }
    }

    private fun createCheckedListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { _, isChecked ->
            Analytics.getLazyInstance().logEvent("page_notification", "setting", if(isChecked) "on" else "of")
            AppPreferences.setFcmEnabled(isChecked)
            applySettingChange()
        }
    }
}
