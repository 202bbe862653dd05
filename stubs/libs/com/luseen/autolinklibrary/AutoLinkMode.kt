// Stand-in for AutoLinkTextView (com.luseen.autolinklibrary), not the library itself.
package com.luseen.autolinklibrary

/** The kinds of text AutoLinkTextView turns into links. */
enum class AutoLinkMode { MODE_HASHTAG, MODE_URL }
