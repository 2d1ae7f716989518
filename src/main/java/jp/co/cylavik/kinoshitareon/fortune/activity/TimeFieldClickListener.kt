/*
 * On a tap of the time field, hides the keyboard and opens a MyTimePicker seeded with the
 * activity's stored hour and minute; its positive and negative listeners both report back through
 * setBirthtime.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.view.View

import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyTimePicker

class TimeFieldClickListener(
    val activity: RegisterActivity,
    private val hideInputWindow: () -> Unit,
    val setBirthtime: (String) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Hide input window.
        hideInputWindow()

        val picker = MyTimePicker()
        val args = Bundle()
        // pHour and pMin must be digit strings, or toInt throws NumberFormatException.
        args.putInt("hour", activity.pHour.toInt())
        args.putInt("min", activity.pMin.toInt())
        picker.arguments = args
        picker.onPositiveListener = TimePickerPositiveListener(picker, this)
        picker.onNegativeListener = TimePickerNegativeListener(this)
        picker.show(activity.supportFragmentManager, "")
    }
}
