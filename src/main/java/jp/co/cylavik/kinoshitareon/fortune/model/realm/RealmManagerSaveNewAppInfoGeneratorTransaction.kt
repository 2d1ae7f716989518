/*
 * Turns a JSON object into one NewAppInfoGeneratorParams record, joining the ShowAlertApps array
 * into a single string. Any missing key throws and aborts the write.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import org.json.JSONObject

class RealmManagerSaveNewAppInfoGeneratorTransaction(private val json: JSONObject) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val data = realm.createObject(NewAppInfoGeneratorParams::class.java)
        var showAlertApps = ""
        val showAlertAppsArray = json.getJSONArray("ShowAlertApps")
        // 配列の要素を"_"区切りで連結する
        var i = 0
        val len = showAlertAppsArray.length()
        while (i < len) {
            // No separator goes before the first item, so ["a","b"] gives "a_b". An empty array
            // leaves the string empty.
            showAlertApps += "${if(i == 0) "" else "_"}${showAlertAppsArray.getString(i)}"
            i++
        }
        data.version = json.getString("NewAppInfoVersion")
        data.name = json.getString("NewAppName")
        data.packageName = json.getString("NewAppPackageName")
        data.showAlertApps = showAlertApps
        data.type = json.getString("InfoType")
        realm.copyToRealm(data) // 保存
    }
}
