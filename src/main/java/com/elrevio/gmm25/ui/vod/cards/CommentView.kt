/*
 * Comment row card: it inflates its layout into itself at construction, and bind copies a
 * CommentItem's avatar, name, text and time into the row's views.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.comment.CommentItem
import com.elrevio.gmm25.util.ImageLoader

class CommentView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_vod_play_comment, this, true)
    }

    /**
     * Takes the general ItemTypeParcel and acts only when it is a CommentItem; any other type
     * leaves the views showing what they held before.
     */
    fun bind(item: ItemTypeParcel, listener: ((CommentItem) -> Unit)?) {
        if (item is CommentItem) {
            // A null profile image becomes an empty string, so the loader always gets a non-null
            // URL.
            val url= item.profileImg?:""
            ImageLoader.loadRoundedUrl(
                context,
                url,
                3,
                findViewById<ImageView>(ViewIds.imgProfileImg),
                4f,
                4f
            )
            findViewById<TextView>(ViewIds.tvProfileName).text = item.profileName
            findViewById<TextView>(ViewIds.tvComment).text = item.text
            findViewById<TextView>(ViewIds.tvTime).text = item.time
        }
    }

}
