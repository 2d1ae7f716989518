/*
 * Writes the ResultSubMenuParams held in the Ref into Realm. The element is read only when the
 * transaction runs.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

class RealmManagerSaveConcourseResultSubMenuTransaction(private val resultSubMenuParams: Ref.ObjectRef<ResultSubMenuParams>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealm(resultSubMenuParams.element)
    }
}
