/*
 * Saves one ResultImageParams row for itemcd with motifDataMe, motifDataYou and cardID, all read
 * from Ref holders when the transaction runs.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

class RealmManagerSaveResultImageWithCardIdTransaction(private val itemcd: String,
                                                       private val motifDataMe: Ref.ObjectRef<String>,
                                                       private val motifDataYou: Ref.ObjectRef<String>,
                                                       private val cardID: Ref.ObjectRef<String>) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(ResultImageParams::class.java)
        // The id is fixed at 1, unlike the index-based ids of
        // RealmManagerSaveResultImageTransaction.
        data.id = 1
        data.itemcd = itemcd
        data.motifDataMe = motifDataMe.element
        data.motifDataYou = motifDataYou.element
        data.cardID = cardID.element
        realm.copyToRealm(data) // 保存
    }
}
