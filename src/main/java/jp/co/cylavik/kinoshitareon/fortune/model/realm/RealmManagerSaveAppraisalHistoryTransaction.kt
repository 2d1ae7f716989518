/*
 * Adds one AppraisalHistoryParams record that links an appraisal's appCode, itemcd and profileId.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerSaveAppraisalHistoryTransaction(private val historyCount: Int,
                                                  private val appCode: String,
                                                  private val itemcd: String,
                                                  private val profileId: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(AppraisalHistoryParams::class.java)
        // The id is one past the caller's count, so historyCount 4 gives id 5. Ids follow on only
        // when historyCount equals the current number of history rows.
        data.id = (historyCount + 1)
        data.appCode = appCode
        data.itemcd = itemcd
        data.profileId = profileId
        realm.copyToRealm(data) // 保存
    }
}
