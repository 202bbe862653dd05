/*
 * Turns a non-typing edit field into a gender picker whose radio group is only revealed on focus.
 * While no radio button is checked, gaining focus animates the hint upward, shrinks and greys it,
 * and fades the radio group in; losing focus plays the reverse. Once a button is checked, focus
 * changes no longer animate, so the group stays as the user left it. getGender reads the label of
 * the checked button. The init order matters: the layout must be inflated before
 * setupFocusBehavior looks up its children by id.
 */
package com.elrevio.gmm25.custom.widget.input

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.util.ScreenUtil
import com.google.android.material.textfield.TextInputEditText

class InputGenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
        setupFocusBehavior(attrs)
    }

    @SuppressLint("RestrictedApi")
    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input_gender, this, true)
    }

    private fun setupFocusBehavior(attrs: AttributeSet?){

        // TYPE_NULL stops typed input, so the field acts only as a focus target.
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).inputType = InputType.TYPE_NULL

        findViewById<TextInputEditText>(ViewIds.Ids.editInput).setOnFocusChangeListener{ _, hasFocus ->
            if(findViewById<RadioGroup>(ViewIds.Ids.radGroup).checkedRadioButtonId == -1){
                animateHint(hasFocus)
            }
        }

    }

    // Moves the hint up and fades the radio group in when focused, and back when not
    private fun animateHint(up: Boolean){
        val tv = findViewById<TextView>(ViewIds.Ids.tvHint)
        val textCol = tv.currentTextColor
        val newTextCol = ContextCompat.getColor(context, R.color.colorGrey)

        val textSizeCur = ScreenUtil.pxToDp(context, tv.textSize)
        // The hint shrinks to 11 when it moves up and returns to 15 when it moves down.
        val textSizeDes = if(up) 11.0F else 15.0F

        val desUpPx = ScreenUtil.dpToPx(context, 48.0F)
        // For example, if dpToPx gives 144 and the hint is 20px tall, desUpCur is 124, so the hint
        // rises to translationY -124; going down resets it to 0.
        val desUpCur = desUpPx - tv.height
        val desUpDes = when(up){
            true -> -desUpCur.toFloat()
            else -> 0.0F
        }

        val alphaCur = findViewById<RadioGroup>(ViewIds.Ids.radGroup).alpha
        val alphaDes = if(up) 1.0F else 0.0F

        // The colour animates from the current colour to grey in both directions.
        val textColorAnim = ObjectAnimator.ofInt(tv, "textColor", textCol, newTextCol)
        // ArgbEvaluator blends each colour channel separately instead of interpolating the packed
        // int.
        textColorAnim.setEvaluator(ArgbEvaluator())
        textColorAnim.duration = 100

        val textSizeAnim = ObjectAnimator.ofFloat(tv, "textSize", textSizeCur.toFloat(), textSizeDes)
        textSizeAnim.duration = 100

        textSizeAnim.start()

        // Only an end value is given, so the animator takes its start from the current
        // translationY.
        val desUpAnim = ObjectAnimator.ofFloat(tv, "translationY", desUpDes)
        desUpAnim.duration = 100

        val radGroupAnim = ObjectAnimator.ofFloat(findViewById<RadioGroup>(ViewIds.Ids.radGroup), "Alpha", alphaCur, alphaDes)
        radGroupAnim.duration = 100

        val anim = AnimatorSet()
        // These calls make all four 100ms animators run together.
        anim.play(textColorAnim).with(textSizeAnim)
        anim.play(textColorAnim).with(desUpAnim)
        anim.play(textColorAnim).with(radGroupAnim)
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Going down, the group becomes GONE only after the fade-out ends, so the fade
                // stays visible and the hidden group then takes no space.
                findViewById<RadioGroup>(ViewIds.Ids.radGroup).visibility = if(up) View.VISIBLE else View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Going up, the group is made visible at the start so its fade-in can be seen.
                if(up) findViewById<RadioGroup>(ViewIds.Ids.radGroup).visibility = View.VISIBLE
            }
        })
        anim.start()
    }

    private fun setTintAlpha(v: Boolean){
        // This sets full opacity when true and dims the hint to 0.38 when false.
        findViewById<TextView>(ViewIds.Ids.tvHint).alpha = if(v) 1.0F else 0.38F
    }

    private fun setShowRadio(flag: Boolean){
        findViewById<RadioGroup>(ViewIds.Ids.radGroup).visibility = if(flag) View.VISIBLE else View.GONE
    }

    /**
     * Returns an empty string when nothing is checked; otherwise it returns the checked button's
     * text.
     */
    fun getGender(): String{
        return if(findViewById<RadioGroup>(ViewIds.Ids.radGroup).checkedRadioButtonId == -1){
            ""
        }else{
            findViewById<RadioButton>(findViewById<RadioGroup>(ViewIds.Ids.radGroup).checkedRadioButtonId).text.toString()
        }
    }
}
