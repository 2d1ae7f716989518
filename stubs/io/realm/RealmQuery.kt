// Stands in for io.realm.RealmQuery (Realm's native library doesn't load on the JVM): conditions on
// named fields of the kept objects of one class. As in Realm, conditions are joined by AND, and or()
// joins what follows to everything before it, AND binding tighter than OR.
package io.realm

class RealmQuery<E : RealmModel> internal constructor(private val store: RealmStore, private val clazz: Class<E>) {

    /** Each inner list is ANDed; the lists are ORed. */
    private val groups = mutableListOf(mutableListOf<(Any) -> Boolean>())

    private fun add(condition: (Any) -> Boolean): RealmQuery<E> {
        groups.last().add(condition)
        return this
    }

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> =
        add { RealmStore.fieldValue(it, fieldName) == value }

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> =
        add { RealmStore.fieldValue(it, fieldName) == value }

    fun contains(fieldName: String, value: String): RealmQuery<E> =
        add { (RealmStore.fieldValue(it, fieldName) as String?)?.contains(value) ?: false }

    fun or(): RealmQuery<E> {
        groups.add(mutableListOf())
        return this
    }

    /** The matching objects in the order they were kept; the results follow later changes to the store. */
    fun findAll(): RealmResults<E> {
        val conditions = groups.map { it.toList() }
        @Suppress("UNCHECKED_CAST")
        return RealmResults(store) {
            store.all(clazz).filter { obj -> conditions.any { group -> group.all { it(obj) } } } as List<E>
        }
    }
}
