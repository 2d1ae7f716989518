/*
 * Passes every click directly to the wrapped TouchGifMenuAction's sendGifMenuResult, whichever
 * view was clicked.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View

class TouchGifMenuClickListener2(private val touchGifMenu: TouchGifMenuAction): View.OnClickListener {
    override fun onClick(v: View?) {
        touchGifMenu.sendGifMenuResult()
    }
}
