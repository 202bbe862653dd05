// Stand-in for AutoLinkTextView (com.luseen.autolinklibrary), not the library itself.
package com.luseen.autolinklibrary;

/**
 * Told which link was tapped and of what kind.
 */
public interface AutoLinkOnClickListener {
    void onAutoLinkTextClicked(AutoLinkMode autoLinkMode, String matchedText);
}
