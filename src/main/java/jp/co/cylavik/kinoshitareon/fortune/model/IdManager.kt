package jp.co.cylavik.kinoshitareon.fortune.model

import android.view.View

/**
 * コードで作るViewのIDを発行する
 * Each new id is a fresh one from View.generateViewId(), so it never clashes with the layouts' ids;
 * the last one handed out stays readable as beforeId, for RelativeLayout rules such as BELOW.
 * Callers use both the property and the getter form, so the properties carry other JVM names.
 */
class IdManager {
    @get:JvmName("beforeIdValue")
    var beforeId = 0
        private set

    @get:JvmName("newIdValue")
    val newId: Int
        get() = getNewId()

    fun getNewId(): Int {
        beforeId = View.generateViewId()
        return beforeId
    }

    fun getBeforeId() = beforeId
}
