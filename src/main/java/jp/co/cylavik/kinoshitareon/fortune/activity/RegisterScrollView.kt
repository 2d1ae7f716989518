/*
 * A ScrollView that hides the soft keyboard of the activity's focused view on every touch, then
 * scrolls as usual. setTargetActivity must run before the first touch, or reading the lateinit
 * activity throws UninitializedPropertyAccessException.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView

/**
 * Scroll view for the ScrollView in the register activity.
 */
class RegisterScrollView(
    context: Context?,
    attrs: AttributeSet?): ScrollView(context, attrs) {

    /** It is needed to get current focus in the RegisterActivity.  */
    lateinit var activity: Activity

    /**
     * Set registerActivity.
     */
    fun setTargetActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Touch event of the scroll view.
     * It hides the opened keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Hide input window
        val view = activity.currentFocus
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Calling super keeps normal scrolling; hiding the keyboard only adds to it.
        return super.onTouchEvent(event)
    }
}
