package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One app of the icon ad list.
 */
open class IconAdDataParams : RealmObject() {
    var id: Int = 0
    var packageName: String = ""
    var displayName: String = ""
    var projectName: String = ""
}
