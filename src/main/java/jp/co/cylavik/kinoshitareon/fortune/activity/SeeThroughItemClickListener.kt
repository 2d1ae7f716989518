/*
 * Handles a tap on one row of the open see-through menu. It copies that row's name and index onto
 * the selected-menu button, then closes the list. SeeThroughToggleClickListener builds one of
 * these per row and reads views through its own activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams

class SeeThroughItemClickListener(private val owner: SeeThroughToggleClickListener, private val contentsInfoParams: ContentsInfoParams, private val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = owner.activity
        val menuList = activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList)
        // An alpha of 1 means the list is open, and taps on a hidden list do nothing.
        if (menuList.alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
            // SeeThroughSendAction later reads this index back to pick the item code.
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag = index
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
            // Closing matches the toggle: the list is hidden with alpha 0 and emptied, so the next
            // open rebuilds its rows.
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()
        }
    }
}
