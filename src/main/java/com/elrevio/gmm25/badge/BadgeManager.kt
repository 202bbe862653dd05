package com.elrevio.gmm25.badge

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.AppPreferences
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.leolin.shortcutbadger.ShortcutBadger

class BadgeManager {
  companion object {
    val instance: BadgeManager by lazy { BadgeManager() }
    val lazyInstance get() = instance
    @JvmName("instanceOf") fun getInstance() = instance
    @JvmName("lazyInstanceOf") fun getLazyInstance() = instance
  }

  private var badgeView: TextView? = null

  // Read from the stored notification badge; only written while logged in
  var count: Int = 0
    get() = AppPreferences.notificationBadge
    set(value) {
      if (ProfileAuth.profile.isLoggedIn()) {
        field = value
        AppPreferences.notificationBadge = value
        updateShortcutBadge()
      }
    }

  private val tag: String = "BadgeManager"

  fun attachBadge(context: Context, navigation: BottomNavigationView) {
    val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
    val itemView = menuView.getChildAt(4) as BottomNavigationItemView
    val badge = LayoutInflater.from(context)
      .inflate(R.layout.view_badge, menuView, false)

    itemView.addView(badge)

    badgeView = badge.findViewById(R.id.tvBadge)
    badgeView?.visibility = View.GONE

    updateBadgeView()
  }

  @SuppressLint("SetTextI18n")
  fun updateBadgeView() {
    val messageCount = AppPreferences.messageBadge
    if (messageCount > 0) {
      badgeView?.visibility = View.VISIBLE
      badgeView?.text = "$messageCount"
    } else {
      badgeView?.visibility = View.GONE
    }
  }

  fun increment(i: Int) {
    if (ProfileAuth.profile.isLoggedIn()) {
      AppPreferences.messageBadge += i
      updateShortcutBadge()
    }
  }

  // the HMS service's name for increment
  fun updateMessageCount(i: Int) = increment(i)

  fun updateShortcutBadge() {
    val n = AppPreferences.messageBadge + AppPreferences.notificationBadge
    ShortcutBadger.applyCount(AppContext.context, n)
    Log.d(tag, "$n")
  }

  fun clear() {
    AppPreferences.messageBadge = 0
    updateBadgeView()
    updateShortcutBadge()
  }
}
