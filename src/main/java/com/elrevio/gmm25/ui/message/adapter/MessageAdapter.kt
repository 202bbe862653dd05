/*
 * Adapts a list of ItemTypeParcel entries to chat rows in a RecyclerView. getItemViewType reports
 * each entry's ItemType ordinal, and onCreateViewHolder turns that number into one of the message
 * views or a ProgressView. onBindViewHolder then resolves the same type again and calls the
 * matching view's bind with the entry and the stored callbacks. Callbacks live in private fields
 * filled through setters and are read at bind time, so a setter only affects rows bound after it
 * runs. One RecycledViewPool is created per adapter and handed to the text rows.
 */
package com.elrevio.gmm25.ui.message.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.message.item.LocalImageItem
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.message.image2.ImageMessageView
import com.elrevio.gmm25.ui.message.image2.UploadedImageMessageView
import com.elrevio.gmm25.ui.message.image2.SendImageLoadView
import com.elrevio.gmm25.ui.message.image2.SendImageView
import com.elrevio.gmm25.ui.message.image2.SendTextViewGroup
import com.elrevio.gmm25.ui.message.image2.TextMessageView
import com.elrevio.gmm25.ui.message.image2.SentImageMessageView
import com.elrevio.gmm25.ui.message.image2.VideoMessageView
import com.elrevio.gmm25.ui.progress.ProgressView

class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {
    /**
     * Backing list read by every count, type and bind call; it is held by reference, not copied,
     * so later edits to the caller's list are seen here.
     */
    var items: ArrayList<ItemTypeParcel> = ArrayList()
    val itemList get() = items
    /**
     * JvmName is needed because the items property already generates a JVM setter named setItems
     * with the same signature; only the list reference changes and no notify call is made, so the
     * caller must trigger the redraw.
     */
    @JvmName("replaceItems")
    fun setItems(list: ArrayList<ItemTypeParcel>) {
        items = list
    }
    /**
     * Created once per adapter, so every text row bound by this adapter receives the same pool
     * instance.
     */
    private val recyclePool =
        RecyclerView.RecycledViewPool()
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MessageViewHolder {
        // View types are ItemType ordinals; unknown ones fall back to the template view
        val view = when (ItemType.values().firstOrNull { it.ordinal == viewType }) {
            ItemType.ITEM_1 -> TextMessageView(parent.context)
            ItemType.ITEM_2 -> ImageMessageView(parent.context)
            ItemType.ITEM_3 -> SendTextViewGroup(parent.context)
            ItemType.ITEM_4 -> SentImageMessageView(parent.context)
            ItemType.ITEM_5 -> SendImageLoadView(parent.context)
            ItemType.ITEM_6 -> UploadedImageMessageView(parent.context)
            ItemType.ITEM_7 -> SendImageView(parent.context)
            ItemType.ITEM_8 -> VideoMessageView(parent.context)
            ItemType.PROGRESS -> ProgressView(parent.context)
            else -> TemplateView(parent.context)
        }
        return MessageViewHolder(
            view
        )
    }

    override fun onBindViewHolder(
        holder: MessageViewHolder,
        position: Int
    ) {
        holder.apply {
            val view = itemView
            val item = items[position]

            // The type comes from getItemViewType so it uses the same ordinal numbering as
            // onCreateViewHolder; together with the view class check, a row is bound only when
            // type and view agree, and PROGRESS or unknown types get no bind call.
            val type = ItemType.values().firstOrNull{
                it.ordinal == getItemViewType(position)
            }
            when{
                type == ItemType.ITEM_1 && view is TextMessageView-> view.bind(item, recyclePool,textClickListener,objectClickListener)
                type == ItemType.ITEM_2 && view is ImageMessageView-> view.bind(item, itemClickListener)
                // The row position at bind time is passed along with the resend callback.
                type == ItemType.ITEM_3 && view is SendTextViewGroup-> view.bind(item,position, recyclePool,textClickListener,textResendListener)
                type == ItemType.ITEM_4 && view is SentImageMessageView-> view.bind(item,position,itemClickListener)
                type == ItemType.ITEM_5 && view is SendImageLoadView-> view.bind(item,position,imageResendListener,itemClickListener)
                type == ItemType.ITEM_6 && view is UploadedImageMessageView-> view.bind(item,position,imageResendListener,itemClickListener)
                type == ItemType.ITEM_7 && view is SendImageView-> view.bind(item,position,imageResendListener,itemClickListener)
                type == ItemType.ITEM_8 && view is VideoMessageView-> view.bind(item, textClickListener)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every type, PROGRESS included, maps to its own ordinal; for example an ITEM_5 entry
        // yields ITEM_5.ordinal, which onCreateViewHolder maps back to a SendImageLoadView.
        return when(items[position].itemType){
            else-> items[position].itemType.ordinal
        }
    }


    override fun getItemCount() = items.size

    class MessageViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)
    private var textClickListener: ((String) -> Unit)? = null
    fun setTextClickListener(listener: ((String) -> Unit)?) {
        textClickListener = listener
    }
    private var objectClickListener: ((Any) -> Unit)? = null
    private var textResendListener: ((ChatMessage,Int) -> Unit)? = null
    fun setTextResendListener(listener: ((ChatMessage,Int) -> Unit)?) {
        textResendListener = listener
    }
    private var imageResendListener: ((LocalImageItem,Int) -> Unit)? = null
    fun setImageResendListener(listener: ((LocalImageItem,Int) -> Unit)?) {
        imageResendListener = listener
    }
    private var itemClickListener: ((ChatMessage) -> Unit)? = null
    fun setItemClickListener(onItemClickListener: ((ChatMessage) -> Unit)?) {
        itemClickListener = onItemClickListener
    }
}
