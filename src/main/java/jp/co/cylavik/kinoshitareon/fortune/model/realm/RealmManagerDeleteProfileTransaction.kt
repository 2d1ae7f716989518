/*
 * Wipes every ProfileParams record from the Realm, and does nothing when there are none.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

object RealmManagerDeleteProfileTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ProfileParams::class.java).findAll()
        if (datas.size > 0) datas.deleteAllFromRealm()
    }
}
