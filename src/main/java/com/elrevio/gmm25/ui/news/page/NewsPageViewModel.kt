/*
 * Turns the news list from the fragment's bundles into LiveData events for the page, and routes
 * item taps to detail or web events. loadNews reads the list on an IO thread and stores it in
 * newsList. It emits the list only if the page is visible, and publishCachedList emits it later
 * otherwise.
 */
package com.elrevio.gmm25.ui.news.page

import android.os.Bundle
import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsPageViewModel : BaseViewModel() {

    private val TAG = "NewsPageViewModel"

    val listLiveData = SingleLiveEvent<ArrayList<NewsInfoDao>>()

    /**
     * Last loaded list, which the fragment saves on rotation and publishCachedList republishes.
     */
    var newsList: ArrayList<NewsInfoDao>? = null

    val scrollTopEvent = SingleLiveEvent<Unit>()
    val webUrlEvent = SingleLiveEvent<String>()
    val detailEvent = SingleLiveEvent<NewsInfoDao>()

    override fun onCleared() {
        super.onCleared()
        this.disposables.clear()
    }

    fun loadNews(arguments: Bundle?, savedInstanceState: Bundle?, isVisible: Boolean) {
        disposables.add(Single.fromCallable {
            // The list is wrapped because an RxJava Single cannot emit null, and restoreList may
            // return null.
            OptionalModel(restoreList(arguments, savedInstanceState))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgress() }
            .subscribe({
                newsList = it.value
                // A null or empty list leads to the empty state rather than an empty adapter.
                if (it.value.isNullOrEmpty()) {
                    if (isVisible)
                        dismissLiveData.clear()
                } else {
                    if (isVisible)
                        listLiveData.postValue(it.value)
                }
            }, {
                Log.e(TAG, it.message, it)
                // Any failure, including a bad bundle, is reported through the inherited
                // messageLiveData with a generic message.
                messageLiveData.value =
                    ErrorMessages.instance.getResourceString(R.string.all_error_process_failed)
            }))
    }

    private fun restoreList(arguments: Bundle?, savedInstanceState: Bundle?)
            : ArrayList<NewsInfoDao>? {
        // After recreation the saved bundle wins even if the arguments still hold the original
        // list.
        return if (savedInstanceState != null) {
            savedInstanceState.getParcelableArrayList("data")
        } else {
            arguments?.getParcelableArrayList("data")
        }
    }

    private fun showProgress() {
        loadingLiveData.clear()
    }

    fun onTabReselected(index: Int, isVisible: Boolean) {
        // Only index 3 triggers a scroll, and only on the visible page, so hidden pages ignore the
        // reselection.
        if (index == 3) {
            if (isVisible)
                scrollTopEvent.clear()
        }
    }

    fun publishCachedList() {
        if (newsList.isNullOrEmpty()) {
            dismissLiveData.clear()
        } else
            listLiveData.postValue(newsList)
    }


    fun onItemClick(item: NewsInfoDao) {
        // Items whose type is neither "news" nor "web" are ignored.
        if (item.type == "news")
            detailEvent.postValue(item)
        else if (item.type == "web") {
            // The web event carries the item's jsonUrl, which the fragment opens with UrlOpener.
            webUrlEvent.postValue(item.jsonUrl)
        }
    }

}
