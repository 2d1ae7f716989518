/*
 * Hands every click on its view to the given OnayamiRefresh by invoking it, whichever view was
 * clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class RefreshOnayamiClickListener(private val refleshOnayamiButtons: OnayamiRefresh): View.OnClickListener {
    override fun onClick(v: View?) {
        refleshOnayamiButtons.invoke()
    }
}
