// Stand-in for AutoLinkTextView (com.luseen.autolinklibrary), not the library itself.
package com.luseen.autolinklibrary;

/**
 * Told which link was tapped and of what kind. Callers override either name: a(...) is the short
 * name of onAutoLinkTextClicked(...).
 */
public interface AutoLinkOnClickListener {
    default void onAutoLinkTextClicked(AutoLinkMode autoLinkMode, String matchedText) {
    }

    default void a(AutoLinkMode autoLinkMode, String matchedText) {
        onAutoLinkTextClicked(autoLinkMode, matchedText);
    }
}
