/*
 * Opens or closes the see-through selection menu on each click, and the list's alpha is the only
 * record of whether it is open. Opening adds one gray text row per recommended item code, each
 * followed by a divider and wired to a SeeThroughItemClickListener. Closing hides and empties the
 * list and leaves one divider behind. A later row tap writes its choice onto the selected-menu
 * button.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeText

class SeeThroughToggleClickListener(val activity: TopActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val menuList = activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList)
        // Alpha 1 means the list is open, so this branch closes it; any lower alpha opens it.
        if (menuList.alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()
            // After the list is emptied, one divider line is added back, so the closed list keeps
            // one child.
            val lineView3 = View(activity, null)
            // The divider's height of 2 is in pixels, not dp.
            val lineParams3 = LinearLayout.LayoutParams(activity.matchParent, 2)
            lineView3.setBackgroundColor(0xff444444.toInt())

            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(lineView3, lineParams3)
        } else {
            // The list is brought to the front before rows are added so it draws above the
            // selected button and the animation area.
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 1.0f
            // Rows are added without clearing the list first, so the divider left by the last
            // close stays above them.
            val prefix = Prefix
            val seeThroughRecommendItemcd = prefix.seeThroughRecommendItemcd
            // For three codes the rows add six children (row, divider, row, divider, row,
            // divider), and i is the index each row later stores on the button.
            for (i in seeThroughRecommendItemcd.indices) {
                val contentsInfoParams = activity.realmManager.getContentsInfo("LEO", prefix.seeThroughRecommendItemcd[i])
                val text = makeText(activity, contentsInfoParams.name.replace("<br>", "\n"), 15.0f, Color.GRAY)
                text.setOnClickListener(SeeThroughItemClickListener(this, contentsInfoParams, i))
                // 10 dp is converted to pixels and used as the padding on all four sides of each
                // row.
                val menuPadding = convertDpToPixel(activity, 10.0f)
                text.setPadding(menuPadding, menuPadding, menuPadding, menuPadding)
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(text)

                val lineView3 = View(activity, null)
                val lineParams3 = LinearLayout.LayoutParams(activity.matchParent, 2)
                lineView3.setBackgroundColor(0xff444444.toInt())

                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(lineView3, lineParams3)
            }
        }
    }
}
