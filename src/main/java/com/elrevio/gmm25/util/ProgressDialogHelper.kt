/*
 * Shows and hides one full-screen, transparent progress dialog over an activity, shared through a
 * lazily created singleton. The helper keeps at most one dialog reference, so every show and hide
 * call acts on that same field.
 */
package com.elrevio.gmm25.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.elrevio.gmm25.R

class ProgressDialogHelper {
    private var dialog: Dialog? = null

    fun toggleProgress(activity: Activity, show: Boolean) {
        when (show) {
            true -> {
                // Dismissing first stops a second show from leaving an earlier dialog on screen
                // with no reference to it.
                dialog?.dismiss()
                dialog = createDialog(activity)
                dialog?.show()
            }
            else -> {
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    private fun createDialog(context: Context): Dialog {
        return Dialog(context, R.style.FullScreenDialogStyle).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_progress)
            setCanceledOnTouchOutside(false)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    companion object {
        val instance: ProgressDialogHelper by lazy {
            ProgressDialogHelper()
        }
        val lazyInstance get() = instance
    }
}
