/*
 * Plays the light effect of the see-through flow, then hands off to SeeThroughSendAction to send
 * the chosen item. Called as a plain function, it reaches the activity through the touch
 * listener's setup object.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods

class SeeThroughAnimationStartAction(val animationAction: SeeThroughTouchListener) : () -> Unit {
    override fun invoke() {
        startAnimation()
    }

    fun startAnimation() {
        // Each animator runs for 1800 ms, and all three are started together on the same light
        // image.
        val animatorLightAlpha = ObjectAnimator.ofFloat(
            animationAction.seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
            "alpha", 0.0f, 1.0f)
        animatorLightAlpha.duration = 1800
        animatorLightAlpha.start()
        // With one target value, scaleX and scaleY grow from the image's current scale up to 1000.
        val animatorLightScaleX = ObjectAnimator.ofFloat(
            animationAction.seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
            "scaleX", 1000.0f)
        animatorLightScaleX.duration = 1800
        animatorLightScaleX.start()
        val animatorLightScaleY = ObjectAnimator.ofFloat(
            animationAction.seeThroughSetup.activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
            "scaleY", 1000.0f)
        animatorLightScaleY.duration = 1800
        animatorLightScaleY.start()
        // The 2000 given to delayProcess is longer than the 1800 ms animations, so the send is
        // queued to come after them.
        CommonMethods.delayProcess(2000, SeeThroughSendAction(this))
    }
}
