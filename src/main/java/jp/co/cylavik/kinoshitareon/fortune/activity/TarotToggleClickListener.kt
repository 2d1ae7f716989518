/*
 * Opens or closes the tarot selection menu on each click, and the list's alpha is the only
 * open/closed state. Opening adds a gray text row for each code in tarotRecommendItemcds, with a
 * divider after each row and a TarotItemClickListener on it. Closing hides and empties the list,
 * then puts back one divider. The rows' text is one size larger than the see-through menu's.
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

class TarotToggleClickListener(val activity: TopActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val menuList = activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList)
        // Alpha 1 means the list is open, so this branch closes it; any other alpha opens it.
        if (menuList.alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()
            // One divider is added back after emptying, so the closed list is not left with no
            // children.
            val lineView3 = View(activity, null)
            // The divider's height of 2 is raw pixels.
            val lineParams3 = LinearLayout.LayoutParams(activity.matchParent, 2)
            lineView3.setBackgroundColor(0xff444444.toInt())

            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(lineView3, lineParams3)
        } else {
            // The list is moved to the front before it is filled so its rows draw over the
            // selected button and the animation area.
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 1.0f
            // The list is not cleared before the rows are added, so the divider kept by the last
            // close stays at the top.
            val prefix = Prefix
            val tarotRecommendItemcds = prefix.tarotRecommendItemcds
            // With two codes the list gains row, divider, row, divider, and the loop index i is
            // what a tapped row stores on the button.
            for (i in tarotRecommendItemcds.indices) {
                val contentsInfoParams = activity.realmManager.getContentsInfo("LEO", prefix.tarotRecommendItemcds[i])
                val text = makeText(activity, contentsInfoParams.name.replace("<br>", "\n"), 16.0f, Color.GRAY)
                text.setOnClickListener(TarotItemClickListener(this, contentsInfoParams, i))
                // Each row gets 10 dp of padding on all four sides, converted to pixels.
                val menuPadding = convertDpToPixel(activity, 10.0f)
                text.setPadding(menuPadding, menuPadding, menuPadding, menuPadding)
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(text)

                val lineView3 = View(activity, null)
                val lineParams3 = LinearLayout.LayoutParams(activity.matchParent, 2)
                lineView3.setBackgroundColor(0xff444444.toInt())

                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(lineView3, lineParams3)
            }
        }
    }
}
