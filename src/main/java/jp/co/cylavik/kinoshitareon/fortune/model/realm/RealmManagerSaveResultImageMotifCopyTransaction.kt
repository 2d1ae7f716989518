/*
 * Saves one ResultImageParams row for itemcd that holds motifDataMe and motifDataYou, with id
 * fixed at 1.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

class RealmManagerSaveResultImageMotifCopyTransaction(private val itemcd: String,
                                                      private val motifDataMe: Ref.ObjectRef<String>,
                                                      private val motifDataYou: Ref.ObjectRef<String>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val data = realm.createObject(ResultImageParams::class.java)
        data.id = 1
        data.itemcd = itemcd
        // Both Ref elements are read when execute runs, not when the object is built. Changes made
        // to the holders before the transaction runs are therefore saved.
        data.motifDataMe = motifDataMe.element
        data.motifDataYou = motifDataYou.element
        realm.copyToRealm(data) // 保存
    }
}
