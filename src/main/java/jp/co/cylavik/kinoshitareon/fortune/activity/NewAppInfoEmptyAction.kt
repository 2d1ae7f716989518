/*
 * Callback with an empty body, so invoking it has no effect.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

object NewAppInfoEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
