/*
 * Supplies ViewPager pages, one VodPageFragment per VodTabDao, using the tab name as the page
 * title. Returning POSITION_NONE from getItemPosition makes every page count as changed on
 * notifyDataSetChanged, so replacing tabs and notifying rebuilds all fragments rather than keeping
 * stale ones.
 */
package com.elrevio.gmm25.ui.vod.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.elrevio.gmm25.vod.banner.VodTabDao
import com.elrevio.gmm25.ui.vod.viewmodel.VodPageFragment

class VodPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    var tabs: ArrayList<VodTabDao> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return VodPageFragment.newInstance(tabs[position])
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].tabName
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
