/*
 * Shows a message dialog whose title, message, buttons and close icon appear or hide according to
 * the strings and flag given to the Builder. onCreate inflates the layout, and setupViews then
 * sets visibility, texts and two listeners. The ok listener goes on both confirm buttons, and the
 * cancel listener goes on the cancel button and the close icon. Each listener dismisses the dialog
 * first and then calls its optional callback. onStart gives tablets a window 60% of the screen
 * width.
 */
package com.elrevio.gmm25.custom.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.util.ScreenUtil

class ConfirmDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val okText: String,
    private val cancelText: String,
    private val showClose: Boolean,
    private val onOk: (() -> Unit)?,
    private val onCancel: (() -> Unit)?
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setContentView(R.layout.dialog_custom)

        setupViews()
    }

    private fun setupViews() {
        // Both btOk and btPositive use this listener, and the visibility rules below never show
        // both at once.
        val okListener = View.OnClickListener {
            dismiss()

            onOk?.invoke()
        }

        val cancelListener = View.OnClickListener {
            dismiss()

            onCancel?.invoke()
        }

        // An empty title or message hides its view instead of leaving a blank line.
        findViewById<TextView>(ViewIds.tvTitle).visibility =
            if (title.isNotEmpty()) View.VISIBLE else View.GONE

        findViewById<TextView>(ViewIds.tvMessage).visibility =
            if (message.isNotEmpty()) View.VISIBLE else View.GONE

        // btOk and btCancel appear together only when both texts are set. With okText "Yes" and
        // cancelText "", only btPositive shows. With okText empty, no button shows, even when
        // cancelText is set.
        findViewById<Button>(ViewIds.btOk).visibility =
            if (okText.isNotEmpty() && cancelText.isNotEmpty()) View.VISIBLE else View.GONE

        findViewById<Button>(ViewIds.btPositive).visibility =
            if (okText.isNotEmpty() && cancelText.isEmpty()) View.VISIBLE else View.GONE

        findViewById<Button>(ViewIds.btCancel).visibility =
            if (okText.isNotEmpty() && cancelText.isNotEmpty()) View.VISIBLE else View.GONE

        findViewById<ImageView>(ViewIds.imgClose).visibility =
            if (showClose) View.VISIBLE else View.GONE

        // Every button gets its text, including hidden ones; visibility alone decides what the
        // user sees.
        findViewById<TextView>(ViewIds.tvTitle).text = title

        findViewById<TextView>(ViewIds.tvMessage).text = message

        findViewById<Button>(ViewIds.btOk).text = okText

        findViewById<Button>(ViewIds.btPositive).text = okText

        findViewById<Button>(ViewIds.btCancel).text = cancelText

        findViewById<Button>(ViewIds.btOk).setOnClickListener(okListener)

        findViewById<Button>(ViewIds.btPositive).setOnClickListener(okListener)

        findViewById<Button>(ViewIds.btCancel).setOnClickListener(cancelListener)

        findViewById<ImageView>(ViewIds.imgClose).setOnClickListener(cancelListener)
    }

    override fun onStart() {
        super.onStart()

        if (ScreenUtil.isTablet(context)) {
            val size = ScreenUtil.getScreenSize(context)
            // 60% of the first getScreenSize entry, truncated, so 1200 gives 720.
            val width = (size[0] * 0.6f).toInt()

            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    class Builder(private val context: Context) {
        /**
         * Every text defaults to empty, so any part that is never set stays hidden.
         */
        private var title: String = ""
        fun setTitle(msg: String): Builder {
            this.title = msg
            return this
        }

        private var message: String = ""
        fun setMessage(msg: String): Builder {
            this.message = msg
            return this
        }

        private var okText: String = ""
        private var onOk: (() -> Unit)? = null
        fun setOkButton(msg: String, listener: (() -> Unit)?): Builder {
            this.okText = msg
            this.onOk = listener
            return this
        }

        private var cancelText: String = ""
        private var onCancel: (() -> Unit)? = null
        fun setCancelButton(msg: String, listener: (() -> Unit)?): Builder {
            this.cancelText = msg
            this.onCancel = listener
            return this
        }

        private var showClose: Boolean = false
        /**
         * This writes the same onCancel as setCancelButton. Whichever of the two is called last
         * decides the callback that both the cancel button and the close icon run.
         */
        fun setCloseButton(show: Boolean, listener: (() -> Unit)?): Builder {
            this.showClose = show
            this.onCancel = listener
            return this
        }

        /**
         * The dialog is built from the values set so far, and build leaves the builder's fields
         * unchanged.
         */
        fun build(): ConfirmDialog {
            return ConfirmDialog(
                this.context,
                this.title,
                this.message,
                this.okText,
                this.cancelText,
                this.showClose,
                this.onOk,
                this.onCancel
            )
        }
    }
}
