/*
 * Saves the i-th image layout entry for an itemcd as a ResultImageParams row. Size, mode, margins
 * and url are copied only when present and non-null.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import org.json.JSONObject

class RealmManagerSaveResultImageTransaction(private val i: Int,
                                             private val itemcd: String,
                                             private val jsonObject: JSONObject) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(ResultImageParams::class.java)
        // i is a 0-based index, so i = 2 gives id 3.
        data.id = i+1
        data.itemcd = itemcd
        // Values are stored as strings even when numeric, because getString turns a JSON number
        // 120 into "120".
        if (!jsonObject.isNull("width")) data.width = jsonObject.getString("width")
        if (!jsonObject.isNull("height")) data.height = jsonObject.getString("height")
        if (!jsonObject.isNull("mode")) data.mode = jsonObject.getString("mode")
        if (!jsonObject.isNull("margin_top")) data.marginTop = jsonObject.getString("margin_top")
        if (!jsonObject.isNull("margin_left")) data.marginLeft = jsonObject.getString("margin_left")
        if (!jsonObject.isNull("url")) data.url = jsonObject.getString("url") // 画像
        realm.copyToRealm(data) // 保存
    }
}
