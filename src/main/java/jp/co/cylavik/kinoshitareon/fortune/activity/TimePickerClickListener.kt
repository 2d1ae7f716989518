/*
 * Handles the time-change button. It first calls hideInputWindow, then opens a MyTimePicker seeded
 * with the activity's current hour and minute. On confirm, the picked time is stored on the
 * activity and passed on through setTargetBirthtime; on cancel, 不明 is passed instead.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import jp.co.cylavik.kinoshitareon.fortune.dialogs.MyTimePicker

/**
 * 時刻変更ボタン押下時のリスナ
 */
class TimePickerClickListener(private val activity: RegisterActivity,
                              private val hideInputWindow: () -> Unit,
                              private val setTargetBirthtime: (birthtime: String) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        hideInputWindow()

        //ダイアログ表示
        val timePicker = MyTimePicker()
        val bundle = Bundle()
        // tHour and tMin are strings, so toInt throws if either one is not numeric.
        bundle.putInt("hour", activity.tHour.toInt())
        bundle.putInt("min", activity.tMin.toInt())
        timePicker.arguments = bundle
        timePicker.onPositiveListener = DialogInterface.OnClickListener { dialogInterface, i ->
            activity.tHour = String.format("%02d", timePicker.hour)
            activity.tMin = String.format("%02d", timePicker.min)
            this.setTargetBirthtime(activity.tHour + "時" + activity.tMin + "分")
        }
        timePicker.onNegativeListener = DialogInterface.OnClickListener { dialogInterface, i -> this.setTargetBirthtime("不明") }
        timePicker.show(activity.supportFragmentManager, "")
    }
}
