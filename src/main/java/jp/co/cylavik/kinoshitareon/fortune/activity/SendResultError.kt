/*
 * Failure callback for a send-result flow: it shows the activity's connection error and passes it
 * a callback that hides the progress bar.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R

internal class SendResultError(val action: SendResultAction) : () -> Unit {
    override fun invoke() {
        action.activity.connectionError(action.activity, {
            val bar = action.activity.findViewById<ProgressBar>(R.id.progressBar)
            bar.visibility = View.INVISIBLE
        })
    }
}
