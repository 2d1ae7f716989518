package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One sub-menu title of a menu's pre-result, with its resolved release date.
 */
open class PreResultParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var subMenuTitle: String = ""
    var openedAt: String = ""
}
