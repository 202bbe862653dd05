/*
 * Shows the activity_template layout through BaseActivity and subscribes to three LiveData streams
 * of its view model. createViewModel always returns a TemplateViewModel, and observeViewModel's
 * casts rely on that. setupViews is where the subscriptions start.
 */
package com.elrevio.gmm25.template

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity

class TemplateActivity : BaseActivity<ViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_template
    }

    /**
     * The declared type is plain ViewModel to match the generic argument, but the instance is a
     * TemplateViewModel, which each cast below depends on.
     */
    override fun createViewModel(): ViewModel = createTemplateViewModel()

    fun createTemplateViewModel() = TemplateViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        observeViewModel()
    }

    /**
     * The activity is the lifecycle owner, so values arrive only while it is at least started, and
     * LiveData removes these observers when it is destroyed.
     */
    private fun observeViewModel() {
        (getViewModel() as TemplateViewModel).messageLiveData.observe(this, TextObserver)
        (getViewModel() as TemplateViewModel).loadingLiveData.observe(this, BooleanObserver)
        (getViewModel() as TemplateViewModel).dismissLiveData.observe(this, ErrorObserver)
    }

    /**
     * As an object this is one shared instance, and LiveData ignores a repeated observe of it on
     * the same owner.
     */
    private object TextObserver : Observer<String> {
        override fun onChanged(t: String?) {}
    }

    private object BooleanObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {}
    }

    private object ErrorObserver : Observer<Unit> {
        override fun onChanged(t: Unit?) {}
    }
}
