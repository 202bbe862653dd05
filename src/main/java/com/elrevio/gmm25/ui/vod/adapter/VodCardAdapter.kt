/*
 * Supplies a RecyclerView with VodWatchingDao entries and gives every row a VodWatchingShortView
 * that binds its entry together with the shared click callback. The caller fills or replaces
 * `items` and sets the listener. No change notifications are sent from here.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.vod.watching.VodWatchingDao
import com.elrevio.gmm25.ui.vod.cards.VodWatchingShortView

class VodCardAdapter : RecyclerView.Adapter<VodCardAdapter.CardHolder>() {

    var items = arrayListOf<VodWatchingDao>()

    /**
     * Handed to each card at bind time, so a listener set later reaches only rows bound after
     * that.
     */
    private var clickListener: ((VodWatchingDao) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = VodWatchingShortView(parent.context)
        return CardHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {

        val context = holder.itemView.context

        context.run {

            val data = items[position]

            // Guards the cast. A holder whose view is not a VodWatchingShortView stays unbound.
            if (holder.itemView is VodWatchingShortView) {

                (holder.itemView as VodWatchingShortView).bind(data, clickListener)
            }
        }
    }

    class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setClickListener(clickListener: ((VodWatchingDao) -> Unit)?) {
        this.clickListener = clickListener
    }
}
