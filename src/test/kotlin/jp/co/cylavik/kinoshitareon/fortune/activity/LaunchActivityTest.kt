/*
 * Drives LaunchActivity against FortuneApiServer and checks where it routes on start. With no
 * profile it goes to RegisterActivity, and with a saved profile it goes to TopActivity after
 * saving the daily reading. When the server can't be reached it shows a connection-error dialog
 * instead. The start writes the install date, activation count and contents into the activity's
 * spm and realmManager, which the tests read back directly. Answers arrive on other threads, so
 * each test waits with waitUntil before reading the next started activity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.DialogInterface
import android.widget.TextView
import fortuneapi.FortuneApiServer
import io.realm.Realm
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.idleFor
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager
import jp.co.cylavik.kinoshitareon.fortune.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    @Test
    fun firstStartStoresInstallDateAndContentsAndOpensRegistration() {
        FortuneApiServer.start()
        val activity = launch()
        // peekNextStartedActivity leaves the intent queued, so the nextStartedActivity call below
        // can still take it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Only the shape of the stored install date is checked, such as 2020-01-01 10:00:00,
        // because its value comes from the clock.
        assertTrue(activity.spm.installDate, activity.spm.installDate.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        assertEquals(1, activity.spm.activationCount)
        assertTrue(activity.realmManager.getContentsInfo("LEO", "free001").itemcd == "free001")
        // Besides LEO, the start also stores contents for the LET code, so at least one LET entry
        // must exist.
        assertTrue(activity.realmManager.getContentsInfo("LET").size > 0)
    }

    @Test
    fun startWithProfileSavesTheDailyReadingAndOpensTop() {
        FortuneApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        RealmManager().apply { initRealm() }.saveProfile(ProfileParams().apply {
            id = 1; fullName = "山田花子"; birthday = "19900407"; birthtime = "1200"; birthtimeUnknown = true; gender = "女性"
        })
        // Seeding a date and a count of 9 makes this a returning start: the date must survive
        // unchanged and the count must rise by one to 10.
        SharedPreferencesManager().apply { init(app); installDate = "2020-01-01 10:00:00"; activationCount = 9 }

        val activity = launch()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TopActivity::class.java.name, intent.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals("2020-01-01 10:00:00", activity.spm.installDate)
        assertEquals(10, activity.spm.activationCount)
        // The daily reading saved for free001 is written for the seeded profile, so its body
        // starts with that profile's name.
        assertTrue(activity.realmManager.getResultSubMenu("free001")[0]!!.body.startsWith("山田花子さんは"))
        assertTrue(activity.realmManager.getPreResult("free002").size > 0)

        // The top screen is built from the very intent the launch started, so it shows the reading
        // that was just saved.
        val top = Robolectric.buildActivity(TopActivity::class.java, intent).setup().get()
        assertTrue(top.findViewById<TextView>(R.id.topDailyText).text.startsWith("山田花子さんは"))
    }

    @Test
    fun serverDownShowsConnectionErrorWhoseButtonRetries() {
        FortuneApiServer.stop()
        // The test relies on fortune.api.base sending requests to port 1 on the loopback address,
        // where nothing listens, so each request fails.
        System.setProperty("fortune.api.base", "http://127.0.0.1:1")
        try {
            val activity = launch()
            waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // Half a second of main-looper time lets delayed steps after the failure run before
            // the test checks that no screen was started.
            idleFor(500)
            assertEquals("サーバーとの通信に失敗しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
            assertNull(shadowOf(activity).peekNextStartedActivity())

            // The server is started again before the retry button is pressed, so the retried
            // request succeeds and, with no profile saved, ends in registration.
            FortuneApiServer.start()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running for
            // later tests.
            FortuneApiServer.stop()
        }
    }
}
