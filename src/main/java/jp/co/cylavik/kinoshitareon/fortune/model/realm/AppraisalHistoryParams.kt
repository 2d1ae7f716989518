package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One past reading: the menu and the profile it was read for.
 */
open class AppraisalHistoryParams : RealmObject() {
    var id: Int = 0
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
}
