package jp.co.cylavik.kinoshitareon.fortune

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs what is due on the main looper (the app's own callbacks). */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lets [millis] of main-looper time pass, running the delayed steps the app scheduled. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Idles the main looper until [condition] holds (HTTP answers arrive on other threads); fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (condition()) return
        assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
    }
}
