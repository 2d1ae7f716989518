/*
 * Deletes the PreResultParams rows whose itemcd equals the given code. The query uses exact,
 * case-sensitive equality.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerDeletePreResultTransaction(private val itemcd: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(PreResultParams::class.java).equalTo("itemcd", itemcd).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
