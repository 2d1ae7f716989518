/*
 * Register button handler that runs the activity's profile validation. Only the exact string
 * "success" leads to a confirmation dialog, whose OK runs SaveProfileAction and whose CANCEL does
 * nothing.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.Toast
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog

class RegisterClickListener(val activity: RegisterActivity): View.OnClickListener {
    override fun onClick(it: View) {
        val validateResult = activity.validateProfile()
        if(validateResult == "success") {
            showAlertDialog(activity, "プロフィール登録確認", "このプロフィールで登録してよろしいですか？",
                "OK", "CANCEL", SaveProfileAction(this), NoOpAction)
        } else {
            // Any result other than "success" is shown as the toast text, so validateProfile's
            // messages reach the user as written.
            Toast.makeText(activity, validateResult, Toast.LENGTH_SHORT).show()
        }
    }
}
