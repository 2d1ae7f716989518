/*
 * Callable that writes the string it receives into the activity's targetBirthtime TextView,
 * looking the view up again on every call.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.widget.TextView
import jp.co.cylavik.kinoshitareon.fortune.R

class TargetBirthtimeTextSetter(private val activity: RegisterActivity): (String) -> Unit {
    override fun invoke(value: String) {
        val targetBirthtime = activity.findViewById<TextView>(R.id.targetBirthtime)
        targetBirthtime.text = value
    }
}
