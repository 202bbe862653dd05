// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.api

/** The refresh layout as listeners and headers see it. */
interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun setEnableRefresh(enabled: Boolean): RefreshLayout
}
