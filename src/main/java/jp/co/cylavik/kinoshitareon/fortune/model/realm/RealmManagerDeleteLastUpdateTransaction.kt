/*
 * Deletes only the LastUpdateParams rows whose appCode field equals the constructor's appCode. All
 * other rows stay.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerDeleteLastUpdateTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(LastUpdateParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
