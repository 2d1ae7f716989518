/*
 * Deletes the ResultSubMenuParams rows for one itemcd, inside the write transaction that calls
 * execute. Rows with other itemcd values are kept.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerDeleteResultSubMenuTransaction(private val itemcd: String) :
    Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()

    }
}
