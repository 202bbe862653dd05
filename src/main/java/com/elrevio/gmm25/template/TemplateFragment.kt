/*
 * Shows the fragment_template layout inside MainToolbarFragment and subscribes to the same three
 * view-model streams as the activity. createViewModel supplies a TemplateViewModel, so the casts
 * in observeViewModel hold. setupViews, which receives the created view, triggers the
 * subscriptions.
 */
package com.elrevio.gmm25.template

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.MainToolbarFragment

class TemplateFragment : MainToolbarFragment<ViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_template
    }

    /**
     * The return type is widened to ViewModel for the generic parameter, while the object is a
     * TemplateViewModel.
     */
    override fun createViewModel(): ViewModel = createTemplateViewModel()

    fun createTemplateViewModel() = TemplateViewModel()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
    }

    /**
     * The fragment itself is passed as lifecycle owner, so delivery follows the fragment's
     * lifecycle.
     */
    private fun observeViewModel() {
        (getViewModel() as TemplateViewModel).messageLiveData.observe(this, TextObserver)
        (getViewModel() as TemplateViewModel).loadingLiveData.observe(this, BooleanObserver)
        (getViewModel() as TemplateViewModel).dismissLiveData.observe(this, ErrorObserver)
    }

    private object TextObserver : Observer<String> {
        override fun onChanged(t: String?) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object BooleanObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {}
    }

    private object ErrorObserver : Observer<Unit> {
        override fun onChanged(t: Unit?) {}
    }

    companion object {
    }
}
