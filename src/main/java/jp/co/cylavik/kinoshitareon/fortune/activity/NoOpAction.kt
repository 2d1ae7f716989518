package jp.co.cylavik.kinoshitareon.fortune.activity

/**
 * Callback that does nothing, used for the dialog's cancel button.
 */
object NoOpAction: () -> Unit {
    override fun invoke() {}
}
