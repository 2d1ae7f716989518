/*
 * Hides the owner's activity progressBar by setting it INVISIBLE, which keeps its layout space,
 * when invoked as a no-argument callback.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R

class HideProgressAction(private val owner: SendResultErrorAction) : () -> Unit {
    override fun invoke() {
        val progressBar = owner.activity.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE
    }
}
