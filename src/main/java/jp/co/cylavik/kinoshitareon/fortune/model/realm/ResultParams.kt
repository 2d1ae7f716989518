package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * A reading's result rows; only cleared as a whole (the sections and images are kept in
 * ResultSubMenuParams and ResultImageParams).
 */
open class ResultParams : RealmObject()
