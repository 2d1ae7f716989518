/*
 * A Spinner that hides the soft keyboard of the activity's focused view on every touch before
 * handling the touch normally. setTargetSpinnerActivity must run first, or reading the lateinit
 * activity throws UninitializedPropertyAccessException.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner

/**
 * Spinner view for Spinner in the register activity.
 */
class RegisterSpinner(
    context: Context?,
    attrs: AttributeSet?): Spinner(context, attrs) {

    /** It is needed to get current focus in the RegisterActivity.  */
    lateinit var activity: Activity

    /**
     * Set registerActivity.
     */
    fun setTargetSpinnerActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Touch event of the spinner.
     * It hides the opened keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Hide input window
        val view = activity.currentFocus
        // When nothing holds focus, no keyboard can be open for a view, so the step is skipped.
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // Passing the event on keeps the spinner's usual touch handling.
        return super.onTouchEvent(event)
    }
}
