/*
 * Gives every screen a shared base: toolbar helpers, a loading indicator, error dialogs and ad
 * popups sent by the server. In onCreate it gets a BaseActivityViewModel alongside the screen's
 * own view model, sets up two broadcast registries and starts observing. The registries are
 * registered in onStart and unregistered in onStop, so broadcasts are handled only while the
 * screen is started. An ad broadcast calls requestAdPopup, the view model loads the ad and posts
 * it to adPopupData, and the observer shows a dialog whose click reports the ad and opens its
 * link. Error strings posted to the screen view model's messageLiveData hide the loading indicator
 * and appear in a message dialog.
 */
package com.elrevio.gmm25.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.custom.extensions.observe
import com.elrevio.gmm25.ad.AdDao
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.ui.ad.AdActionRegistry
import com.elrevio.gmm25.ui.ad.AdDialog
import com.elrevio.gmm25.ui.ad.MessageDialog
import com.elrevio.gmm25.ui.firebase.BroadcastRegistrar
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.ProgressDialogHelper
import com.elrevio.gmm25.util.UrlOpener
import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseActivity<VM : ViewModel> : BaseViewModelActivity<VM>() {

    private val tag: String = "BaseActivity"
    /**
     * The shared ad-popup view model, scoped to this activity. It is assigned in onCreate, so
     * reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var baseViewModel: BaseActivityViewModel

    // the screen's own view model, as some screens name it
    @JvmName("screenViewModelOf")
    fun getBaseViewModel(): VM = viewModel
    private var firebaseAnalytics: FirebaseAnalytics? = null

    private lateinit var adBroadcast: AdActionRegistry
    private lateinit var firebaseBroadcast: BroadcastRegistrar

    fun setFirebaseAnalytics(firebaseAnalytics: FirebaseAnalytics?) {
        this.firebaseAnalytics = firebaseAnalytics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders returns the same instance for this activity across configuration
        // changes, so an ad request in progress is not restarted when the screen rotates.
        baseViewModel = ViewModelProviders.of(this).get(BaseActivityViewModel::class.java)

        adBroadcast = AdActionRegistry().apply {
            // An ad broadcast only triggers a new server request; the popup appears later, when
            // adPopupData emits.
            setOnAction {
                Log.d(tag, "onReceiveAdPopup ")
                requestAdPopup()
            }
        }

        firebaseBroadcast = BroadcastRegistrar().apply {
            // Subclasses receive notification data by overriding onReceiveNotification, which the
            // registrar calls through this method reference.
            setListener(this@BaseActivity::onReceiveNotification)
        }
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Registration in onStart is paired with unregistration in onStop, so a stopped screen
        // neither shows popups nor handles notifications.
        adBroadcast.register(this)
        firebaseBroadcast.register(this)
    }

    override fun onStop() {
        super.onStop()
        adBroadcast.unregister(this)
        firebaseBroadcast.unregister(this)
    }

    private fun observeViewModel() {

        observe(baseViewModel.adPopupData) {

            // The label joins id, page and title with underscores; for example id 7, page home and
            // title Sale give "7_home_Sale", and a null field appears as "null".
            Analytics.lazyInstance.logEvent("page_ads_popup", "view", "${it.id}_${it.page}_${it.title}")

            // Only the exact type "imageOnly" gets the image dialog; any other value, including
            // null, falls back to the message dialog.
            if (it.type == "imageOnly") {
                val dialog = AdDialog.AdDialogBuilder(this)
                        .setData(it)
                        .setClickCallback(createAdClickHandler())
                        .build()
                // Touching outside does not close the popup, so it is closed only through the
                // dialog's own controls.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()

            } else {
                val dialog = MessageDialog.MessageDialogBuilder(this)
                        .setData(it)
                        .setClickCallback(createAdClickHandler())
                        .build()
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }

        // The screen's view model must extend BaseViewModel, or this cast throws when the screen
        // is created.
        observe((viewModel as BaseViewModel).messageLiveData) {
            handlerError(it)
        }

    }

    private fun handlerError(message: String) {
        // Hides any loading indicator first, so a spinner left by a failed request does not stay
        // on top of the message.
        showLoading(false)
        DialogHelper.showMessage(this, message)
    }

    private fun createAdClickHandler(): (AdDao) -> Unit {
        return {
            // An ad with a null or empty link does nothing when clicked: no click is reported,
            // nothing is logged and no page opens.
            if (!it.linkUrl.isNullOrEmpty()) {
                baseViewModel.sendAdPopupClick(it)

                Analytics.lazyInstance.logEvent("page_ads_popup", "click_web", "${it.id}_${it.page}_${it.title}")

                UrlOpener.openUrlFromFragment(this, it.linkUrl)
            }
        }
    }

    private fun showViews(vararg views: View) {
        // Every toolbar helper also makes the toolbar container visible, so calling any of them is
        // enough to show the bar.
        findViewById<RelativeLayout>(ViewIds.relToolBar).visibility = View.VISIBLE
        for (view in views) {
            view.visibility = View.VISIBLE
        }
    }

    fun showLogo() {
        showViews(findViewById<ImageView>(ViewIds.imgLogo))
    }

    fun showBackIcon() {
        showViews(findViewById<ImageView>(ViewIds.imgIconLeft))
        findViewById<ImageView>(ViewIds.imgIconLeft).setImageResource(R.drawable.img_all_arrow_left)
        findViewById<ImageView>(ViewIds.imgIconLeft).setOnClickListener {
            onBackPressed()
        }
    }

    fun showTitleWithBack() {
        showViews(findViewById<TextView>(ViewIds.tvTitleBar), findViewById<ImageView>(ViewIds.imgIconLeft))
        findViewById<ImageView>(ViewIds.imgIconLeft).setImageResource(R.drawable.img_all_arrow_left)
        findViewById<ImageView>(ViewIds.imgIconLeft).setOnClickListener {
            onBackPressed()
        }
    }

    fun setRightIcon(@DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        showViews(findViewById<ImageView>(ViewIds.imgIconRight))
        findViewById<ImageView>(ViewIds.imgIconRight).setImageResource(iconRes)
        // The wrapper forwards clicks only when a listener was given, so passing null leaves a
        // tappable icon that does nothing.
        findViewById<ImageView>(ViewIds.imgIconRight).setOnClickListener(ClickListenerWrapper(listener))
    }

    private class ClickListenerWrapper(private val listener: View.OnClickListener?) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.onClick(v)
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Writes to the toolbar text instead of the window title and never calls super;
        // surrounding whitespace is trimmed, so "  Home \n" shows as "Home".
        findViewById<TextView>(ViewIds.tvTitleBar).text = title?.trim()
    }

    fun showLoading(show: Boolean) {
        ProgressDialogHelper.lazyInstance.toggleProgress(this, show)
    }

    fun requestAdPopup() {
        baseViewModel.loadAdPopup()
    }

    /**
     * Does nothing by default; screens override it to react to notification broadcasts received
     * while they are started.
     */
    open fun onReceiveNotification(param: FirebaseDataDao) {}

    fun showLoginPolicy() {
        DialogHelper.showMessage(this, getString(R.string.login_policy)) {
            Intent(this, LoginActivity::class.java).apply {
                // CLEAR_TASK takes effect only together with NEW_TASK; this pair removes every
                // activity in the task, so Back from the login screen cannot return here.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                action = "notification_app"
            }.run {
                startActivity(this)
            }
        }
    }
}
