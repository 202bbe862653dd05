package com.elrevio.gmm25.ui.main.wrapper

/** RxBus event: the bottom-navigation tab at [index] was selected again. */
class TabReselectedEvent(val index: Int)
