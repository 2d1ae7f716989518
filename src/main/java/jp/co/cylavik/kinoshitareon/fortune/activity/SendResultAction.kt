/*
 * When invoked, fetches the contents entry for app code LEO and itemcd, and has
 * CommonMethods.saveResult store it under the id of the last profile in profileDatas, passing
 * SendResultRecommend and SendResultError as the success and failure callbacks.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import io.realm.RealmResults

import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

/**
 * 最新のプロフィールのIDでコンテンツの結果を保存する。
 * 保存の成功時・失敗時の処理を渡す。
 */
class SendResultAction(val activity: TopActivity, val itemcd: String,
        val profileDatas: RealmResults<ProfileParams>, val beforeViewName: String) : () -> Unit {

    override fun invoke() {
        val contentsInfo = activity.realmManager.getContentsInfo("LEO", itemcd)
        CommonMethods.saveResult(
                activity.realmManager,
                contentsInfo,
                profileDatas.last()!!.id,
                SendResultRecommend(this, contentsInfo),
                SendResultError(this))
    }
}
