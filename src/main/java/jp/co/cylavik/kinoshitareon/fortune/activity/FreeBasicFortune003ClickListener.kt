/*
 * Click handler that sends the fixed item code free003 to the shared fortune action, whichever
 * view was clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class FreeBasicFortune003ClickListener (
    private val action: FreeBasicFortuneAction
) : View.OnClickListener {
    override fun onClick(view: View) {
        action("free003")
    }
}
