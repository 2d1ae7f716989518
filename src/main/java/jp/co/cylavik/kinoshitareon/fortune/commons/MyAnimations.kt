/*
 * Runs ObjectAnimator property animations on a View for alpha, scale and translation. The alpha
 * and scale methods also start a worker thread that sleeps for one duration and then posts
 * endAction through a Handler created on the calling thread. They must therefore be called from a
 * thread with a Looper, and endAction runs back on that thread. The translation methods start
 * after an optional delay and take no callback.
 */
package jp.co.cylavik.kinoshitareon.fortune.commons

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View

/**
 * Holds no state; each call builds fresh animators.
 */
class MyAnimations {

    /**
     * アニメーション付きに指定された透明度に変化させる
     * @param v: 操作対象のView
     * @param fromValue: 初期の透明度
     * @param toValue: 変化後の透明度(0-1f)
     * @param duration: 1回のアニメーションの時間(millisec)
     * @param repeatCount : 繰返し数
     * @param endAction: duration経過後に実行される処理
     */
    fun alpha(v: View, fromValue: Float, toValue: Float, duration: Long, repeatCount: Int,
              endAction: () -> Unit) {
        // With repeatCount 2 and duration 300, the fade plays three times, about 900 ms, but
        // endAction fires after about 300 ms, since the timer counts a single duration.
        val objectAnimator = ObjectAnimator.ofFloat(v, "alpha", fromValue, toValue)
        objectAnimator.setDuration(duration)
        objectAnimator.repeatCount = repeatCount
        objectAnimator.start()
        val handler = Handler()
        val thread = Thread(Runnable {
            try {
                Thread.sleep(duration)
                handler.post { endAction() }
            } catch(e: InterruptedException) {
                e.printStackTrace()
            }
        })
        thread.start()
    }

    /**
     * アニメーション付きに指定された倍率まで変化させる
     * @param v: 操作対象のView
     * @param toValue: アニメーション後の倍率
     * @param duration: 1回のアニメーションの時間(millisec)
     * @param repeatCount: 繰返し数
     * @param endAction: duration経過後に実行される処理
     */
    fun scaleMagnification(v: View, toValue: Float, duration: Long, repeatCount: Int,
                           endAction: () -> Unit) {
        // A single target value makes the animator start from the view's current scaleX, so
        // repeated calls continue from wherever the last one left it.
        val objectAnimScaleX = ObjectAnimator.ofFloat(v, "scaleX", toValue)
        objectAnimScaleX.setDuration(duration)
        objectAnimScaleX.repeatCount = repeatCount
        objectAnimScaleX.start()

        // X and Y run as two separate animators started one after the other, not as one set.
        val objectAnimScaleY = ObjectAnimator.ofFloat(v, "scaleY", toValue)
        objectAnimScaleY.setDuration(duration)
        objectAnimScaleY.repeatCount = repeatCount
        objectAnimScaleY.start()
        val handler = Handler()
        val thread = Thread(Runnable {
            try {
                Thread.sleep(duration)
                handler.post { endAction() }
            } catch(e: InterruptedException) {
                e.printStackTrace()
            }
        })
        thread.start()
    }

    /**
     * アニメーション付きに指定された倍率まで変化させる
     * こちらはx軸方向の拡大のみを行う
     * @param v: 操作対象のView
     * @param toValue: アニメーション後の倍率
     * @param duration: 1回のアニメーションの時間(millisec)
     * @param repeatCount: 繰返し数
     * @param endAction: duration経過後に実行される処理
     */
    fun scaleMagnificationOnlyX(v: View, toValue: Float, duration: Long, repeatCount: Int,
                                endAction: () -> Unit) {
        // Only scaleX changes; scaleY keeps its current value.
        val objectAnimScaleX = ObjectAnimator.ofFloat(v, "scaleX", toValue)
        objectAnimScaleX.setDuration(duration)
        objectAnimScaleX.repeatCount = repeatCount
        objectAnimScaleX.start()
        val handler = Handler()
        val thread = Thread(Runnable {
            try {
                Thread.sleep(duration)
                handler.post { endAction() }
            } catch(e: InterruptedException) {
                e.printStackTrace()
            }
        })
        thread.start()
    }

    /**
     * 横軸方向の位置調整のアニメーション
     */
    fun setTranslationXAnimation(v: View, value: Float, delay: Long,
                                 duration: Long) {
        // Moves from the current translationX to value, an offset from the layout position, after
        // delay ms.
        val objectAnimator = ObjectAnimator.ofFloat(v, "translationX", value)
        objectAnimator.setDuration(duration)
        objectAnimator.startDelay = delay
        objectAnimator.repeatCount = 0
        objectAnimator.start()
    }

    /**
     * 縦軸方向の位置調整のアニメーション
     */
    fun setTranslationYAnimation(v: View, value: Float, delay: Long,
                                 duration: Long) {
        // Same as the X version for translationY, and plays once.
        val objectAnimator = ObjectAnimator.ofFloat(v, "translationY", value)
        objectAnimator.setDuration(duration)
        objectAnimator.startDelay = delay
        objectAnimator.repeatCount = 0
        objectAnimator.start()
    }
}
