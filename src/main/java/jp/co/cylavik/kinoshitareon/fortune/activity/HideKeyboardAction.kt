/*
 * Dismisses the soft keyboard through InputMethodManager, using the window token of whichever view
 * currently has focus in the activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager

class HideKeyboardAction(private val activity: RegisterActivity): () -> Unit {
    override fun invoke() {
        val currentFocus = activity.currentFocus
        // With no focused view there is no window token to pass, so the call does nothing.
        if (currentFocus != null) {
            val imManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }
}
