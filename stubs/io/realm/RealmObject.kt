// Stands in for io.realm.RealmObject and io.realm.RealmModel (Realm's native library doesn't load on
// the JVM): the base of the stored model classes; here they carry nothing.
package io.realm

interface RealmModel

abstract class RealmObject : RealmModel
