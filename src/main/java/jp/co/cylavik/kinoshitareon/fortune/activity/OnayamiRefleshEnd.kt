/*
 * Clears the shared refreshing flag so OnayamiRefresh accepts its next request.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import kotlin.jvm.internal.Ref

class OnayamiRefleshEnd (
    private val isOnayamiRefleshing: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        isOnayamiRefleshing.element = false
    }
}
