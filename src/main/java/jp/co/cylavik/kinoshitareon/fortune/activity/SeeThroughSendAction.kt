/*
 * Last step of the see-through flow. It turns the chosen menu index into an item code and passes
 * that code, the profile data and the label "TopActivity" to the activity's sendResult.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.Button

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R

class SeeThroughSendAction(val startAction: SeeThroughAnimationStartAction) : () -> Unit {
    override fun invoke() {
        sendSelectedResult()
    }

    fun sendSelectedResult() {
        val activity = startAction.animationAction.seeThroughSetup.activity
        // The selected menu button's tag holds the index of the chosen item
        val itemcd = Prefix.seeThroughRecommendItemcd[(activity.findViewById<Button>(R.id.seeThroughSelectedMenu)).tag.toString().toInt()]
        activity.sendResult(itemcd, startAction.animationAction.seeThroughSetup.profileDatas, "TopActivity")
    }
}
