/*
 * Stores the ResultSubMenuParams from the Ref holder. Whatever element holds when execute runs is
 * what gets copied.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

class RealmManagerSaveConcourseResultTransaction(private val resultSubMenuParams: Ref.ObjectRef<ResultSubMenuParams>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealm(resultSubMenuParams.element)
    }
}
