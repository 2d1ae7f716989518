package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * The server's last update time for one app code.
 */
open class LastUpdateParams : RealmObject() {
    var appCode: String = ""
    var now: String = ""
    var last_update: String = ""
}
