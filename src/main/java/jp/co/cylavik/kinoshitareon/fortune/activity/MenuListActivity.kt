/*
 * Shows the fortune menu items for the category stored in spm.shownMenuListCategory. A Realm query
 * is built for that category, every hit that passes a chain of skip rules becomes a row from
 * makeMenuTitle, and the row is added to menuList. The back button and the system back key both go
 * to TopActivity with the "right" transition.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import io.realm.RealmResults
import io.realm.Sort
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import kotlinx.android.synthetic.main.activity_menu_list.*

class MenuListActivity : CustomActivity() {

    // Every branch of the when in onCreate assigns this before the forEach reads it, so it is
    // never read uninitialised.
    lateinit var contentnsInfoDatas: RealmResults<ContentsInfoParams>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)

        initialize(progressBar as ProgressBar)

        backButton.setOnClickListener {
            val intent = Intent(this, TopActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // Realm's contains is a substring match, and each or() widens the filter. special and
        // additional match a flag and sort by openedAt, newest first. love, marriage and life sort
        // by orderNum ascending, while free sorts orderNum descending.
        when (spm.shownMenuListCategory) {
            "special" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "additional" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "love" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "不倫")
                        .or().contains("category", "恋愛")
                        .or().contains("category", "復縁")
                        .or().contains("category", "片想い")
                        .or().contains("category", "2人の宿縁")
                        .or().contains("category", "官能")
                        .or().contains("category", "恋の行方")
                        .or().contains("category", "苦しい恋")
                        .or().contains("category", "あの人の気持ち")
                        .findAll().sort("orderNum", Sort.ASCENDING)
            }
            "marriage" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "結婚").or().contains("category", "出会い").findAll().sort("orderNum", Sort.ASCENDING)
            }
            "life" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "仕事").or().contains("category", "人生").findAll().sort("orderNum", Sort.ASCENDING)
            }
            "free" -> {
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.DESCENDING)
            }
            else -> {
                // The stored value can be the literal text "null", and then a fixed default
                // category is queried. Any other unknown value is used as the category text itself
                // and sorted by openedAt, oldest first.
                val category = if (spm.shownMenuListCategory == "null") "あの人の気持ち" else spm.shownMenuListCategory
                this.contentnsInfoDatas = realmManager.getContentsInfoQuery("LEO").contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)
            }
        }

        val profileDatas = realmManager.getProfile()

        // The return@forEach lines only skip the current item. An item is shown only if it passes
        // every check below in turn.
        contentnsInfoDatas.forEach { e ->
            // love / marriage / life categories only list recommended items
            if ((spm.shownMenuListCategory.contains("love") || spm.shownMenuListCategory.contains("marriage") || spm.shownMenuListCategory.contains("life")) && !e.flags.contains("recommend")) {
                 return@forEach
            }
            // An item that checkMenuReleased rejects is never listed, whatever its category or
            // flags.
            if (!checkMenuReleased(e)) {
                return@forEach
            }
            // The items free001, free002 and free003 are never listed on this screen.
            if ("free001" == e.itemcd) {
                return@forEach
            }
            if ("free001" == e.itemcd) {
                return@forEach
            }
            if ("free002" == e.itemcd) {
                return@forEach
            }
            if ("free003" == e.itemcd) {
                return@forEach
            }
            // Items whose code is in Prefix.tarotRecommendItemcds or
            // Prefix.seeThroughRecommendItemcd are also left out here.
            if (Prefix.tarotRecommendItemcds.contains(e.itemcd)) {
                return@forEach
            }
            if (Prefix.seeThroughRecommendItemcd.contains(e.itemcd)) {
                return@forEach
            }
            val isSetting: Boolean
            // isSetting is true only when at least one profile exists and realmManager finds
            // appraisal history for this item under the last profile's id. With no profiles it is
            // false and no lookup is made.
            if (profileDatas.size > 0) {
                isSetting = realmManager.getAppraisalHistoryFound("LEO", e.itemcd, profileDatas.last()!!.id)
            } else {
                isSetting = false
            }
            // The lambda passed last calls sendPreResult with this item's code and the same
            // profile results that were read once before the loop.
            val menuItemView = makeMenuTitle(spm, this, idManager, e, Prefix.displaySize.x, true, isSetting, false, 0, 0, {
                sendPreResult(e.itemcd, profileDatas)
            })
            menuList.addView(menuItemView)
        }
    }

    // super.onBackPressed runs first, and then TopActivity is presented with the "right"
    // transition, the same as the on-screen back button.
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this, TopActivity::class.java)
        presentNextActivity(this, intent, false, "right")
    }
}
