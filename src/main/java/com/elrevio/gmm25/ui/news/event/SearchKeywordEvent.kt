package com.elrevio.gmm25.ui.news.event

// The keyword typed into the news search box, posted on RxBus: the same event as KeyEvent2.
typealias SearchKeywordEvent = KeyEvent2
