// Stands in for io.realm.Realm (Realm's native library doesn't load on the JVM): an in-memory object
// store kept per Application. Realm.init(context) binds the store of context.applicationContext, so
// every screen of one app run shares the data while a new Application starts empty.
package io.realm

import android.content.Context
import java.util.WeakHashMap

class Realm private constructor(internal val store: RealmStore, val configuration: RealmConfiguration) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /** Runs the transaction; if it throws, the store goes back to how it was and the error is rethrown. */
    fun executeTransaction(transaction: Transaction) {
        synchronized(store) {
            val saved = store.snapshot()
            try {
                transaction.execute(this)
                store.touch()
            } catch (e: Throwable) {
                store.restore(saved)
                throw e
            }
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    /** Makes a new object of the class (through its no-argument constructor) and keeps it. */
    fun <E : RealmModel> createObject(clazz: Class<E>): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        store.add(obj)
        return obj
    }

    /** Keeps a copy of an object not kept yet and returns the copy; an object already kept is returned as it is. */
    fun <E : RealmModel> copyToRealm(obj: E): E {
        if (store.contains(obj)) return obj
        @Suppress("UNCHECKED_CAST")
        val copy = obj.javaClass.getDeclaredConstructor().newInstance() as E
        var c: Class<*>? = obj.javaClass
        while (c != null && c != RealmObject::class.java && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
                f.isAccessible = true
                f.set(copy, f.get(obj))
            }
            c = c.superclass
        }
        store.add(copy)
        return copy
    }

    /** Removes every kept object of the class. */
    fun delete(clazz: Class<out RealmModel>) {
        store.clear(clazz)
    }

    /** Nothing to release for an in-memory store. */
    fun close() {
    }

    companion object {
        private val stores = WeakHashMap<Context, RealmStore>()
        private var current: RealmStore? = null

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            val app = context.applicationContext ?: context
            current = stores.getOrPut(app) { RealmStore() }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(configuration: RealmConfiguration): Realm {
            val store = current ?: throw IllegalStateException("Call `Realm.init(Context)` before calling this method.")
            return Realm(store, configuration)
        }
    }
}
