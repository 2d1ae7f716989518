/*
 * Handles a category menu tap. It ignores taps while the progress bar is visible; otherwise it
 * shows the bar and hands CommonMethods.wait a condition plus the scroll action for the tapped
 * tag.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.ProgressBar
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods

class TopCategoryClickListener (
    private val activity: TopActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // プログレスが表示されていなければ動作する
        if (progressBar.visibility != View.VISIBLE) {
            // プログレスを表示
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The view's tag must be a decimal integer string. It becomes the index into
            // categoryTitleViewTags.
            val tag = view.tag.toString().toInt()
            CommonMethods.wait(
                TopCategoryWaitCondition(activity, tag),
                TopCategoryWaitAction(activity, tag)
            )
        }
    }
}
