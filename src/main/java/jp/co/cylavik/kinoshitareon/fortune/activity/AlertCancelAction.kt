/*
 * Do-nothing callback, used as the second button action of the new-app alert.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

object AlertCancelAction : () -> Unit {
    override fun invoke() {
        // 特に何もしない
    }
}
