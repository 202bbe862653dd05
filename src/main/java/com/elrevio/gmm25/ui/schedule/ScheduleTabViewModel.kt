/*
 * Loads the tabbed schedule and the schedule file's download link from repository, and turns the
 * results into events on SingleLiveEvent fields and base-class live data. Each load is an Rx call
 * run on the io scheduler and observed on the main thread. A successful schedule body goes to
 * scheduleList, while a failing response or a thrown error goes to messageLiveData. On each of
 * those three paths loadFinishedEvent is cleared afterwards. Subscriptions are collected in
 * disposables and cleared in onCleared, and the getters at the end expose the same members under
 * the names the tab screen reads.
 */
package com.elrevio.gmm25.ui.schedule

import android.content.Context
import android.graphics.Color
import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.schedule.ScheduleFileDao
import com.elrevio.gmm25.schedule.TabScheduleDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.io.IOException
import java.util.Calendar

class ScheduleTabViewModel : BaseViewModel() {
    private val TAG = "ScheduleViewModel"

    /**
     * Gets the schedule list only from a successful response with a non-null body, through
     * postValue.
     */
    val scheduleList = SingleLiveEvent<ArrayList<TabScheduleDao>>()
    val loadFinishedEvent = SingleLiveEvent<Unit>()
    val tabShownEvent = SingleLiveEvent<Unit>()
    val downloadFileUrl = SingleLiveEvent<String>()

    private var loading: Boolean = false

    override fun onCleared() {
        super.onCleared()
        // Clears disposables, which holds every subscription added by loadSchedule and
        // loadFileDownload.
        disposables.clear()
    }


    fun loadSchedule() {
        disposables.add(
            repository.getSchedule()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer {
                    // doOnSubscribe fires when subscribe is called, before any response arrives,
                    // so showProgress runs once per loadSchedule call.
                    showProgress()
                })
                .subscribe(
                    Consumer {
                        handleScheduleResponse(it)
                    },
                    Consumer {
                        handleError(it)
                    }
                )
        )

    }

    private fun showProgress() {
        loadingLiveData.clear()
    }


    /**
     * There are three outcomes: a success with a body posts it to scheduleList, a success with a
     * null body goes to dismissLiveData, and a failed HTTP status logs and posts a message that
     * ErrorMessages builds from the status code and error body; loadFinishedEvent is cleared after
     * each of the three.
     */
    @Throws(IOException::class)
    private fun handleScheduleResponse(response: Response<ArrayList<TabScheduleDao>>) {
        if (response.isSuccessful) {
            if (response.body() != null)
                response.body()?.let { scheduleList.postValue(it) }
            else
                dismissLiveData.clear()
        } else {
            Log.e(TAG, response.message())
            messageLiveData.postValue(
                ErrorMessages.instance.getErrorMessage(
                    response.code(),
                    response.errorBody()
                )
            )
        }
        loadFinishedEvent.clear()
    }

    /**
     * Handles errors thrown by either load, such as an IOException from the network; it logs,
     * clears loadFinishedEvent and posts the throwable's message, which can be null.
     */
    private fun handleError(it: Throwable) {
        Log.e(TAG, it.message)
        loadFinishedEvent.clear()
        messageLiveData.postValue(it.message)
    }

    /**
     * Picks entry index from the schedule_color string array and parses it with Color.parseColor,
     * so each entry has to be a color string such as #RRGGBB and index must fall inside the array.
     */
    fun getScheduleColor(context: Context?, index: Int): Int {
        val scheduleColors = context?.resources?.getStringArray(R.array.schedule_color)

        return Color.parseColor(scheduleColors?.get(index))
    }

    fun getTodayIndex(): Int {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0 to 6; a
        // Wednesday gives 4 - 1 = 3.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
    }

    /**
     * Only true raises tabShownEvent. false just records the flag.
     */
    fun setLoading(pLoading: Boolean) {
        loading = pLoading
        if (loading)
            tabShownEvent.clear()
    }

    /**
     * Unlike loadSchedule this shows no progress, and only its error path reaches
     * loadFinishedEvent, through handleError.
     */
    fun loadFileDownload() {
        disposables.add(
            repository.getScheduleTitle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        handleFileDownloadResponse(it)
                    },
                    Consumer {
                        handleError(it)
                    }
                )
        )
    }

    @Throws(IOException::class)
    private fun handleFileDownloadResponse(response: Response<ScheduleFileDao>) {
        // Setting value directly is fine because the result is observed on the main thread. A null
        // body leaves the url unchanged.
        if (response.isSuccessful) {
            if (response.body() != null)
                downloadFileUrl.value = response.body()?.fileDownload
        } else {
            // A failed status logs and posts the mapped message but leaves downloadFileUrl and
            // loadFinishedEvent untouched.
            Log.e(TAG, response.message())
            messageLiveData.postValue(
                ErrorMessages.instance.getErrorMessage(
                    response.code(),
                    response.errorBody()
                )
            )
        }
    }

    // The names the schedule tab reads its events and actions by.
    val error get() = messageLiveData
    val showEmptyEvent get() = dismissLiveData
    val refreshFinishedEvent get() = loadFinishedEvent
    val pageChangeEvent get() = tabShownEvent
    val schedules get() = scheduleList
    val downloadUrl get() = downloadFileUrl
    /**
     * Recomputed on every read, so a screen kept open past midnight sees the new day.
     */
    val currentTabIndex get() = getTodayIndex()

    /**
     * These aliases only forward to the methods above and add no logic.
     */
    fun loadTabs() = loadSchedule()

    fun loadDownloadUrl() = loadFileDownload()

    fun setIsLoading(isLoading: Boolean) = setLoading(isLoading)

    fun tabColor(context: Context?, index: Int) = getScheduleColor(context, index)
}
