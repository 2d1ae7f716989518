// Stands in for io.realm.RealmConfiguration (Realm's native library doesn't load on the JVM). The
// in-memory store has no schema to migrate, so the builder only records the setting.
package io.realm

class RealmConfiguration private constructor(val deleteRealmIfMigrationNeeded: Boolean) {

    class Builder {
        private var deleteIfMigrationNeeded = false

        fun deleteRealmIfMigrationNeeded(): Builder {
            deleteIfMigrationNeeded = true
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(deleteIfMigrationNeeded)
    }
}
