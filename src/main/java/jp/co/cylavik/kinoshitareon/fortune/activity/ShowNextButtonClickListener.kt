/*
 * Click handler that runs the given callback on every click, whichever view was clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class ShowNextButtonClickListener (
    private val touchProcess: () -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        touchProcess()
    }
}
