/*
 * Event posted over RxBus telling whether the news list's first row sits at its top.
 */
package com.elrevio.gmm25.ui.news.event

class ScrollTopEvent(val topVisible: Boolean)
