/*
 * Stores a LastUpdateParams row for appCode from the now and last_update strings in the JSON.
 * getString throws if either key is missing, which aborts the write.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import org.json.JSONObject

class RealmManagerSaveLastUpdateTransaction(private val appCode: String, private val json: JSONObject) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val data = realm.createObject(LastUpdateParams::class.java)
        data.appCode = appCode
        data.now = json.getString("now")
        data.last_update = json.getString("last_update")
        realm.copyToRealm(data) // 保存
    }
}
