/*
 * Clears every stored IconAdDataParams record. The size check skips the delete when the result set
 * is empty.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

object RealmManagerDeleteIconAdDataTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(IconAdDataParams::class.java).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
