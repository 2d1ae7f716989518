/*
 * Callable that writes the string it receives into the activity's birthday TextView, looking the
 * view up again on every call.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.TextView
import jp.co.cylavik.kinoshitareon.fortune.R

class BirthdayTextSetter(private val activity: RegisterActivity): (String) -> Unit {
    override fun invoke(value: String) {
        val birthday = activity.findViewById<TextView>(R.id.birthday)
        birthday.text = value
    }
}
