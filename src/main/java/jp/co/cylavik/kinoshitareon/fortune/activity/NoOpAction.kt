package jp.co.cylavik.kinoshitareon.fortune.activity

/**
 * Callback that does nothing, used for the dialog's cancel button.
 * Callback that does nothing, for places that need a () -> Unit with no effect.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
