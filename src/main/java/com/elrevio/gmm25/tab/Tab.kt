/*
 * Names the app's five tabs, with ordinals running from HOME through INBOX.
 */
package com.elrevio.gmm25.tab

enum class Tab {
    HOME,
    SCHEDULE,
    VIDEO,
    NEWS,
    INBOX
}
