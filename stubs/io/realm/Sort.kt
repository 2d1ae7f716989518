// Stands in for io.realm.Sort (Realm's native library doesn't load on the JVM): the sort direction.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
