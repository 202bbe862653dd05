// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.api

/** What a header is given when it is set up: the layout it belongs to. */
interface RefreshKernel {
    fun getRefreshLayout(): RefreshLayout
}
