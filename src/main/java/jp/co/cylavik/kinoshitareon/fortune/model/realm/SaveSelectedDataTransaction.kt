package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

/**
 * Saves the chosen menu, the screen it was chosen on and the chosen appraisal history index
 * (-1 for none).
 */
class SaveSelectedDataTransaction(private val appCode: String,
                                  private val itemcd: String,
                                  private val beforeViewName: String,
                                  private val selectedAppraisalHistoryIndexNumber: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(SelectedDataParams::class.java)
        data.appCode = appCode
        data.itemcd = itemcd
        data.beforeViewName = beforeViewName
        data.selectedAppraisalHistoryIndexNumber = selectedAppraisalHistoryIndexNumber
        realm.copyToRealm(data) // 保存
    }
}
