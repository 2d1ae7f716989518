/*
 * The time dialog's negative button sets the birth-time label to "不明" and leaves pHour and pMin
 * unchanged.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface

class TimePickerNegativeListener(
    private val outer: TimeFieldClickListener
): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Set value.
        outer.setBirthtime("不明")
    }
}
