// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.constant

/** Where a pull-to-refresh is. */
enum class RefreshState { None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish }
