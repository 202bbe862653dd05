/*
 * Shows the sign-in screen, with Facebook, Google and Huawei buttons and a skip link, and hands
 * the work to LoginViewModel. Clicks start the matching provider flow. Activity results come back
 * through onActivityResult to the Facebook callback manager and to the view model. The activity
 * reacts to view model events by opening MainActivity or CreateProfileActivity, subscribing to
 * push topics, or toggling the loading indicator. The view model is created as a plain ViewModel
 * and cast to LoginViewModel at each use.
 */
package com.elrevio.gmm25.ui.profile.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.facebook.login.LoginManager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.widget.CenterDrawableButton
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.profile.create.CreateProfileActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.PushTopics

class LoginActivity : BaseActivity<ViewModel>() {

    private val logTag = "LoginActivity"

    override fun getLayoutId() = R.layout.activity_profile_login

    override fun createViewModel(): ViewModel = createLoginViewModel()

    fun createLoginViewModel(): LoginViewModel = LoginViewModel()

    /**
     * Observers are attached before the view model is set up, and handleIntent runs last, once the
     * provider clients have been prepared.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        Analytics.lazyInstance.logEvent("page_signin_step1", "view", "view")
        observeViewModel()
        setupClickListeners()
        (viewModel as LoginViewModel).fetchFcmToken()
        (viewModel as LoginViewModel).registerFacebookCallback()
        (viewModel as LoginViewModel).initHuaweiService(this)
        (viewModel as LoginViewModel).setupGoogleClient(this)
        (viewModel as LoginViewModel).handleIntent(intent)
    }

    /**
     * Every result goes to both the Facebook callback manager and the view model. Request codes
     * 101 and 103 are the ones used by startGoogleSignIn and startHuaweiSignIn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (viewModel as LoginViewModel).callbackManager?.onActivityResult(requestCode, resultCode, data)
        (viewModel as LoginViewModel).handleActivityResult(requestCode, resultCode, data)
    }

    private fun observeViewModel() {
        (viewModel as LoginViewModel).loading.observe(this, Observer { loading ->
            showLoading(loading)
        })
        (viewModel as LoginViewModel).homeEvent.observe(this, Observer {
            // Clearing the task makes MainActivity the new root, so Back cannot return to the
            // login screen.
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        })
        (viewModel as LoginViewModel).profileEvent.observe(this, Observer {
            // The profile creation screen receives the provider's profile, the province list and
            // the provider name, and the login screen is finished.
            val intent = Intent(this, CreateProfileActivity::class.java)
            intent.putExtra("profile", it.profile)
            intent.putParcelableArrayListExtra("province", it.provinceData)
            intent.putExtra("provider", it.provider)
            startActivity(intent)
            finish()
        })
        (viewModel as LoginViewModel).mainEvent.observe(this, Observer {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        })
        (viewModel as LoginViewModel).topicEvent.observe(this, Observer {
            PushTopics.lazyInstance.subscribe(this, it)
        })
    }

    private fun setupClickListeners() {
        findViewById<CenterDrawableButton>(R.id.btnFacebook).setOnClickListener(createClickListener())
        findViewById<CenterDrawableButton>(R.id.btnGoogle).setOnClickListener(createClickListener())
        findViewById<CenterDrawableButton>(R.id.btnHuawei).setOnClickListener(createClickListener())
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(createClickListener())
    }

    private fun startGoogleSignIn() {
        // Without Google Play services, the loading indicator shown by the click handler is hidden
        // again and a message dialog is shown instead.
        if (PushTopics.lazyInstance.isGmsAvailable(this)) {
            startActivityForResult((viewModel as LoginViewModel).googleClient?.signInIntent, 101)
        } else {
            showLoading(false)
            DialogHelper.showMessage(this, "คุณยังไม่ได้ติดตั้ง google  service")
        }
    }

    private fun startFacebookSignIn() {
        // Only the public_profile and email read permissions are requested, and the outcome
        // arrives through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
    }

    private fun startHuaweiSignIn() {
        startActivityForResult((viewModel as LoginViewModel).huaweiService?.signInIntent, 103)
    }

    /**
     * The three provider buttons show loading before starting sign-in. Skip calls the view model
     * directly, without a loading indicator.
     */
    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.btnFacebook -> {
                    showLoading(true)
                    startFacebookSignIn()
                }
                R.id.btnGoogle -> {
                    showLoading(true)
                    startGoogleSignIn()
                }
                R.id.btnHuawei -> {
                    showLoading(true)
                    startHuaweiSignIn()
                }
                R.id.tvSkip -> (viewModel as LoginViewModel).skip()
            }
        }
    }

}
