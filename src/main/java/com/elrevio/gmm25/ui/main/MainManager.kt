package com.elrevio.gmm25.ui.main

/** Which bottom-navigation tab the main screen shows: home, schedule, vod, news or messages. */
class MainManager {
    private var selectedTab = "home"

    fun getSelectedTab() = selectedTab

    fun setSelectedTab(tab: String) {
        selectedTab = tab
    }

    companion object {
        private val shared by lazy { MainManager() }

        fun getInstance() = shared
    }
}
