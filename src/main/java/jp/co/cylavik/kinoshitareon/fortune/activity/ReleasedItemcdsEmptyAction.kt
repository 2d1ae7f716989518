/*
 * Callback with an empty body, so invoking it has no effect.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

object ReleasedItemcdsEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
