package com.elrevio.gmm25.custom.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class FragmentStateManager(
    private var container: ViewGroup,
    private val mFragmentManager: FragmentManager
) {

    companion object {
        private const val TAG = "FragmentStateManager"

        private fun makeTag(viewId: Int, position: Long): String {
            return "android:switcher:$viewId:$position"
        }
    }

    abstract fun createFragment(position: Int): Fragment

    /**
     * Brings the fragment at the given position, tagged by the [getItemId] method, to the top of the container.
     *
     * An existing fragment is re-attached; otherwise a new one is created and added.
     * The previous primary navigation fragment is detached.
     *
     * @param position the new Fragment item position to display
     */
    fun showFragment(position: Int): Fragment {
        val tag = makeTag(container.id, getItemId(position))
        val transaction = mFragmentManager.beginTransaction()
        val fragment = mFragmentManager.findFragmentByTag(tag)?.also {
            transaction.attach(it)
        } ?: createFragment(position).also {
            transaction.add(container.id, it, tag)
        }
        mFragmentManager.primaryNavigationFragment?.takeIf { it !== fragment }?.let { transaction.detach(it) }
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        transaction.commit()
        return fragment
    }

    fun getItemId(position: Int): Long = position.toLong()

}
