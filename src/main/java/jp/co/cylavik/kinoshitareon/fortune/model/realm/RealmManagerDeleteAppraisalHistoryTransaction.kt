/*
 * Removes all AppraisalHistoryParams records with one class-wide delete, run inside a Realm write
 * transaction.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

object RealmManagerDeleteAppraisalHistoryTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(AppraisalHistoryParams::class.java)
    }
}
