// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

/** Called when the user pulled the content down far enough and let go. */
fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
