/*
 * Handles a tap on one row of the open tarot menu. It writes that row's name and index onto the
 * tarot selected-menu button, then closes the list. TarotToggleClickListener creates one per row
 * and supplies the activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

class TarotItemClickListener(private val owner: TarotToggleClickListener, private val contentsInfoParams: ContentsInfoParams, private val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = owner.activity
        val menuList = activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList)
        // Only an open list, marked by alpha 1, accepts the tap; a hidden list ignores it.
        if (menuList.alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
            // The row's position in tarotRecommendItemcds is kept as the button's tag.
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag = index
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
            // The list is hidden with alpha 0 and emptied, the same way the toggle closes it, so
            // reopening rebuilds the rows.
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()
        }
    }
}
