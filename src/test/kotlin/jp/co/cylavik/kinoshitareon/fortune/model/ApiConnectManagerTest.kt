/*
 * Runs CommonMethods' network save calls against a FortuneApiServer started before each test, with
 * Realm and shared preferences set up on the Robolectric application, then checks what lands in
 * Realm or in preferences. Each save takes a success and an error callback, which `call` turns
 * into the shared `outcome` field and waits on. A test that reads results must first save the
 * "LEO" contents info, because `body` looks up the "love022" entry of it. The failure tests check
 * that the error callback runs on a failed request and that a failed ad-flag fetch writes "0".
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import fortuneapi.FortuneApiServer
import io.realm.Realm
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager
import jp.co.cylavik.kinoshitareon.fortune.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiConnectManagerTest {
    private val realmManager = RealmManager()
    private val spm = SharedPreferencesManager()
    /**
     * Empty means neither callback has fired yet; the callbacks set it to "ok" or "error".
     */
    private var outcome = ""

    @Before
    fun setUp() {
        FortuneApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        realmManager.initRealm()
        spm.init(app)
        // The dates expected in preResultSectionsOpenDaysAfterTheirMenu, 2026-01-08 and
        // 2026-01-31, fall 7 and 30 days after this install date.
        spm.installDate = "2026-01-01 10:00:00"
    }

    @After
    fun tearDown() = FortuneApiServer.stop()

    /**
     * Only the id, the names and the birthday vary; birth times, genders and the partner's
     * birthday are fixed, so differing results come from those fields.
     */
    private fun profile(id: Int, name: String, birthday: String, partner: String) = ProfileParams().apply {
        this.id = id; fullName = name; this.birthday = birthday; birthtime = "0930"; gender = "女性"
        targetFullName = partner; targetBirthday = "19880101"; targetBirthtime = "1200"; targetGender = "男性"
    }

    /**
     * Resets `outcome` before the action runs, so a value left by an earlier call cannot end the
     * wait at once.
     */
    private fun call(action: (() -> Unit, () -> Unit) -> Unit): String {
        outcome = ""
        action({ outcome = "ok" }, { outcome = "error" })
        waitUntil { outcome != "" }
        return outcome
    }

    /**
     * Saves the love022 result for the given profile and reads back row 0, which the redirect test
     * expects to hold the latest save.
     */
    private fun body(profileId: Int): String {
        assertEquals("ok", call { s, e -> CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("LEO", "love022"), profileId, s, e) })
        return realmManager.getResultSubMenu("love022")[0]!!.body
    }

    @Test
    fun resultTextIsComputedFromTheSavedProfileThroughTheRedirect() {
        assertEquals("ok", call { s, e -> CommonMethods.saveContentsInfo(spm, realmManager, "LEO", s, e) })
        realmManager.saveProfile(profile(1, "山田花子", "19900407", "佐藤一郎"))
        realmManager.saveProfile(profile(2, "鈴木恵", "19850312", "田中健"))

        val first = body(1)
        // The body is the assertion message, so a failure prints the whole text.
        assertTrue(first, first.startsWith("山田花子さんは午年生まれ、巳の刻") && first.contains("佐藤一郎さんは辰年生まれ"))
        val second = body(2)
        assertTrue(second, second.startsWith("鈴木恵さんは丑年生まれ") && second.contains("田中健さん"))
        // Different birthdays must give a different 運命数 part, which shows the number is worked out
        // from the profile and is not fixed text.
        assertNotEquals(first.substringAfter("運命数"), second.substringAfter("運命数"))
    }

    @Test
    fun contentsAreFetchedAgainOnlyWhenLastUpdateChanged() {
        // Realm only allows changes to managed objects inside a transaction.
        val rename = { realmManager.realm.executeTransaction { realmManager.getContentsInfo("LEO", "free001").name = "local" } }
        assertEquals("ok", call { s, e -> CommonMethods.saveContentsInfo(spm, realmManager, "LEO", s, e) })
        assertEquals(33, realmManager.getContentsInfo("LEO").size)
        rename()
        assertEquals("ok", call { s, e -> CommonMethods.saveContentsInfo(spm, realmManager, "LEO", s, e) })
        // The second fetch keeps the local name, so contents are not saved again while the stored
        // last update is unchanged.
        assertEquals("local", realmManager.getContentsInfo("LEO", "free001").name)
        // An old last-update value makes the next fetch replace the rows, which restores the
        // server's name.
        realmManager.saveLastUpdate("LEO", "2000-01-01 00:00:00")
        assertEquals("ok", call { s, e -> CommonMethods.saveContentsInfo(spm, realmManager, "LEO", s, e) })
        assertEquals("本日のおみくじ", realmManager.getContentsInfo("LEO", "free001").name)
    }

    @Test
    fun preResultSectionsOpenDaysAfterTheirMenu() {
        assertEquals("ok", call { s, e -> CommonMethods.saveContentsInfo(spm, realmManager, "LEO", s, e) })
        assertEquals("ok", call { s, e -> CommonMethods.savePreResult(realmManager, spm, "LEO", "love045", s, e) })
        // `take(10)` compares only the date part of each section's opening time.
        assertEquals(listOf("1899-12-31", "2026-01-08", "2026-01-31"), realmManager.getPreResult("love045").map { it.openedAt.take(10) })
    }

    @Test
    fun iconAdsAndAdFlagAreSaved() {
        assertEquals("ok", call { s, e -> CommonMethods.saveIconAdData(realmManager, s, e) })
        assertEquals("KinoshitaReonFortune", realmManager.getIconAdData()[0]!!.projectName)
        // Presetting "0" shows that the "1" afterwards comes from the fetch.
        spm.showAdFlag = "0"
        assertEquals("ok", call { s, e -> CommonMethods.saveAppManagerReleaseFlag(realmManager, spm, s, e) })
        assertEquals("1", spm.showAdFlag)
    }

    @Test
    fun unknownPathAnswers404AndTheErrorCallbackRuns() {
        assertEquals("error", call { s, e -> CommonMethods.savePreResult(realmManager, spm, "LEO", "nosuch", s, e) })
    }

    @Test
    fun serverDownCallsTheErrorCallbackAndClearsTheAdFlag() {
        // Starting and then stopping a server gives a base address that nothing listens on, and
        // the system property points the client there.
        val base = FortuneApiServer.start()
        FortuneApiServer.stop()
        System.setProperty("fortune.api.base", base)
        spm.showAdFlag = "1"
        assertEquals("error", call { s, e -> CommonMethods.saveAppManagerReleaseFlag(realmManager, spm, s, e) })
        assertEquals("0", spm.showAdFlag)
    }
}
