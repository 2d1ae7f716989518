/*
 * Callback that takes an item code and passes it to the top activity's sendPreResult. The profile
 * query results captured at construction go with it, so every listener sharing this action sends
 * the same profile data.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

class FreeBasicFortuneAction (
    private val activity: TopActivity,
    private val profileDatas: RealmResults<ProfileParams>
) : (String) -> Unit {
    override fun invoke(itemcd: String) {
        activity.sendPreResult(itemcd, profileDatas)
    }
}
