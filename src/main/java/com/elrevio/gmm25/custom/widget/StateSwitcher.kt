/*
 * Cross-fades a screen between three states: content (fadeInViews), loading (fadeOutViews) and
 * empty or error (fadeInLaterViews), while fadeOutLaterViews fade out in each of them. The Builder
 * fills the four sets and build() puts the content state in place. show(), hide() and showSecond()
 * each create one batch of alpha animators, and playAnimators finishes what is left of the last
 * batch before starting the new one in parallel. Hidden views end INVISIBLE, not GONE, so they
 * keep their layout space.
 */
package com.elrevio.gmm25.custom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

class StateSwitcher (context: Context) {

    private val fadeInViews = mutableSetOf<View>()
    private val fadeOutViews = mutableSetOf<View>()
    private val fadeOutLaterViews = mutableSetOf<View>()
    private val fadeInLaterViews = mutableSetOf<View>()
    /**
     * The default length in milliseconds comes from the platform's short animation time;
     * setDuration replaces it only for batches built afterwards.
     */
    private var duration: Long = context.resources.getInteger(android.R.integer.config_shortAnimTime)
        .toLong()
    private var animatorSet = AnimatorSet()
    /**
     * Every animator is appended here as it is created; playAnimators trims the list back to the
     * batch it is starting.
     */
    private val animators = mutableListOf<Animator>()
    private val hiddenVisibility: Int = View.INVISIBLE

     fun setDuration(duration: Long) {
        this.duration = duration
    }

     /**
      * Returns the live list itself, so its contents change with each later transition.
      */
     fun getAnimators(): List<Animator> {
        return animators
    }

    private fun isFirstGroupVisible(): Boolean {
        return fadeInViews.all { it.visibility == View.VISIBLE }
    }

    private fun isSecondGroupVisible(): Boolean {
        return fadeInLaterViews.all { it.visibility == View.VISIBLE }
    }

    fun playAnimators(newAnimators: List<Animator>) {
        // The new animators are already in animators, because the create functions append each
        // one, so only the previous batch is ended here. Ending it before the new set starts lets
        // a leftover fade-out hide its view first, after which a new fade-in's start handler can
        // show it again.
        animators.filterNot { it in newAnimators }.forEach { it.end() }
        animators.retainAll(newAnimators)
        animatorSet = AnimatorSet()
        animatorSet.playTogether(newAnimators)
        animatorSet.start()
    }
    private fun createFadeIn(view: View, duration: Long): Animator =
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // A hidden view is made VISIBLE as its fade starts, and the animation then
                    // takes its alpha from 0 to 1.
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Listeners are dropped once the fade ends, so these handlers run at most once
                    // even if playAnimators later calls end() on this animator.
                    animation.removeAllListeners()
                    val iterator = animators.iterator()
                    // the iterator itself is compared with the animation, so this never matches
                    iterator.takeIf { it == animation }?.let { matched ->
                        while (matched.hasNext()) {
                            matched.next()
                            iterator.remove()
                        }
                    }
                }
            })
        }.also(animators::add)

    private fun createFadeOut(view: View, duration: Long): Animator =
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    val iterator = animators.iterator()
                    // the iterator itself is compared with the animation, so this never matches
                    iterator.takeIf { it == animation }?.let { matched ->
                        while (matched.hasNext()) {
                            matched.next()
                            iterator.remove()
                        }
                    }
                    // Visibility changes only after alpha reaches 0, so the view stays VISIBLE for
                    // the whole fade.
                    view.visibility = hiddenVisibility
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }.also(animators::add)

    private fun animateIn(duration: Long) {
        // Skips only when every content view is already VISIBLE and no batch is running. The
        // isRunning test matters because a fading-out view stays VISIBLE until its fade ends, so
        // calling show() during hide() must still run. With no content views, all() is true, so
        // the call returns unless a batch is running.
        if (isFirstGroupVisible() && !animatorSet.isRunning) {
            return
        }
        playAnimators(newAnimators = buildList {
            addAll(fadeInViews.map { createFadeIn(it, duration) })
            // Views already at hiddenVisibility are left out, so only views still showing get a
            // fade-out.
            addAll(collectHideViews().filter { it.visibility != hiddenVisibility }
                .map { createFadeOut(it, duration) })
        })

    }

     fun show() {
        animateIn(duration)
    }

    private fun animateOut(duration: Long, into: String?) {
        // This runs on every call with no visibility check: the loading views fade in and every
        // other view still showing fades out.
        playAnimators(newAnimators = buildList {
            addAll(fadeOutViews.map { createFadeIn(it, duration) })
            addAll(collectShowViews().filter { it.visibility != hiddenVisibility }
                .map { createFadeOut(it, duration) })
        })

    }

     fun hide() {
        animateOut(duration, into = null)
    }


    private fun animateSecondIn(duration: Long) {
        // Unlike animateIn, this skips even while a batch is running; with no second-group views,
        // all() is true, so showSecond() then does nothing.
        if (isSecondGroupVisible()) {
            return
        }
        playAnimators(newAnimators = buildList {
            addAll(fadeInLaterViews.map { createFadeIn(it, duration) })
            // There is no visibility filter here, so views that are already hidden also get a
            // fade-out, which ends by setting them INVISIBLE again.
            addAll(collectSecondHideViews().map { createFadeOut(it, duration) })
        })

    }

     fun showSecond() {
        animateSecondIn(duration)
    }

    // The screens' names for the three states: content (first group), loading (fade-out views),
    // empty or error (second group).
    fun showContent() = show()
    fun hideLoading() = show()
    fun dismissLoading() = show()
    /**
     * Both call hide(), which has no early return, so repeated calls restart the fades.
     */
    fun showLoading() = hide()
    fun showPlaceholder() = hide()
    fun showEmpty() = showSecond()
    fun showError() = showSecond()

    private fun collectHideViews(): Set<View> {
        return buildSet {
            addAll(fadeOutViews)
            addAll(fadeOutLaterViews)
            addAll(fadeInLaterViews)
        }
    }

    private fun collectSecondHideViews(): Set<View> {
        return buildSet {
            addAll(fadeInViews)
            addAll(fadeOutViews)
            addAll(fadeOutLaterViews)
        }
    }

    private fun collectShowViews(): Set<View> {
        return buildSet {
            addAll(fadeInViews)
            addAll(fadeOutLaterViews)
            addAll(fadeInLaterViews)
        }
    }

    /**
     * Starts in the content state: every view is first made VISIBLE, then all but the content
     * group are hidden; alpha is left as it is.
     */
    private fun resetVisibility() {
        (fadeInViews + fadeOutViews + fadeOutLaterViews + fadeInLaterViews)
            .forEach { it.visibility = View.VISIBLE }
        collectHideViews().forEach { it.visibility = hiddenVisibility }
        // Runs last, so a view placed both in the content group and in another set, for example as
        // content and as empty view, still starts visible.
        fadeInViews.forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Each add call puts the view into one of the four sets of the switcher it owns; a view
     * repeated in one set is kept once, and every call returns this for chaining.
     */
    open class Builder(context: Context) {
        private val animator = StateSwitcher(context)

        fun setDuration(duration: Long): Builder {
            animator.setDuration(duration)
            return this
        }

        fun addFadeInView(view: View): Builder {
            animator.fadeInViews.add(view)
            return this
        }

        fun addFadeOutView(view: View): Builder {
            animator.fadeOutViews.add(view)
            return this
        }

        fun addFadeInLaterView(view: View): Builder {
            animator.fadeInLaterViews.add(view)
            return this
        }

        fun addFadeOutLaterView(view: View): Builder {
            animator.fadeOutLaterViews.add(view)
            return this
        }

        // The screens' names for the content, loading and empty views, and for the duration.
        fun setRecyclerView(view: View) = addFadeInView(view)
        fun recyclerView(view: View) = addFadeInView(view)
        fun setContentView(view: View) = addFadeInView(view)
        fun contentView(view: View) = addFadeInView(view)
        fun setContentLayout(view: View) = addFadeInView(view)
        fun setCoordinator(view: View) = addFadeInView(view)
        fun setShimmerView(view: View) = addFadeOutView(view)
        fun shimmerView(view: View) = addFadeOutView(view)
        fun setShimmerLayout(view: View) = addFadeOutView(view)
        fun setPlaceholderView(view: View) = addFadeOutView(view)
        fun placeholderView(view: View) = addFadeOutView(view)
        fun setPlaceholder(view: View) = addFadeOutView(view)
        fun loadingView(view: View) = addFadeOutView(view)
        fun setLoadingLayout(view: View) = addFadeOutView(view)
        fun setEmptyView(view: View) = addFadeInLaterView(view)
        fun emptyView(view: View) = addFadeInLaterView(view)
        fun setEmptyLayout(view: View) = addFadeInLaterView(view)
        /**
         * setDelay, delay and duration all set the fade length; none of them delays the start.
         */
        fun setDelay(duration: Long) = setDuration(duration)
        fun delay(duration: Long) = setDuration(duration)
        fun duration(duration: Long) = setDuration(duration)

        /**
         * Returns the same switcher on every call and resets visibility each time, so views added
         * between calls join it.
         */
        fun build(): StateSwitcher {
            animator.resetVisibility()
            return animator
        }
    }


}
