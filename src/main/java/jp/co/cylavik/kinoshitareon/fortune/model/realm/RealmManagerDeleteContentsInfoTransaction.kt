/*
 * Deletes the ContentsInfoParams records whose appCode equals the constructor argument. Records
 * for other appCode values stay.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerDeleteContentsInfoTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
