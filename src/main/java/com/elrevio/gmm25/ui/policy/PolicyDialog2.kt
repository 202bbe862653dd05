/*
 * Shows a full-screen consent dialog that the user cannot cancel, with a styled Thai privacy
 * notice and one tappable policy link. onCreate inflates the layout, blocks cancellation, then
 * wires the views. Both buttons share one handler that branches on view id, dismisses the dialog,
 * then fires the matching callback. The link's ClickableSpan calls onLinkClick without closing the
 * dialog, and any null callback simply does nothing.
 */
package com.elrevio.gmm25.ui.policy

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.elrevio.gmm25.R
import com.elrevio.gmm25.util.SpanUtils

class PolicyDialog2(
    context: Context,
    private val onLinkClick: (() -> Unit)?,
    private val onAcceptClick: (() -> Unit)?,
    private val onDeclineClick: (() -> Unit)?
) : Dialog(context, R.style.DialogFullScreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_policy)

        // With both set to false, neither the back key nor a touch outside closes the dialog, so
        // here it closes only through the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Must come after setContentView, since every lookup in setupViews searches the inflated
        // layout.
        setupViews()
    }

    private fun setupViews() {
        // Both buttons route to onButtonClick, which tells them apart by view id.
        findViewById<Button>(R.id.btNotAccept).setOnClickListener(DelegatingClickListener(this::onButtonClick))
        findViewById<Button>(R.id.btAccept).setOnClickListener(DelegatingClickListener(this::onButtonClick))

        val policyLink = SpanUtils.instance.sizeAndStyleSpan(
            "นโยบายคุ้มครองข้อมูลส่วนบุคคล",
            1.05f,
            Typeface.BOLD
        ).apply {
            // The span runs from 0 to 29, the length of the 29-character literal, so changing that
            // text means changing the end index too.
            setSpan(
                object : ClickableSpan() {
                    // Overriding without calling super drops the default link underline and color,
                    // so the link is drawn as plain blue text.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.color = ContextCompat.getColor(context, R.color.colorBlue)
                    }

                    // Only invokes the callback; unlike the buttons, it leaves the dialog open.
                    override fun onClick(widget: View) {
                        onLinkClick?.invoke()
                    }
                },
                0,
                29,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The pieces are joined in order: an enlarged heading line, the plain notice, a bold
        // enlarged quoted label, more plain text, the clickable policy link, then a closing
        // phrase.
        val detailText = SpanUtils.instance.concat(
            SpanUtils.instance.relativeSizeSpan(
                "Example Media Co.\n",
                1.05f
            ),
            SpannableString("ได้จัดทำ\u00a0Website\u00a0และ\u00a0Application\u00a0\u00a0ExampleTV\nเพื่อให้บริการรับชม\u00a0Content\u00a0สาระ\u00a0บันเทิงและ/หรือร่วมกิจกรรมต่างๆ\nที่จัดขึ้นใน\u00a0Website\u00a0และ\u00a0Application\u00a0ExampleTV\n\u00a0\" บริษัทฯ\u00a0ใช้ Cookies ในการบันทึกข้อมูลผู้ใช้ เพื่อลงชื่อเข้าใช้งาน\nอย่างสมบูรณ์และจัดเก็บข้อมูลส่วนตัวพื้นฐาน ประกอบด้วย\nชื่อ – นามสกุล ชื่อย่อ Email เบอร์โทร บัญชีSocial\nประวัติการเข้าชมรายการสด และ ย้อนหลัง\nตลอดจน รายละเอียดการ\u00a0Search\u00a0หา\u00a0Content\u00a0ที่ท่านสนใจ\nเพื่อนำมาวิเคราะห์ประมวลผลและนำเสนอ\u00a0Content,\nข่าวสารประชาสัมพันธ์หรือผลิตภัณฑ์ใหม่ที่บริษัทเชื่อมั่นว่า\nท่านจะสนใจเพิ่มเติม และเพื่อพัฒนาปรับปรุงให้การใช้งาน\nWebsite\u00a0และ\u00a0Application\nของบริษัทให้ใช้งานง่ายและมีประสิทธิภาพมากขึ้น\u00a0\"\n\u00a0\" ท่านรับทราบและยินยอมให้บริษัทฯจัดเก็บรวบรวม\nใช้และเปิดเผย ข้อมูลส่วนตัว ประกอบด้วย\n ชื่อ – นามสกุล ชื่อย่อ Email เบอร์โทร บัญชีSocial\nประวัติการเข้าชมรายการสดและย้อนหลัง\nตลอดจนรายละเอียดการ\u00a0Search\u00a0หา\u00a0Content\u00a0ที่ท่านสนใจ \nเพื่อประมวลผลและนำเสนอ\u00a0Content ข่าวสารประชาสัมพันธ์\nหรือ ผลิตภัณฑ์ใหม่ ที่บริษัทเชื่อมั่นว่าท่านจะสนใจเพิ่มเติม\nและเพื่อพัฒนาปรับปรุงให้การใช้งาน\u00a0website\u00a0และ\u00a0application\nของบริษัทใช้งานง่ายและมีประสิทธิภาพมากขึ้น\"\u00a0\n\u00a0\nท่านสามารถถอนการอนุญาตได้ทุกเมื่อโดยเข้าไปที่ "),
            SpanUtils.instance.sizeAndStyleSpan("\"ข้อมูลของฉัน\"\n", 1.05f, Typeface.BOLD),
            SpannableString("\u00a0ท่านสามารถเข้าถึงรายละเอียดอื่นๆเกี่ยวกับสิทธิของท่าน\nตาม "),
            policyLink,
            SpannableString(" ได้ที่นี่")
        )
        findViewById<AppCompatTextView>(R.id.tvDetail)
            .setText(detailText, TextView.BufferType.SPANNABLE)

        // Without LinkMovementMethod the TextView ignores taps on ClickableSpan ranges, so
        // onLinkClick would never fire.
        findViewById<AppCompatTextView>(R.id.tvDetail).movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * An id matching neither button is ignored. The dialog is dismissed before the callback runs,
     * and a null callback leaves only the dismissal.
     */
    private fun onButtonClick(view: View) {
        when (view.id) {
            R.id.btNotAccept -> {
                dismiss()
                onDeclineClick?.invoke()
            }
            R.id.btAccept -> {
                dismiss()
                onAcceptClick?.invoke()
            }
        }
    }
}
