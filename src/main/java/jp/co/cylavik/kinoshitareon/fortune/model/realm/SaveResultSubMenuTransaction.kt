package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import org.json.JSONObject

/**
 * i is the index of the section in the result's "items" and becomes its id, so ids start at zero
 * (the first section, id 0, is never gated on the result screen).
 */
class SaveResultSubMenuTransaction(private val i: Int,
                                   private val itemcd: String,
                                   private val jsonObject: JSONObject) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(ResultSubMenuParams::class.java)
        data.id = i
        data.itemcd = itemcd
        // A key that is missing or JSON null leaves that field empty; every value is stored as a
        // string.
        if (!jsonObject.isNull("title")) data.title = jsonObject.getString("title")
        if (!jsonObject.isNull("body")) data.body = jsonObject.getString("body")
        if (!jsonObject.isNull("card_id")) data.cardId = jsonObject.getString("card_id")
        if (!jsonObject.isNull("image_url")) data.imageUrl = jsonObject.getString("image_url")
        if (!jsonObject.isNull("image_margin_left")) data.imageMarginLeft = jsonObject.getString("image_margin_left")
        if (!jsonObject.isNull("image_margin_top")) data.imageMarginTop = jsonObject.getString("image_margin_top")
        if (!jsonObject.isNull("image_mode")) data.imageMode = jsonObject.getString("image_mode")
        if (!jsonObject.isNull("image_width")) data.imageWidth = jsonObject.getString("image_width")
        if (!jsonObject.isNull("image_height")) data.imageHeight = jsonObject.getString("image_height")
        realm.copyToRealm(data) // 保存
    }
}
