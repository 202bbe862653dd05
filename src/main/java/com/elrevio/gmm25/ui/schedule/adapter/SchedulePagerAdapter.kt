/*
 * Makes one SchedulePageFragment per TabScheduleDao, titled by its tabName, inside a
 * FragmentStatePagerAdapter. The invalidated flag decides whether fragments already created
 * survive notifyDataSetChanged. clearItems sets it, so getItemPosition answers POSITION_NONE and
 * every page is dropped, and setItems resets it so existing pages stay.
 */
package com.elrevio.gmm25.ui.schedule.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elrevio.gmm25.schedule.TabScheduleDao
import com.elrevio.gmm25.ui.schedule.SchedulePageFragment

class SchedulePagerAdapter(fm: androidx.fragment.app.FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var items: ArrayList<TabScheduleDao> = ArrayList()
    private var invalidated: Boolean = false

    override fun getItem(position: Int): Fragment {
        val item = items[position]
        return SchedulePageFragment.newInstance(item)
    }


    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence? = items[position].tabName

    override fun getItemPosition(`object`: Any): Int = if (invalidated) POSITION_NONE else POSITION_UNCHANGED


    fun setItems(pItems: ArrayList<TabScheduleDao>) {
        invalidated = false
        // Pages already created keep their fragments because invalidated is now false, so
        // clearItems must run first for old pages to be rebuilt from new data.
        items = pItems
        notifyDataSetChanged()
    }

    fun clearItems() {
        invalidated = true
        // Empties the list object last passed to setItems, so the caller's list is emptied too.
        items.clear()
        notifyDataSetChanged()
    }

    fun clear() = clearItems()
}
