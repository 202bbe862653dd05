/*
 * Entry screen that opens an app store page, then shows a splash ad fetched by SplashViewModel and
 * routes onward to the main or login screen. The view model's LiveData drives the flow: an ad
 * result inflates the layout and loads the image, a failure event goes straight to routing, and a
 * message shows a retry dialog. A privacy policy gate runs two dialogs in turn and stores
 * acceptance in AppPreferences.isPolicyAccepted. While an ad is held, routing waits for the skip
 * button; without one, accepting the policy routes at once.
 */
package com.elrevio.gmm25.ui.splash

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.policy.PolicyDialog
import com.elrevio.gmm25.ui.policy.PolicyDialog2
import com.elrevio.gmm25.ui.policy.PolicyParentActivity
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.UrlOpener
import com.huawei.hms.api.HuaweiApiAvailability

class SplashActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashViewModel

    private val tag = "SplashActivity"

    override fun onCreate(savedInstanceState: Bundle?) {


        // 0 means Huawei Mobile Services are available on this device
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0) {
            // The store is chosen by whether the device reports Huawei Mobile Services as
            // available.
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://appgallery.huawei.com/#/app/APP_ID")))
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.streamapp")))
        }
        // finishAffinity closes this activity and those below it in the task, but the rest of
        // onCreate still executes for this call.
        finishAffinity()

        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        Analytics.instance.logEvent("page_ads_splash", "view", "view")
        observeViewModel()
        initTracking()
        // The observers are attached first, so the results of these requests, delivered through
        // LiveData, reach them.
        viewModel.registerFcmToken()
        viewModel.fetchHmsToken(this)
        viewModel.requestSplashAd()
    }

    private fun setupViews() {
        // The content view is set only when an ad arrives, so the failure path never inflates a
        // layout.
        setContentView(R.layout.activity_splash)
        findViewById<ImageView>(ViewIds.imgSplash).setOnClickListener(createClickListener())
        findViewById<Button>(ViewIds.btnSkip).setOnClickListener(createClickListener())
    }

    private fun observeViewModel() {


        viewModel.messageLiveData.observe(this, Observer { message ->
            DialogHelper.showDialog(this, getString(R.string.all_failed), message, getString(R.string.all_try_again), createSkipCallback())
        })

        viewModel.splashAd.observe(this, Observer {
            setupViews()
            ImageLoader.loadUrlWithOptions(this, it.imgCover ?: "", RequestOptions().placeholder(R.drawable.shape_placeholder_image)
                    .error(R.drawable.img_all_error_image), findViewById(ViewIds.imgSplash))
            // backgroundColor is expected without a leading hash, e.g. FF0000 becomes #FF0000;
            // parseColor throws on a malformed value.
            findViewById<FrameLayout>(ViewIds.frameContent).setBackgroundColor(Color.parseColor("#${it.backgroundColor}"))


            if (!AppPreferences.isPolicyAccepted)
                showPolicyDialog()
        })
        viewModel.failureEvent.observe(this, Observer {
            if (!AppPreferences.isPolicyAccepted)
                showPolicyDialog()
            else
                navigateAfterSplash()
        })
    }

    private fun navigateAfterSplash() {
        // Both branches finish the splash, so pressing back does not return to it.
        if (ProfileAuth.profile.isLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    private fun initTracking() {
        // The subscription follows the stored FCM preference on every launch, so a disabled
        // preference actively unsubscribes.
        if (AppPreferences.isFcmEnabled) {
            PushTopics.instance.subscribe(this, "all", "android")
        } else {
            PushTopics.instance.unsubscribe(this, "all", "android")
        }
    }

    /**
     * This is the retry action of the failure dialog; it re-requests the ad, whose result again
     * feeds the observers above.
     */
    private fun createSkipCallback() = {
        viewModel.requestSplashAd()
    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The image and the skip button share this listener, and the action is chosen by view
            // id.
            when (it.id) {
                R.id.btnSkip -> {
                    Analytics.instance.logEvent("page_ads_splash", "click_skip", viewModel.splashAd.value?.id
                            ?: "")
                    // Without acceptance, skip goes to the dismiss path, which acts only when no
                    // ad value is held.
                    if (AppPreferences.isPolicyAccepted)
                        navigateAfterSplash()
                    else
                        onDialogPolicyDismiss()
                }
                R.id.imgSplash -> {
                    Analytics.instance.logEvent("page_ads_splash", "click_web", viewModel.splashAd.value?.id
                            ?: "")
                    val url = viewModel.splashAd.value?.linkUrl

                    // A null or empty link means the click is neither reported nor opened.
                    if (!url.isNullOrEmpty()) {
                        viewModel.reportAdsClick()
                        UrlOpener.openUrlFromFragment(this, url)
                    }

                }
            }
        }
    }

    private fun showPolicyDialog() {
        // First dialog: its three callbacks open the policy web page, advance to the age dialog,
        // or handle dismissal.
        PolicyDialog2(
                this,
                { openWebPolicy() },
                { showDialogPolicyAge() },
                { onDialogPolicyDismiss() }
        ).show()
    }

    private fun openWebPolicy() {
        UrlOpener.openUrlFromFragment(this, "https://www.tvchannel.example/privacy_policy.html")
    }

    private fun showDialogPolicyAge() {
        PolicyDialog(
                this,
                {
                    // Acceptance is persisted before the check, so later launches skip the
                    // dialogs.
                    AppPreferences.isPolicyAccepted = true
                    checkPolicyResult()
                },
                { openPolicyPage() }
        ).show()
    }

    private fun openPolicyPage() {
        // Request code 104 is matched in onActivityResult.
        startActivityForResult(Intent(this, PolicyParentActivity::class.java), 104)
    }

    private fun checkPolicyResult() {
        // With an ad displayed, navigation is left to the skip button.
        if (viewModel.splashAd.value == null)
            navigateAfterSplash()
    }

    private fun onDialogPolicyDismiss() {
        // Only without an ad does this sign out and open MainActivity, not the login screen.
        if (viewModel.splashAd.value == null) {
            viewModel.signOut(this)

            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, including a cancel or a different request code, reopens the first
        // policy dialog.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK)
            checkPolicyResult()
        else
            showPolicyDialog()
    }
}
