// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.constant

/** How a header moves while pulled: Translate slides it down with the content. */
enum class SpinnerStyle { Translate }
