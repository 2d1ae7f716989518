package jp.co.cylavik.kinoshitareon.fortune.activity

/**
 * Stateless callback for sub-menu taps.
 */
internal object SubMenuAction : () -> Unit {
    override fun invoke() {
        // Sub menu tap does nothing
    }
}
