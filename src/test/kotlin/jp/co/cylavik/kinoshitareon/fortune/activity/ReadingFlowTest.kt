/*
 * Walks the reading flow from menu choice through the pre-result and result screens, purchases,
 * history and registration prompts. It uses the Realm contents that setUp fetches from
 * FortuneApiServer. The tests share one RealmManager and one SharedPreferencesManager with the
 * screens, so the profiles and dates a test seeds are what the activities read, and what they save
 * is checked through the same objects. Screens are chained by building each activity from the
 * intent the previous one started. The last two tests call the release-date and teaser helpers
 * directly.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import fortuneapi.FortuneApiServer
import io.realm.Realm
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.make.classes.makeSubMenu
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.PreResultParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.kinoshitareon.fortune.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReadingFlowTest {
    private lateinit var app: Application
    private val rm = RealmManager()
    private val spm = SharedPreferencesManager()
    /**
     * kk is the 1-24 hour field, so midnight is written as 24 rather than 00, and every install or
     * contract date here uses this pattern.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)

    @Before
    fun setUp() {
        FortuneApiServer.start()
        app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        rm.initRealm()
        spm.init(app)
        // The install date is set to now, so menus that open some days after install are judged
        // against today.
        spm.installDate = format.format(Date())
        // LEO contents must be stored before any screen opens, because menus, names and captions
        // are all looked up by itemcd in them.
        saved { ok -> CommonMethods.saveContentsInfo(spm, rm, "LEO", ok) { fail("contents_info") } }
    }

    @After
    fun tearDown() {
        // These BillingClient fields are static and the tests set and read them, so they are reset
        // to keep one test's purchases out of the next.
        BillingClient.userBuys = false
        BillingClient.purchases.clear()
    }

    /**
     * Turns a callback-style save into a blocking step. The request gets a function that sets
     * done, and the main looper is idled until that function runs or waitUntil's timeout fails the
     * test.
     */
    private fun saved(request: (() -> Unit) -> Unit) {
        var done = false
        request { done = true }
        waitUntil { done }
    }

    private fun profile(name: String, partner: String = "") = rm.saveProfile(ProfileParams().apply {
        // The new id is one more than the current count, so profiles get ids 1, 2 and so on in
        // save order. The history test relies on the first profile being id 1.
        id = rm.getProfile().size + 1; fullName = name; birthday = "19900115"; birthtime = "1230"; gender = "女性"; fromPref = "東京都"
        // Partner fields are filled only when a partner name is given, which is what makes a
        // profile fit for two-person menus.
        if (partner != "") { targetFullName = partner; targetBirthday = "19880720"; targetBirthtime = "0900"; targetGender = "男性"; targetFromPref = "大阪府" }
    })

    /**
     * Menu rows react to raw touch events rather than performClick, so a down event and an up
     * event are sent at one point inside the view.
     */
    private fun tap(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }

    /**
     * Flattens a view tree depth-first, with each parent before its children, so texts returns
     * strings in layout order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun name(itemcd: String) = rm.getContentsInfo("LEO", itemcd).name

    private fun nextIntent(from: Activity): Intent {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** Waits for [from] to start a screen, checks that it is [type] and opens it. */
    private fun <A : Activity> opened(from: Activity, type: Class<A>): A {
        val intent = nextIntent(from)
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A menu picked the way the menu list picks one (CustomActivity.sendPreResult), and the screen it routes to. */
    private fun <A : Activity> pick(itemcd: String, type: Class<A>): A {
        val list = Robolectric.buildActivity(MenuListActivity::class.java).setup().get()
        // sendPreResult is called directly instead of tapping a row, so any itemcd can be routed
        // whatever the list currently shows.
        list.sendPreResult(itemcd, rm.getProfile())
        return opened(list, type)
    }

    @Test
    fun freeMenuIsReadEndToEndWithTheProfilesText() {
        profile("山田花子")
        // An ad flag of "1" turns on the ad that the result checks below inspect.
        spm.showAdFlag = "1"
        spm.shownMenuListCategory = "free"
        val list = Robolectric.buildActivity(MenuListActivity::class.java).setup().get()
        val rows = list.findViewById<ViewGroup>(R.id.menuList)
        // free001-003, tarot and see-through menus are left out; free004 and free005 (30 days after install) aren't open
        assertEquals(listOf(name("free012")), texts(rows))
        tap(rows.getChildAt(0))

        val pre = opened(list, PreResultActivity::class.java)
        assertEquals(rm.getContentsInfo("LEO", "free012").caption, text(pre, R.id.attractiviness))
        assertEquals("山田花子", text(pre, R.id.fullName))
        assertEquals("1990年01月15日", text(pre, R.id.birthday))
        assertTrue(texts(pre.findViewById(R.id.subMenuTitleRelativeLayout)).contains(rm.getPreResult("free012")[0].subMenuTitle))
        pre.findViewById<View>(R.id.preResultAppraisalButton).performClick()

        val result = opened(pre, ResultActivity::class.java)
        // Pressing the appraisal button on a free menu records a history entry for profile 1
        // before the result opens.
        assertTrue(rm.getAppraisalHistoryFound("LEO", "free012", 1))
        assertEquals("山田花子", text(result, R.id.fullName))
        val sections = texts(result.findViewById(R.id.subMenuLinearLayout))
        // Only texts starting with the profile's name are section bodies, so titles and labels
        // drop out, and the bodies must match the stored ones in the same order.
        assertEquals(rm.getResultSubMenu("free012").map { it.body }, sections.filter { it.startsWith("山田花子さん") })
        // the ad on a free reading keeps its own height free below the content
        val ad = result.findViewById<WebView>(R.id.advertising3)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ad.settings.mixedContentMode)
        assertTrue(ad.layoutParams.height > 0)
        assertEquals(ad.layoutParams.height, result.findViewById<View>(R.id.bottomMarginView).layoutParams.height)

        // the first recommend's preview shows its second section, so one with a single section gets none
        rm.deleteResultSubMenu("free002")
        // The single stored section uses Name and Html tags for its title and body.
        rm.saveConcourseResultSubMenu(1, "<Name>見出し</Name>\n<Html>本文</Html>", "free002")
        // A fresh ResultActivity is built without an intent, after the stored sections were
        // replaced.
        val single = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        assertEquals(listOf(name("free002"), name("year001")), texts(single.findViewById(R.id.recommendLinearLayout)))

        // a recommendation opens its own pre-result
        val recommends = result.findViewById<ViewGroup>(R.id.recommendLinearLayout)
        assertEquals(name("free002"), texts(recommends.getChildAt(0)).single())
        tap(recommends.getChildAt(0))
        opened(result, PreResultActivity::class.java)
        // Routing a recommendation replaces free012 with the recommended itemcd as the selected
        // data.
        assertEquals("free002", rm.getSelectedData().itemcd)
    }

    @Test
    fun unboughtPaidMenuStopsAtThePurchase() {
        profile("山田花子")
        val pre = pick("year001", PreResultActivity::class.java)
        val bar = pre.findViewById<View>(R.id.progressBar)
        // year001 is paid and not bought, so the button only runs a purchase attempt. The progress
        // bar shows at once and hides when the attempt ends, and no screen opens and no history is
        // saved.
        pre.findViewById<View>(R.id.preResultAppraisalButton).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        waitUntil { bar.visibility == View.INVISIBLE }
        assertNull(shadowOf(pre).nextStartedActivity)
        assertFalse(pre.isFinishing)
        assertFalse(rm.getAppraisalHistoryFound("LEO", "year001", 1))
    }

    @Test
    fun memberBuysAHotMenuOnTheAdditionalUpdateScreen() {
        profile("山田花子", "佐藤太郎")
        // A contract date of now makes the user a member, so the purchase below is expected under
        // the member product id, member.love045.
        spm.contractDate = format.format(Date())
        val screen = pick("love045", AdditionalUpdateActivity::class.java)
        // sections opening 7 and 30 days after the menu tell how long is left; the first never does
        val notices = texts(screen.findViewById(R.id.additionalUpdateSubMenuBackgroundCenter)).filter { it.endsWith("日後公開") }
        assertEquals(2, notices.size)

        // With userBuys set the purchase goes through, and the screen then opens the result and
        // finishes.
        BillingClient.userBuys = true
        screen.findViewById<View>(R.id.appraisalButton).performClick()
        val result = nextIntent(screen)
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("member.love045", BillingClient.purchases.single().sku)
        assertTrue(rm.getAppraisalHistoryFound("LEO", "love045", 1))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun appraisingBeforeAnyProfileIsRegisteredAsksForOne() {
        // a hot menu opens its screen even with no profile yet
        val screen = pick("love045", AdditionalUpdateActivity::class.java)
        // With no profile saved, year001's pre-result sections are stored and the menu is made the
        // selected one, so PreResultActivity can be built without an intent.
        saved { ok -> CommonMethods.savePreResult(rm, spm, "LEO", "year001", ok) { fail("preresult") } }
        rm.saveSelectedData("LEO", "year001", "activity.MenuListActivity", -1)
        val pre = Robolectric.buildActivity(PreResultActivity::class.java).setup().get()
        // Both screens must refuse in the same way: a no-profile dialog whose neutral button leads
        // to registration.
        for ((a, button) in listOf(screen to R.id.appraisalButton, pre to R.id.preResultAppraisalButton)) {
            a.findViewById<View>(button).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("プロフィールが登録されていません。", shadowOf(dialog).title)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            assertEquals(RegisterActivity::class.java.name, nextIntent(a).component!!.className)
        }
    }

    @Test
    fun twoPersonMenuWithoutPartnerIsSentToRegistration() {
        profile("山田花子")
        val pre = pick("love022", PreResultActivity::class.java)
        // Both the member price and the regular price are shown for love022 before any purchase.
        assertTrue(texts(pre.findViewById(R.id.attractivinessRelativeLayout)).containsAll(listOf("会員価格 : 1200円", "通常価格 : 1500円")))
        pre.findViewById<View>(R.id.preResultAppraisalButton).performClick()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("プロフィール情報が不足しています。", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(RegisterActivity::class.java.name, nextIntent(pre).component!!.className)
        // The chosen menu stays selected while the user registers a partner, and the progress bar
        // is not left on.
        assertEquals("love022", rm.getSelectedData().itemcd)
        assertEquals(View.INVISIBLE, pre.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun partialReadingShowsTeasersAndItsPriceButtonStartsAPurchase() {
        profile("山田花子")
        val pre = pick("year001", PreResultActivity::class.java)
        // The partly button opens a reading without a purchase.
        pre.findViewById<View>(R.id.preResultAppraisalPartlyButton).performClick()

        val result = opened(pre, ResultActivity::class.java)
        val full = rm.getResultSubMenu("year001").map { it.body }
        val shown = texts(result.findViewById(R.id.subMenuLinearLayout))
        val teasers = shown.filter { it.endsWith("...") }
        assertEquals(full.size, teasers.size)
        // Each teaser must be a prefix of the matching full body, paired in order, and no full
        // body may be shown.
        teasers.zip(full).forEach { (teaser, body) -> assertTrue(teaser, body.startsWith(teaser.removeSuffix("..."))) }
        assertTrue(shown.none { it in full })

        val bar = result.findViewById<View>(R.id.progressBar)
        views(result.findViewById(R.id.subMenuLinearLayout)).filterIsInstance<ImageButton>().first().performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        waitUntil { bar.visibility == View.INVISIBLE }
        // The price button inside a teaser records ResultToResult as the screen the purchase
        // started from, and with no purchase no history is saved.
        assertEquals("ResultToResult", rm.getSelectedData().beforeViewName)
        assertFalse(rm.getAppraisalHistoryFound("LEO", "year001", 1))
    }

    @Test
    fun historyReopensAReadingWithItsOwnProfile() {
        profile("山田花子")
        val empty = Robolectric.buildActivity(AppraisalHistoryActivity::class.java).setup().get()
        assertEquals(listOf("鑑定履歴はございません。"), texts(empty.findViewById(R.id.appraisalHistoryLinearLayout)))

        // free012 read twice by 山田花子, then a second profile registered
        saved { ok -> CommonMethods.savePreResult(rm, spm, "LEO", "free012", ok) { fail("preresult") } }
        rm.saveAppraisalHistory("LEO", "free012", 1)
        rm.saveAppraisalHistory("LEO", "free012", 1)
        profile("鈴木一郎")
        val history = Robolectric.buildActivity(AppraisalHistoryActivity::class.java).setup().get()
        val entries = history.findViewById<ViewGroup>(R.id.appraisalHistoryLinearLayout)
        val shown = texts(entries)
        // The first entry is the profile header, built from the stored name and the birthday
        // written as 1990年01月15日.
        assertTrue(shown[0], shown[0].startsWith("名前：山田花子\n生年月日：1990年01月15日"))
        // Two saves of the same menu and profile give a single listed entry.
        assertEquals(1, shown.count { it == name("free012") })
        // The last row is the free012 entry, and opening it must use the first profile rather than
        // the newer second one.
        tap(entries.getChildAt(entries.childCount - 1))

        val result = opened(history, ResultActivity::class.java)
        assertEquals("山田花子", text(result, R.id.fullName))
        assertTrue(texts(result.findViewById(R.id.subMenuLinearLayout)).any { it.startsWith("山田花子さん") })
    }

    @Test
    fun contractButtonLeavesTheContractUnchangedUntilAPurchaseSucceeds() {
        val induction = Robolectric.buildActivity(InductionActivity::class.java).setup().get()
        val bar = induction.findViewById<View>(R.id.progressBar)
        // contractButton4 runs a purchase while userBuys is false, so the contract date stays
        // empty and the screen stays open.
        induction.findViewById<View>(R.id.contractButton4).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        waitUntil { bar.visibility == View.INVISIBLE }
        assertEquals("", spm.contractDate)
        assertFalse(induction.isFinishing)

        BillingClient.userBuys = true
        // With userBuys set, contractButton7 buys the monthly product, and the screen finishes
        // once the purchase is stored.
        induction.findViewById<View>(R.id.contractButton7).performClick()
        waitUntil { induction.isFinishing }
        assertEquals("jp.co.cylavik.kinoshitareon.fortune.monthly", BillingClient.purchases.single().sku)
        assertTrue(CommonMethods.isMonthlyContracted(spm))
    }

    @Test
    fun checkMenuReleasedCountsA1xxxYearAsDaysAfterInstall() {
        val screen = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        fun released(openedAt: String, closedAt: String = "2099-12-31T23:59:59+09:00") =
            screen.checkMenuReleased(ContentsInfoParams().apply { this.openedAt = openedAt; this.closedAt = closedAt })
        // Install is set to 3 days and 1 hour ago, so today is surely day 3 after install whatever
        // the hour. A 1003 year then counts as day 3 and is open, while 1004 counts as day 4 and
        // isn't open yet. Other years are real dates: 2020 has passed and 2099 hasn't, and a
        // closedAt in 2021 has already ended the menu.
        spm.installDate = format.format(Date(System.currentTimeMillis() - 3 * 86_400_000L - 3_600_000L))
        assertTrue(released("1003-06-15T00:00:00+09:00"))
        assertFalse(released("1004-01-01T00:00:00+09:00"))
        assertTrue(released("2020-04-01T00:00:00+09:00"))
        assertFalse(released("2099-01-01T00:00:00+09:00"))
        assertFalse(released("2020-04-01T00:00:00+09:00", "2021-04-01T00:00:00+09:00"))
    }

    @Test
    fun trialTeaserStopsAtTheSeparatorOrAfter30Percent() {
        val screen = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        val menu = ContentsInfoParams().apply { price = "1000"; oldPrice = "1000" }
        // The second text view of the built section holds the body.
        fun body(text: String, trial: Boolean, id: Int = 1) = texts(makeSubMenu(screen, screen.spm, screen.idManager, menu,
            PreResultParams().apply { subMenuTitle = "見出し" }, ResultSubMenuParams().apply { this.id = id; body = text }, "", false, trial, false) {})[1]
        // The separator cuts the trial body where it stands. Without one, 30 percent of
        // 0123456789's 10 characters is 3, giving 012.... A section with id 4 shows an empty body
        // in trial mode, and outside trial mode the separator is simply removed.
        assertEquals("前半まで...", body("前半まで__SEPARATE_S__後半", true))
        assertEquals("012...", body("0123456789", true))
        assertEquals("", body("0123456789", true, 4))
        assertEquals("前半まで後半", body("前半まで__SEPARATE_S__後半", false))
    }
}
