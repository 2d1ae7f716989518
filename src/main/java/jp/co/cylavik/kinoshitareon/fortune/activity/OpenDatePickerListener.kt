/*
 * Click handler that hides the keyboard and then opens a MyDatePicker. The picker is seeded with
 * the activity's pYear, pMonth and pDay, and its positive button goes to a PositiveDateListener
 * that writes the chosen date back through this listener's activity and setBirthday.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.view.View
import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyDatePicker

class OpenDatePickerListener(val activity: RegisterActivity, val hideInputWindow: HideKeyboardAction, val setBirthday: BirthdayTextSetter): View.OnClickListener {
    override fun onClick(it: View) {
        hideInputWindow()
        val dialog = MyDatePicker()
        val bundle = Bundle()
        // Integer.parseInt throws NumberFormatException unless these strings hold digits; leading
        // zeros are fine, so "04" becomes 4.
        bundle.putInt("year", Integer.parseInt(activity.pYear))
        bundle.putInt("month", Integer.parseInt(activity.pMonth))
        bundle.putInt("day", Integer.parseInt(activity.pDay))
        dialog.arguments = bundle
        dialog.onPositiveListener = PositiveDateListener(dialog, this)
        dialog.show(activity.supportFragmentManager, "")
    }
}
