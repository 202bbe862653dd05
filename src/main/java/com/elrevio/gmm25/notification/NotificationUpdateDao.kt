/*
 * Pairs a changed notification item with its position in the list.
 */
package com.elrevio.gmm25.notification

data class NotificationUpdateDao(
    val item: NotificationItem?,
    val position: Int?
)
