package com.elrevio.gmm25.message.dao

import com.elrevio.gmm25.message.item.ChatMessage

/**
 * A text message being sent and its row in the list.
 */
class PostTextDao(val message: ChatMessage?, val position: Int) {
    val chatMessage: ChatMessage?
        get() = message
}
