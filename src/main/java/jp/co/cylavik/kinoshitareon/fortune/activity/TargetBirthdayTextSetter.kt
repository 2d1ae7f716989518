/*
 * Callable that writes the string it receives into the activity's targetBirthday TextView, looking
 * the view up again on every call.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.TextView
import jp.co.cylavik.kinoshitareon.fortune.R

class TargetBirthdayTextSetter(private val activity: RegisterActivity): (String) -> Unit {
    override fun invoke(value: String) {
        val targetBirthday = activity.findViewById<TextView>(R.id.targetBirthday)
        targetBirthday.text = value
    }
}
