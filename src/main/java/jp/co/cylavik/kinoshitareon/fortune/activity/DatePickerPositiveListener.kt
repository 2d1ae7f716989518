/*
 * When the date dialog's positive button is pressed, stores the picked date on the
 * RegisterActivity and passes a display string to the field's callback.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface

import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyDatePicker

class DatePickerPositiveListener(
    private val picker: MyDatePicker,
    private val outer: DateFieldClickListener):DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Zero-padding keeps each part a fixed width, so year 987, month 3 and day 7 become
        // "0987", "03" and "07".
        outer.activity.tYear = "%04d".format(picker.year)
        outer.activity.tMonth = "%02d".format(picker.month)
        outer.activity.tDay = "%02d".format(picker.day)

        // Built from the padded strings, so 2001, 3 and 7 give "2001年03月07日".
        outer.setTargetBirthday(outer.activity.tYear + "年" + outer.activity.tMonth + "月" + outer.activity.tDay + "日")
    }
}
