package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One section of a reading's result, with its optional inserted image.
 */
open class ResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var title: String = ""
    var body: String = ""
    var cardId: String = ""
    var imageUrl: String = ""
    var imageMarginLeft: String = ""
    var imageMarginTop: String = ""
    var imageMode: String = ""
    var imageWidth: String = ""
    var imageHeight: String = ""
}
