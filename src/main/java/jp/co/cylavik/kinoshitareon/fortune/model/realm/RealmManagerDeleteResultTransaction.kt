/*
 * Clears all ResultParams records, without filtering by any key, and skips the delete when none
 * exist.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

object RealmManagerDeleteResultTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ResultParams::class.java).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
