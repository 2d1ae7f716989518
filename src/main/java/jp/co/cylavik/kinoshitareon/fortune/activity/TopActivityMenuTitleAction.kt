/*
 * Invoking it has no effect, since its body is empty.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

object TopActivityMenuTitleAction : () -> Unit {
    override fun invoke() {
    }
}
