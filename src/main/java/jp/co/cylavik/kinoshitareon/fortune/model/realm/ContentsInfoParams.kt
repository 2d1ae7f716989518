package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One menu of an app's contents info; id is its position in the server's list.
 */
open class ContentsInfoParams : RealmObject() {
    var id: Int = 0
    var appCode: String = ""
    var itemcd: String = ""
    var name: String = ""
    var caption: String = ""
    var category: String = ""
    var person: String = ""
    var price: String = ""
    var oldPrice: String = ""
    var orderNum: String = ""
    var openedAt: String = ""
    var closedAt: String = ""
    // Item codes and flags joined with "_"
    var recommends: String = ""
    var flags: String = ""
}
