/*
 * Scrolls the top screen to the tapped category's title image, then closes the end drawer. It also
 * hides the progress bar that TopCategoryClickListener showed.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import jp.co.cylavik.kinoshitareon.fortune.R

class TopCategoryWaitAction(
    private val activity: TopActivity,
    private val tag: Int
) : () -> Unit {
    override fun invoke() {
        // Maps the tag to a view id. The tag must be below the list size, which is what
        // TopCategoryWaitCondition tests.
        val categoryTitleId = activity.categoryTitleViewTags[tag]
        val categoryTitleView = activity.findViewById<ImageView>(categoryTitleId)
        val scrollView = activity.findViewById<ScrollView>(R.id.scrollView)
        val top = categoryTitleView.y.toInt()
        val topCategoryMenu = activity.findViewById<LinearLayout>(R.id.topCategoryMenu)
        val menuTopY = topCategoryMenu.y.toInt()
        val centerLayout = activity.findViewById<LinearLayout>(R.id.topCategoryMenuBackgroundCenter)
        val contentTopY = centerLayout.y.toInt()
        // View.y is relative to the parent, so the menu and centre layout offsets are added to
        // reach a ScrollView position. For example, 400 + 120 + 50 scrolls to 570.
        scrollView.smoothScrollTo(0, menuTopY + contentTopY + top)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        drawer.closeDrawer(Gravity.END)

        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE
    }
}
