/*
 * Builds the icon ad grid from the stored icon ad list. Items go into horizontal rows of four,
 * each item an icon above its name, and the rows stack in a vertical container. A row is attached
 * when it receives its first item, so no empty row appears, and an empty list gives an empty
 * container.
 */
package jp.co.cylavik.kinoshitareon.fortune.make.classes

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.model.IdManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager

/**
 * アイコン広告を作成し、返す
 * 保存されたアプリをアイコンとアプリ名で4列に並べ、タップでストアのページを開く
 * @params idManager : IdManager
 * @params realmManager : RealmManager
 * @params activity : 表示するアクティビティ
 * @return LinearLayout
 * */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, activity: Activity): LinearLayout {
    val columns = 4
    // Integer division of the display width, e.g. 1080 gives 270 px per item and an icon of
    // 270*3/4 = 202 px square.
    val itemWidth = Prefix.displaySize.x / columns
    val iconAdView = LinearLayout(activity)
    iconAdView.orientation = LinearLayout.VERTICAL
    var row = LinearLayout(activity)
    for (iconAdData in realmManager.getIconAdData()) {
        if (row.childCount == 0) iconAdView.addView(row)
        val item = LinearLayout(activity)
        item.orientation = LinearLayout.VERTICAL
        item.gravity = Gravity.CENTER_HORIZONTAL
        // Each item takes a fresh id, which also becomes idManager's beforeId.
        item.id = idManager.getNewId()
        val icon = ImageView(activity)
        val iconSize = itemWidth * 3 / 4
        item.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        loadImage(activity, icon, Prefix.iconAdImageUrl(iconAdData.projectName))
        val name = makeText(activity, iconAdData.displayName, 10f, Color.WHITE)
        name.gravity = Gravity.CENTER_HORIZONTAL
        item.addView(name)
        val packageName = iconAdData.packageName
        item.setOnClickListener {
            // The package name is copied out of the Realm object before the listener captures it;
            // a tap opens its market: details page.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }
        row.addView(item, LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT))
        // A full row is replaced by a new row that is not yet attached, while the last partial row
        // was already attached, e.g. 6 apps give rows of 4 and 2.
        if (row.childCount == columns) row = LinearLayout(activity)
    }
    return iconAdView
}
