package jp.co.cylavik.kinoshitareon.fortune.commons

import android.view.View
import android.view.animation.AlphaAnimation

/**
 * アニメーション付きに指定された透明度に変化させる
 * @receiver アニメーションの対象View
 * @param fromValue 変化前の透明度
 * @param toValue 変化後の透明度
 * @param duration アニメーションの時間
 */
fun View.setAlphaAnimation(fromValue: Float, toValue: Float, duration: Long) {
    val CounterTime = duration
    // This is a view animation and does not change the view's alpha property; without fillAfter,
    // the view returns to its own alpha when the animation ends.
    val animation = AlphaAnimation(fromValue, toValue)
    animation.duration = CounterTime
    startAnimation(animation)
}
