package com.elrevio.gmm25.ui.news.event

// The keyword typed into the news search box, posted on RxBus.
class SearchKeywordEvent(val key: String)
