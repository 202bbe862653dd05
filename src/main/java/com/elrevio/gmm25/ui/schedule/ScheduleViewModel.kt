/*
 * Drives one day's page of the schedule: the page's day id and item list come from the fragment
 * Bundle, and the items are pushed once to itemsLiveData. When the page is shown, loadSchedule
 * checks whether the page's day is today. If it is, it finds on the io scheduler the item whose
 * time range holds the current time, posts that slot on currentSlotEvent and posts the slot
 * selected before on deselectSlotEvent. currentIndex and selectedId remember which slot of which
 * day was last selected so the next call can deselect it, and loadFromBundle resets both.
 */
package com.elrevio.gmm25.ui.schedule

import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.schedule.ScheduleDao
import com.elrevio.gmm25.util.SingleLiveEvent
import java.text.SimpleDateFormat
import java.util.Calendar

class ScheduleViewModel : BaseViewModel() {
    val itemsLiveData = SingleLiveEvent<ArrayList<ScheduleDao>>()

    /**
     * The list shown on the page, which computeCurrentSlot searches; it stays null until applyData
     * gets a non-empty list.
     */
    private var items: ArrayList<ScheduleDao>? = null
    private var dayId: String? = null
    private var bundleItems: ArrayList<ScheduleDao>? = null

    val scrollTopEvent = SingleLiveEvent<Unit>()
    val currentSlotEvent = SingleLiveEvent<Int>()

    val deselectSlotEvent = SingleLiveEvent<Int>()
    /**
     * -1 means no slot is selected.
     */
    private var currentIndex = -1
    private var selectedId: String? = null

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun loadFromBundle(bundle: Bundle?) {
        currentIndex = -1
        selectedId = null
        // With a non-null bundle a missing id becomes an empty string; with a null bundle dayId
        // and bundleItems become null and applyData takes the empty branch.
        dayId = bundle?.getString("id", "")
        bundleItems = bundle?.getParcelableArrayList("data")
        applyData()
    }

    fun applyData() {
        val data = bundleItems
        if (data == null || data.isEmpty())
            // A missing or empty list leaves items as it was and goes to dismissLiveData.
            dismissLiveData.clear()
        else {
            items = data
            itemsLiveData.value = items
        }
    }

    fun onTabReselected(index: Int) {
        when (index) {
            // Only index 1 scrolls the list to the top; every other index is ignored.
            1 -> scrollTopEvent.clear()
        }
    }
    fun loadSchedule() {
        // Same 0-to-6 day number as the tab screen, turned into a string to match dayId; a
        // Wednesday gives "3".
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        val currentDayIndex = currentDay.toString()

        if (currentDayIndex == dayId)
            // Errors from the slot search go to the empty error consumer and are dropped.
            disposables.add(
                Single.fromCallable { OptionalModel(computeCurrentSlot()) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // This check covers only the inner if/else; the slot update below runs
                        // whenever a slot was found, whichever day selectedId named.
                        if (selectedId == dayId)
                            if (currentIndex == -1) {
                                if (currentIndex != it.value)
                                    deselectSlotEvent.postValue(currentIndex)
                            } else
                                deselectSlotEvent.postValue(currentIndex)
                            if (it.value != -1) {
                                currentSlotEvent.postValue(it.value)
                                // A null value falls back to 0, and selectedId records that the
                                // index belongs to this day.
                                currentIndex = it.value ?: 0
                                selectedId = dayId
                            }
                    }, Consumer {})
            )
        else if (selectedId == dayId && currentIndex != -1)
            // Not today's page: only a slot this page itself selected earlier is deselected.
            deselectSlotEvent.postValue(currentIndex)

    }

    // Index of the item whose time range contains the current time, or -1
    private fun computeCurrentSlot(): Int {
        // The time becomes an hour.minute number, so 14:05 gives "14.05" and then 14.05f; because
        // minutes always have two digits, comparing these floats keeps clock order.
        val sdf = SimpleDateFormat("HH.mm")
        val dn = Calendar.getInstance()
        val currentTime = sdf.format(dn.time).toFloat()

        // The first item whose start and end, both inclusive, enclose the time wins; a null start
        // or end counts as 0.
        items?.forEachIndexed { index, scheduleDao ->
            if (currentTime >= scheduleDao.floatTime ?: 0f
                &&
                currentTime <= scheduleDao.floatTimeEnd ?: 0f
            )

                return index
        }
        return -1
    }

    fun refresh() {
        // Only repeats the current-slot check; it does not read the bundle again.
        loadSchedule()
    }

    // The names the schedule page reads its events and actions by.
    val error get() = messageLiveData
    val loading get() = loadingLiveData
    val emptyEvent get() = dismissLiveData
    val schedules get() = itemsLiveData
    val scrollToTopEvent get() = scrollTopEvent
    val indexEvent get() = currentSlotEvent
    val deselectIndexEvent get() = deselectSlotEvent

    fun initialize(bundle: Bundle?) = loadFromBundle(bundle)

    fun onBecomeVisible() = loadSchedule()

    fun onIndexChanged(index: Int) = onTabReselected(index)

    fun reload() = refresh()
}
