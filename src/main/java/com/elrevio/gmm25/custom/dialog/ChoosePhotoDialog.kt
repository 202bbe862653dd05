/*
 * Shows an untitled dialog with two choice buttons and a close icon, and reports which one was
 * tapped. The Builder collects the two optional callbacks and passes them to the constructor.
 * onCreate inflates the layout and attaches one shared listener to all three views, and onStart
 * narrows the window on tablets. Every tap dismisses the dialog before its callback runs, and a
 * null callback is skipped.
 */
package com.elrevio.gmm25.custom.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.custom.widget.CenterDrawableButton
import com.elrevio.gmm25.util.ScreenUtil

class ChoosePhotoDialog(
    context: Context,
    private val onSourceSelected: ((Int) -> Unit)?,
    private val onCancel: (() -> Unit)?
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, which is why this call
        // comes before the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setContentView(R.layout.dialog_choose_photo)

        setupButtons()
    }

    private fun setupButtons() {
        // One listener serves all three views and tells them apart by the clicked view's id.
        val clickListener = createClickListener()

        findViewById<CenterDrawableButton>(ViewIds.btTake)
            .setOnClickListener(clickListener)

        findViewById<CenterDrawableButton>(ViewIds.btChoose)
            .setOnClickListener(clickListener)

        findViewById<ImageView>(ViewIds.imgClose)
            .setOnClickListener(clickListener)
    }

    override fun onStart() {
        super.onStart()

        if (ScreenUtil.isTablet(context)) {
            val size = ScreenUtil.getScreenSize(context)
            // Width is 70% of the first getScreenSize entry, truncated, so 1200 gives 840; height
            // still wraps the content.
            val width = (size[0] * 0.7f).toInt()

            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun createClickListener(): View.OnClickListener {
        // A click whose id matches no branch does nothing, and the dialog stays open.
        return View.OnClickListener { view ->
            // Source passed to the callback: 1 for "take", 2 for "choose"
            when (view.id) {
                R.id.btTake -> {
                    dismiss()
                    onSourceSelected?.invoke(1)
                }
                R.id.btChoose -> {
                    dismiss()
                    onSourceSelected?.invoke(2)
                }
                R.id.imgClose -> {
                    dismiss()
                    onCancel?.invoke()
                }
            }
        }
    }

    /**
     * Each setter returns the builder so calls chain; an unset callback stays null, and a tap then
     * only dismisses the dialog.
     */
    class Builder(private val context: Context) {
        private var onSourceSelected: ((Int) -> Unit)? = null
        fun setOnSourceSelected(listener: ((Int) -> Unit)?): Builder {
            this.onSourceSelected = listener
            return this
        }

        private var onCancel: (() -> Unit)? = null
        fun setOnCancel(listener: (() -> Unit)?): Builder {
            this.onCancel = listener
            return this
        }

        fun build(): ChoosePhotoDialog {
            return ChoosePhotoDialog(
                context,
                this.onSourceSelected,
                this.onCancel
            )
        }
    }
}
