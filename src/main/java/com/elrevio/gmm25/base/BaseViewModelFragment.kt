/*
 * Drives a fragment's lifecycle for subclasses: onCreate obtains the view model, onCreateView
 * inflates getLayoutId() without attaching it to the container, onViewCreated hands the view to
 * setupViews, and onDestroyView disposes subscriptions made for that view.
 */
package com.elrevio.gmm25.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable

/**
 * ใช้ extends เพื่อ binding views
 *
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseViewModelFragment<VM : ViewModel> : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    abstract fun setupViews(view: View, savedInstanceState: Bundle?)

    protected lateinit var viewModel: VM

    // subscriptions made with the view, disposed with it
    protected val disposables = CompositeDisposable()

    @JvmName("viewModelOf")
    protected fun getViewModel() = viewModel

    // the same view model for a caller that names its type: getViewModel<HomeViewModel>()
    @JvmName("viewModelAs")
    protected fun <T> BaseViewModelFragment<*>.getViewModel(): T = viewModel as T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        // Only the class of the created instance is used; the fragment-scoped provider returns the
        // existing instance after recreation.
        viewModel = ViewModelProviders.of(this)[viewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() rather than dispose() keeps the container usable, so subscriptions added when
        // the view is created again are still accepted.
        disposables.clear()
    }
}
