package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * The new-app notice; showAlertApps holds the app codes joined with "_".
 */
open class NewAppInfoGeneratorParams : RealmObject() {
    var version: String = ""
    var name: String = ""
    var packageName: String = ""
    var showAlertApps: String = ""
    var type: String = ""
}
