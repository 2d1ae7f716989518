/*
 * On a tap of the date field, hides the keyboard and opens a MyDatePicker seeded from the
 * activity's stored date; its positive listener writes the choice back through this listener.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.view.View

import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyDatePicker

class DateFieldClickListener(
    val activity: RegisterActivity,
    private val hideInputWindow: ()->Unit,
    val setTargetBirthday: (String)->Unit
): View.OnClickListener {

    override fun onClick(v: View?) {
        // Hide input window.
        hideInputWindow()

        val picker = MyDatePicker()
        val args =  Bundle()
        // toInt needs tYear, tMonth and tDay to hold digit strings, like those the positive
        // listener writes, or it throws NumberFormatException.
        args.putInt("year", activity.tYear.toInt())
        args.putInt("month", activity.tMonth.toInt())
        args.putInt("day", activity.tDay.toInt())
        picker.arguments = args
        picker.onPositiveListener = DatePickerPositiveListener(picker, this)
        picker.show(activity.supportFragmentManager, "")
    }
}
