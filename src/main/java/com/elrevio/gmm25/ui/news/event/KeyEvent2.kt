package com.elrevio.gmm25.ui.news.event

class KeyEvent2(val key: String)
