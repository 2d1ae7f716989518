// Stands in for Realm's on-disk database (io.realm, whose native library doesn't load on the JVM):
// the objects kept in memory, per class, for one Application.
package io.realm

internal class RealmStore {
    private val objects = HashMap<Class<*>, MutableList<Any>>()
    /** Grows on every change, so live results know when to look again. */
    var version = 0L
        private set

    fun all(clazz: Class<*>): List<Any> = objects[clazz]?.toList() ?: emptyList()

    fun add(obj: Any) {
        val list = objects.getOrPut(obj.javaClass) { ArrayList() }
        if (list.none { it === obj }) list.add(obj)
        touch()
    }

    fun remove(obj: Any) {
        objects[obj.javaClass]?.removeAll { it === obj }
        touch()
    }

    fun clear(clazz: Class<*>) {
        objects.remove(clazz)
        touch()
    }

    fun contains(obj: Any): Boolean = objects[obj.javaClass]?.any { it === obj } ?: false

    fun snapshot(): Map<Class<*>, List<Any>> = objects.mapValues { it.value.toList() }

    fun restore(saved: Map<Class<*>, List<Any>>) {
        objects.clear()
        saved.forEach { (k, v) -> objects[k] = v.toMutableList() }
        touch()
    }

    fun touch() {
        version++
    }

    companion object {
        /** Reads a model field by name (the Kotlin property's backing field), walking up the class tree. */
        fun fieldValue(obj: Any, name: String): Any? {
            var c: Class<*>? = obj.javaClass
            while (c != null) {
                try {
                    val f = c.getDeclaredField(name)
                    f.isAccessible = true
                    return f.get(obj)
                } catch (e: NoSuchFieldException) {
                    c = c.superclass
                }
            }
            throw IllegalArgumentException("Invalid field name: '$name' in ${obj.javaClass.simpleName}")
        }
    }
}
