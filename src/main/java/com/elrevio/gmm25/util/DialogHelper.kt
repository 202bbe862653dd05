/*
 * Builds ConfirmDialog popups for an activity, and every public entry point ends in buildDialog
 * with the close option turned off. A null activity shows nothing.
 */
package com.elrevio.gmm25.util

import android.app.Activity
import com.elrevio.gmm25.custom.dialog.ConfirmDialog

object DialogHelper {
    val instance get() = this
    /**
     * Shows a titled dialog with a single button, using the caller's label and callback.
     */
    fun showDialog(
        activity: Activity?,
        title: String,
        message: String,
        positive: String,
        onClick: (() -> Unit)?
    ) {
        activity?.let {
            buildDialog(
                it,
                title,
                message,
                positive,
                onClick,
                null,
                null,
                false
            )
        }
    }

    /**
     * Shows an untitled message with one "ok" button, and the callback defaults to null.
     */
    fun showMessage(
        activity: Activity?,
        message: String,
        onClick: (() -> Unit)? = null
    ) {
        activity?.let {
            buildDialog(
                it,
                null,
                message,
                "ok",
                onClick,
                null,
                null,
                false
            )
        }
    }

    /**
     * Adds a "cancel" button with no callback next to "ok". The null check on activity happens
     * inside buildDialog.
     */
    fun showConfirmDialog(
        activity: Activity?,
        message: String,
        onOk: (() -> Unit)?
    ) {
        buildDialog(activity, null, message, "ok", onOk, "cancel", null, false)
    }

    private fun buildDialog(
        activity: Activity?,
        title: String?,
        message: String,
        ok: String?,
        onOk: (() -> Unit)?,
        cancel: String?,
        onCancel: (() -> Unit)?,
        cancelable: Boolean,
    ) {
        // A null title or button label is passed as an empty string, and onCancel serves both the
        // cancel and close buttons.
        activity?.let {
            ConfirmDialog.Builder(it)
                .setTitle(title ?: "")
                .setMessage(message)
                .setOkButton(ok ?: "", onOk)
                .setCancelButton(cancel ?: "", onCancel)
                .setCloseButton(cancelable, onCancel)
                .build()
                .show()
        }
    }
}
