/*
 * Saves the i-th entry of a JSON array response as an IconAdDataParams record, setting only the
 * fields that are present and non-null.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import com.github.kittinunf.fuel.android.core.Json
import io.realm.Realm

class RealmManagerSaveIconAdDataTransaction(private val json: Json, private val i: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // json.array() reads the body as a JSON array. An out-of-range i makes getJSONObject
        // throw, which aborts the transaction.
        val jsonObj = json.array().getJSONObject(i)
        val data = realm.createObject(IconAdDataParams::class.java)
        // Ids are 1-based, so index 0 becomes id 1.
        data.id = i+1
        if(!jsonObj.isNull("packageName")) data.packageName = jsonObj.getString("packageName")
        if(!jsonObj.isNull("display_name")) data.displayName = jsonObj.getString("display_name")
        if(!jsonObj.isNull("projectName")) data.projectName = jsonObj.getString("projectName")
        realm.copyToRealm(data) // 保存
    }
}
