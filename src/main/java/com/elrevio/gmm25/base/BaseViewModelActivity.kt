/*
 * Sets up each activity in a fixed order in onCreate: an optional redirect away from the login
 * screen, then the layout, then the view model, then the subclass's setupViews. Subclasses supply
 * only the layout id, a view model and view setup.
 */
package com.elrevio.gmm25.base

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.elrevio.gmm25.custom.extensions.getKotlinClass
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.ui.splash.SplashActivity
import com.elrevio.gmm25.util.AppPreferences

/**
 * ใช้ extends เพื่อ binding views
 *
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseViewModelActivity<VM : ViewModel> : BaseActivity2() {

    abstract fun setupViews(savedInstanceState: Bundle?)

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    protected lateinit var viewModel: VM

    @JvmName("viewModelOf")
    protected fun getViewModel() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when(getKotlinClass(this)){
            LoginActivity::class ->{
                // When the policy is not accepted, the task is cleared and restarted at
                // SplashActivity; finish() does not end onCreate, so the steps below still run.
                if(AppPreferences.isPolicyAccepted.not()){
                    finish()
                    val intent = Intent(this, SplashActivity::class.java).apply {
                        flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                }
            }
        }
        // A layout id of -1 skips setContentView.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId())
        }
        viewModel = createViewModel()
        // The created instance only names the class; the provider returns the instance retained
        // for this activity, which survives configuration changes.
        viewModel = ViewModelProviders.of(this)[viewModel::class.java]

        setupViews(savedInstanceState)
    }
}
