// Stands in for io.realm.RealmResults (Realm's native library doesn't load on the JVM): a live,
// read-only list of kept objects; it is worked out again whenever the store has changed.
package io.realm

class RealmResults<out E> internal constructor(private val store: RealmStore, private val source: () -> List<E>) : AbstractList<E>() {

    private var cached: List<@UnsafeVariance E> = emptyList()
    private var cachedVersion = -1L

    private fun items(): List<E> {
        if (cachedVersion != store.version) {
            cached = source()
            cachedVersion = store.version
        }
        return cached
    }

    override val size: Int get() = items().size

    override fun get(index: Int): E = items()[index]

    /** Iterates over the objects as they are when the loop starts. */
    override fun iterator(): Iterator<E> = items().toList().iterator()

    fun sort(fieldName: String): RealmResults<E> = sort(fieldName, Sort.ASCENDING)

    /** Orders by the named field (nulls first when ascending); equal values keep their order. */
    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        val comparator = Comparator<E> { a, b ->
            @Suppress("UNCHECKED_CAST")
            val x = RealmStore.fieldValue(a as Any, fieldName) as Comparable<Any>?
            val y = RealmStore.fieldValue(b as Any, fieldName)
            when {
                x == null && y == null -> 0
                x == null -> -1
                y == null -> 1
                else -> x.compareTo(y)
            }
        }
        val order = if (sortOrder == Sort.ASCENDING) comparator else comparator.reversed()
        return RealmResults(store) { source().sortedWith(order) }
    }

    /** Removes every object in these results from the store. */
    fun deleteAllFromRealm(): Boolean {
        val doomed = items().toList()
        doomed.forEach { store.remove(it as Any) }
        return doomed.isNotEmpty()
    }
}
