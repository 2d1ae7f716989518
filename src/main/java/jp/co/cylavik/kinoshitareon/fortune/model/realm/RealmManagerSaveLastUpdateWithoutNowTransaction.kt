/*
 * Stores a LastUpdateParams row for appCode from the caller's lastUpdate string, without reading
 * any JSON. The now field gets a fixed empty value.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerSaveLastUpdateWithoutNowTransaction(private val appCode: String, private val lastUpdate: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val data = realm.createObject(LastUpdateParams::class.java)
        data.appCode = appCode
        data.now = ""
        data.last_update = lastUpdate
        realm.copyToRealm(data) // 保存
    }
}
