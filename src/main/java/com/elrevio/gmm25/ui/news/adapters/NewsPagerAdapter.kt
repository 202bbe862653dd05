/*
 * Feeds a FragmentStatePagerAdapter one NewsPageFragment per NewsTab, built from tabData (an empty
 * list when that is null) and titled by tabName. needsRefresh decides whether existing pages are
 * kept or dropped when the data set changes.
 */
package com.elrevio.gmm25.ui.news.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elrevio.gmm25.news.model.NewsTab
import com.elrevio.gmm25.ui.news.page.NewsPageFragment

class NewsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var tabs = ArrayList<NewsTab>()
    /**
     * True only between clearTabs and the next replaceTabs, when getItemPosition reports
     * POSITION_NONE so every existing page is removed.
     */
    private var needsRefresh = false

    override fun getItem(position: Int): Fragment {
        return NewsPageFragment.newInstance(tabs[position].tabData ?: ArrayList())
    }

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].tabName

    // After clearTabs the pager must drop its existing pages
    override fun getItemPosition(obj: Any): Int {
        return if (needsRefresh) POSITION_NONE else POSITION_UNCHANGED
    }

    fun replaceTabs(items: ArrayList<NewsTab>) {
        needsRefresh = false
        // Keeps the caller's list itself, so a later clearTabs empties that same list.
        this.tabs = items
        notifyDataSetChanged()
    }

    fun clearTabs() {
        needsRefresh = true
        tabs.clear()
        notifyDataSetChanged()
    }
}
