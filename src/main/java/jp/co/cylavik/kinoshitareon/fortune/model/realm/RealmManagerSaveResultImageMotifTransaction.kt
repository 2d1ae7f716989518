/*
 * Saves one ResultImageParams row for itemcd holding the motifDataMe and motifDataYou strings,
 * both read from Ref holders at execute time.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

class RealmManagerSaveResultImageMotifTransaction(private val itemcd: String,
                                                  private val motifDataMe: Ref.ObjectRef<String>,
                                                  private val motifDataYou: Ref.ObjectRef<String>) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val data = realm.createObject(ResultImageParams::class.java)
        // The id is fixed at 1, unlike RealmManagerSaveResultImageTransaction, which takes its id
        // from an index.
        data.id = 1
        data.itemcd = itemcd
        data.motifDataMe = motifDataMe.element
        data.motifDataYou = motifDataYou.element
        realm.copyToRealm(data) // 保存
    }
}
