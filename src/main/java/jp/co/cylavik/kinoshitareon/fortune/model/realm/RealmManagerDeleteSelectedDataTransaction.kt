/*
 * Removes every SelectedDataParams record with a single class-wide delete.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

object RealmManagerDeleteSelectedDataTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(SelectedDataParams::class.java)
    }
}
