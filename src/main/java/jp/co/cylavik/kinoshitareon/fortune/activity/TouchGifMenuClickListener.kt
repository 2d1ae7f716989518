/*
 * Sends each click straight to the given TouchGifMenuAction's result send, whichever view was
 * clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class TouchGifMenuClickListener(private val touchGifMenu: TouchGifMenuAction): View.OnClickListener {
    override fun onClick(v: View?) {
        touchGifMenu.sendGifMenuResult()
    }
}
