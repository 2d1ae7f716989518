package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * One image of a reading's result, or the motif values of a see-through or tarot reading.
 */
open class ResultImageParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var width: String = ""
    var height: String = ""
    var mode: String = ""
    var marginTop: String = ""
    var marginLeft: String = ""
    var url: String = ""
    var motifDataMe: String = ""
    var motifDataYou: String = ""
    var cardID: String = ""
}
