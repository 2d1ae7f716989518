/*
 * Click handler that sends the fixed item code free002 to the shared fortune action, whichever
 * view was clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class FreeBasicFortune002ClickListener (
    private val action: FreeBasicFortuneAction
) : View.OnClickListener {
    override fun onClick(view: View) {
        action("free002")
    }
}
