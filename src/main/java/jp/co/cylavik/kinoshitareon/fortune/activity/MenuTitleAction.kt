/*
 * Handles a tap on a menu title. Contents whose flags contain "standard" first ask for a store
 * review until the user answers. Any other tap hands the content's itemcd and the profiles to the
 * activity's sendPreResult.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.net.Uri

import io.realm.RealmResults

import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

internal class MenuTitleAction(
    val activity: TopActivity,
    val contentsInfoParams: ContentsInfoParams,
    val profileDatas: RealmResults<ProfileParams>
) :
    () -> Unit {
    override fun invoke() {
        if (contentsInfoParams.flags.contains("standard")) {
            // Both buttons set isReviewd, so later taps skip the dialog. The tap that shows the
            // dialog never calls sendPreResult, so the user has to tap again to continue.
            if (!activity.spm.isReviewd) {
                showAlertDialog(
                    activity,
                    "レビューのお願い",
                    "いつもご利用いただき誠にありがとうございます。\nよろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。",
                    "レビューする", "後にする",
                    {
                        activity.spm.isReviewd = true
                        val uri = Uri.parse("market://details?id=jp.co.cylavik.kinoshitareon.fortune")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        activity.startActivity(intent)
                    },
                    {
                        activity.spm.isReviewd = true
                    })
            } else {
                activity.sendPreResult(contentsInfoParams.itemcd, profileDatas)
            }
        } else {
            activity.sendPreResult(contentsInfoParams.itemcd, profileDatas)
        }
    }
}
