/*
 * Shows a full-screen dialog asking the user to confirm their age and reports the choice through
 * one of two optional callbacks. onCreate inflates the layout and blocks back-press and
 * outside-touch dismissal. setupViews then points both buttons at onViewClicked and fills in the
 * styled text.
 */
package com.elrevio.gmm25.ui.policy

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.util.SpanUtils
import kotlinx.android.synthetic.main.dialog_policy_age.*

class PolicyDialog(
    context: Context,
    private val onAccept: (() -> Unit)?,
    private val onDecline: (() -> Unit)?
) : Dialog(context, R.style.DialogFullScreen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_policy_age)
        // With cancelling disabled, the user can leave only through the two buttons, and each
        // button runs its callback.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setupViews()
    }

    private fun setupViews() {
        btNotAccept.setOnClickListener(::onViewClicked)
        btAccept.setOnClickListener(::onViewClicked)

        // A plain prefix is joined to a bold age phrase; setting it as SPANNABLE keeps the bold
        // styling on the view.
        val span1 = SpanUtils.instance.concat(
            SpannableString("คุณเป็นบุคคลที่มีอายุ"),
            SpanUtils.instance.styleSpan(" เกิน 20 ปีบริบูรณ์\n", Typeface.BOLD)
        )
        tvDetail.setText(span1, TextView.BufferType.SPANNABLE)

        tvDetail2.text = "ใช่หรือไม่ ?"

        // The accept label has two lines in two sizes: the first line uses text_size_extra_small
        // and the age line uses text_size_small.
        val span2 = SpanUtils.instance.concat(
            SpanUtils.instance.absoluteSizeSpan(
                context,
                "ใช่...ฉันอายุเกิน\n",
                R.dimen.text_size_extra_small
            ),
            SpanUtils.instance.absoluteSizeSpan(
                context,
                "20 ปีบริบูรณ์",
                R.dimen.text_size_small
            )
        )
        btAccept.setText(span2, TextView.BufferType.SPANNABLE)
    }

    private fun onViewClicked(view: View) {
        when (view.id) {
            R.id.btNotAccept -> {
                // The dialog is dismissed before the callback runs, so anything the callback opens
                // appears after this dialog closes; a null callback only closes it.
                dismiss()
                onDecline?.invoke()
            }
            R.id.btAccept -> {
                dismiss()
                onAccept?.invoke()
            }
        }
    }
}
