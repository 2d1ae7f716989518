/*
 * On the time dialog's positive button, stores the picked hour and minute on the RegisterActivity
 * as two-digit strings and passes a label such as "09時05分" to the field callback.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface

import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyTimePicker

class TimePickerPositiveListener(
    private val picker: MyTimePicker,
    private val outer: TimeFieldClickListener): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        outer.activity.pHour = "%02d".format(picker.hour)
        outer.activity.pMin = "%02d".format(picker.min)
        outer.setBirthtime(outer.activity.pHour + "時" + outer.activity.pMin + "分")
    }
}
