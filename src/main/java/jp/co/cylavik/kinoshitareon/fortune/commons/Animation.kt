package jp.co.cylavik.kinoshitareon.fortune.commons

import android.animation.ObjectAnimator
import android.view.View

/**
 * アニメーション付きに指定された透明度に変化させる
 * @receiver 操作対象のView
 * @param fromValue: 初期の透明度
 * @param toValue: 変化後の透明度(0-1f)
 * @param delay: 操作開始までの待ち時間(millisec)
 * @param duration: アニメーションの時間(millisec)
 */
fun View.setAlphaAnimation(fromValue: Float, toValue: Float, delay: Long, duration: Long){
    // Passing fromValue makes the view jump to that alpha first, whatever its current alpha is.
    val objectAnimator = ObjectAnimator.ofFloat(this, "alpha", fromValue, toValue)
    objectAnimator.duration = duration
    objectAnimator.startDelay = delay
    // 0 means the animation plays once; startDelay is added before it begins.
    objectAnimator.repeatCount = 0
    objectAnimator.start()
}
