/*
 * Positive-button handler for the date picker. It stores the picked year, month and day on the
 * activity as zero-padded strings and then shows them, joined with 年, 月 and 日, as the birthday
 * label.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface
import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyDatePicker

class PositiveDateListener(private val picker: MyDatePicker, private val openDatePicker: OpenDatePickerListener): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        openDatePicker.activity.pYear = String.format("%04d", picker.year)
        openDatePicker.activity.pMonth = String.format("%02d", picker.month)
        openDatePicker.activity.pDay = String.format("%02d", picker.day)
        // Example: year 1990, month 4 and day 7 become "1990", "04" and "07", and the label reads
        // 1990年04月07日.
        openDatePicker.setBirthday(openDatePicker.activity.pYear + "年" + openDatePicker.activity.pMonth + "月" + openDatePicker.activity.pDay + "日")
    }
}
