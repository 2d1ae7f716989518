/*
 * Singleton () -> Unit callback whose invocation does nothing at all.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

/**
 * 何もしないコールバック。
 */
object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
