/*
 * Builds TopActivity on the contents, profile and readings that setUp saves through CommonMethods,
 * then checks each area of the top screen. The areas are the daily and first-visit previews, the
 * menu lists, the see-through and tarot draws, the drawer and the start dialogs. Tests share the
 * Realm and preferences through rm and spm, so what the screen saves, such as the selected menu,
 * is read back from them. Slides and scrolls need drawn frames, and answers arrive on other
 * threads, so tests idle the main looper, draw frames and wait with waitUntil.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import fortuneapi.FortuneApiServer
import io.realm.Realm
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.idleFor
import jp.co.cylavik.kinoshitareon.fortune.idleMain
import jp.co.cylavik.kinoshitareon.fortune.model.SharedPreferencesManager
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import jp.co.cylavik.kinoshitareon.fortune.model.realm.RealmManager
import jp.co.cylavik.kinoshitareon.fortune.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The top screen on the fortune API stand-in's content, with the profile and readings LaunchActivity saves. */
@RunWith(RobolectricTestRunner::class)
class TopActivityTest {
    private val rm = RealmManager()
    private val spm = SharedPreferencesManager()
    /**
     * The starting default zone is kept so tearDown can restore it after setUp changes it for
     * every test.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // The app reads and writes its dates in the device's zone, which is Japan's on its phones.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        FortuneApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        rm.initRealm()
        spm.init(app)
        // The install date is now, written in the Tokyo zone set above, so release days counted
        // from install begin today.
        spm.installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).format(Date())
        saved { ok -> CommonMethods.saveContentsInfo(spm, rm, "LEO", ok) { fail("LEO") } }
        // The LET contents, stored under Prefix.onayamiAppCode, are what the recommendation
        // buttons show.
        saved { ok -> CommonMethods.saveContentsInfo(spm, rm, Prefix.onayamiAppCode, ok) { fail("LET") } }
        rm.saveProfile(ProfileParams().apply { id = 1; fullName = "山田花子"; birthday = "19900115"; birthtime = "1230"; gender = "女性"; fromPref = "東京都" })
        // The free001 and free002 results are saved for profile 1, which is where the daily and
        // first-visit previews take their texts from.
        for (itemcd in listOf("free001", "free002")) {
            saved { ok -> CommonMethods.saveResult(rm, rm.getContentsInfo("LEO", itemcd), 1, ok) { fail(itemcd) } }
        }
        saved { ok -> CommonMethods.savePreResult(rm, spm, "LEO", "free002", ok) { fail("free002") } }
        // The additional-update menu's sections, as a visit to its pre-result screen stores them.
        saved { ok -> CommonMethods.savePreResult(rm, spm, "LEO", "love045", ok) { fail("love045") } }
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    private fun saved(request: (() -> Unit) -> Unit) {
        var done = false
        request { done = true }
        waitUntil { done }
    }

    private fun launch(): TopActivity = Robolectric.buildActivity(TopActivity::class.java).setup().get()

    private fun next(a: TopActivity): Intent {
        // Every screen start here is awaited with a 20 second limit instead of waitUntil's default
        // of 15 seconds.
        waitUntil(20_000) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    private fun opens(a: TopActivity, screen: Class<*>) = assertEquals(screen.name, next(a).component!!.className)

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Menu titles answer touches, not clicks. */
    private fun touch(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }

    /**
     * Returns the most recently shown AlertDialog with the given title, or null if there is none,
     * so several open dialogs can be told apart.
     */
    private fun dialog(title: String): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { shadowOf(it).title?.toString() == title }

    /** Drawer slides and smooth scrolls move only while frames are drawn. */
    private fun frames(a: TopActivity) = repeat(60) {
        idleFor(17)
        a.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)))
    }

    private fun <T : View> TopActivity.v(id: Int): T = findViewById(id)

    /**
     * Formats a date like 2026年12月1日, without leading zeros, the way the release notices show it.
     * Calendar months start at 0, hence the +1.
     */
    private fun day(c: Calendar) = "${c[Calendar.YEAR]}年${c[Calendar.MONTH] + 1}月${c[Calendar.DAY_OF_MONTH]}日"

    @Test
    fun dailyPreviewShowsFree001AndItsTapSavesTheReadingAndOpensTheResult() {
        val a = launch()
        val body = rm.getResultSubMenu("free001")[0]!!.body
        // The preview shows at most 85 characters, and a body of 85 or fewer shows 80 percent of
        // its length. For example, a 100-character body shows 85 characters and a 50-character
        // body shows 40, each followed by ....
        val shown = if (body.length > 85) 85 else (body.length * 0.8).toInt()
        assertEquals(body.substring(0, shown) + "...", a.v<TextView>(R.id.topDailyText).text.toString())
        // Deleting free001's sections before the tap shows that the tap saves the reading again,
        // as the last assertion checks.
        rm.deleteResultSubMenu("free001")
        a.v<View>(R.id.topDailyShowNext).performClick()
        opens(a, ResultActivity::class.java)
        assertEquals("free001", rm.getSelectedData().itemcd)
        assertTrue(rm.getResultSubMenu("free001").isNotEmpty())
    }

    @Test
    fun firstVisitBuildsTheFree002PreviewAndLaterVisitsHideTheIntro() {
        val first = launch()
        assertEquals(View.VISIBLE, first.v<View>(R.id.firstTopImg).visibility)
        // On the first visit the title area holds one child, and the sub-menu area holds one row
        // for each stored free002 section.
        assertEquals(1, first.v<ViewGroup>(R.id.titleRelativeLayout).childCount)
        assertEquals(rm.getResultSubMenu("free002").size, first.v<ViewGroup>(R.id.subMenuLinearLayout).childCount)
        // The first visit sets isFirstTopShown, so the second launch hides the intro and builds no
        // sub-menu rows.
        assertTrue(spm.isFirstTopShown)
        val later = launch()
        for (id in listOf(R.id.firstTopImg, R.id.motif_title_1, R.id.motif1_8)) assertEquals(View.GONE, later.v<View>(id).visibility)
        assertEquals(0, later.v<ViewGroup>(R.id.subMenuLinearLayout).childCount)
    }

    @Test
    fun freeMenusListReleasedOnesNoticeTheUnreleasedAndBasicButtonsOpenTheirPreResult() {
        val a = launch()
        // free005 opens 30 days after install, free004 in 2099: the later orderNum fills slot 1.
        val inThirtyDays = Calendar.getInstance().apply { add(Calendar.DATE, 30) }
        assertEquals(day(inThirtyDays) + "公開予定", a.v<TextView>(R.id.noticeFreeMenu1Notice).text.toString())
        assertEquals("インストール30日記念\nふたりの縁", a.v<TextView>(R.id.noticeFreeMenu1Text).text.toString())
        // Each unreleased menu shows its open day followed by 公開予定. free004's 2099 date is fixed,
        // while free005's date is counted from today.
        assertEquals("2099年1月1日公開予定", a.v<TextView>(R.id.noticeFreeMenu2Notice).text.toString())
        // free001-003 have their own areas and free006-011 are the draws' menus: free012 remains.
        assertEquals(1, a.v<ViewGroup>(R.id.topFreeMenuList).childCount)
        assertTrue(texts(a.v(R.id.topFreeMenuList)).any { it.contains("守り本尊が告げる今月の運気") })
        // Each basic button stores its itemcd as the selected menu before opening
        // PreResultActivity.
        for ((id, itemcd) in listOf(R.id.topFreeBasicFortuneButton1 to "free002", R.id.topFreeBasicFortuneButton2 to "free003")) {
            a.v<View>(id).performClick()
            opens(a, PreResultActivity::class.java)
            assertEquals(itemcd, rm.getSelectedData().itemcd)
        }
    }

    @Test
    fun newMenusShowTheNewestFiveWithTheirReleaseDates() {
        val a = launch()
        val list = a.v<ViewGroup>(R.id.topNewMenuBackgroundCenter)
        // Five menus fill ten children, with a date label at each even index followed by its menu
        // view.
        assertEquals(10, list.childCount)
        // love037 and love045 open on the install day (year 1000), so they are the newest.
        val today = day(Calendar.getInstance())
        // The dates run from newest to oldest, each ending in 公開【new】, and the two install-day
        // menus show today's date.
        assertEquals(listOf(today, today, "2026年12月1日", "2020年8月1日", "2020年7月1日").map { it + "公開【new】" },
            (0 until 10 step 2).map { (list.getChildAt(it) as TextView).text.toString() })
        assertTrue(texts(list.getChildAt(9)).any { it.contains("あの人があなたに抱く想い") })
    }

    @Test
    fun recommendationsComeFromLetAndTheReloadButtonSwapsThemWithAFade() {
        val a = launch()
        val names = rm.getContentsInfo(Prefix.onayamiAppCode).map { it.name.replace("<br>", "\n") }
        val buttons = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3).map { a.v<Button>(it) }
        fun shown() = buttons.map { it.text.toString() }
        // The buttons start empty and fill later, so the test waits until none is empty. It then
        // expects three different LET names, with <br> turned into newlines.
        waitUntil { shown().none { it == "" } }
        assertEquals(3, shown().toSet().size)
        assertTrue(names.containsAll(shown()))
        val before = shown()
        val reload = a.v<View>(R.id.topOnayamiRefleshButton)
        // Clearing leftover animations makes sure the next check only sees a fade started by a
        // reload tap.
        buttons.forEach { it.clearAnimation() }
        // Taps during a running swap are ignored; the accepted one starts the fade out at once.
        waitUntil { reload.performClick(); buttons.all { it.animation is AlphaAnimation } }
        // Three of four names may come out in the same order: reload until they differ.
        waitUntil(20_000) { reload.performClick(); shown() != before }
        assertTrue(names.containsAll(shown()))
    }

    @Test
    fun additionalUpdateMenusShowTheirSectionsReleaseDays() {
        val a = launch()
        val area = a.v<ViewGroup>(R.id.topAdditionalUpdateMenuBackgroundCenter)
        assertTrue(texts(area.getChildAt(0)).any { it.contains("この恋の行方【追加更新】") })
        val sections = rm.getPreResult("love045")
        // The days until sections 1 and 2 open are expected to be 7 and 30, and each check also
        // allows one day less.
        val days = (1..2).map { a.getSubMenuOpenedAtDifferenceDays(sections[it]!!.openedAt) }
        assertTrue(days[0] in 6..7 && days[1] in 29..30)
        val shown = texts(area.getChildAt(1))
        // Only the later sections carry a notice, and their texts must match the counted days in
        // order.
        assertEquals(days.map { "${it}日後公開" }, shown.filter { it.endsWith("日後公開") })
        assertTrue(shown.contains("7日後に届く\nあの人の変化"))
    }

    @Test
    fun specialRankingAndPremiumListsShowTheirMenus() {
        val a = launch()
        assertEquals(3, a.v<ViewGroup>(R.id.topRankingMenuBackgroundCenter).childCount)
        // The love list holds three premium menus, and the marriage and life lists hold one each.
        assertEquals(listOf(3, 1, 1), listOf(R.id.topPremiumMenuLove, R.id.topPremiumMenuMarriage, R.id.topPremiumMenuLife).map { a.v<ViewGroup>(it).childCount })
        val special = a.v<ViewGroup>(R.id.topSpecialMenuBackgroundCenter)
        assertEquals(1, special.childCount)
        // special001 is "popular": without a monthly contract it leads to the subscription screen.
        touch(special.getChildAt(0))
        opens(a, InductionActivity::class.java)
    }

    @Test
    fun aCategoryWithFiveMenusGetsShowMoreWhichStoresTheCategoryAndOpensTheMenuList() {
        val a = launch()
        // Twelve category titles are recorded as tags, which the drawer test uses to find the
        // titles to scroll to.
        assertEquals(12, a.categoryTitleViewTags.size)
        val more = views(a.v(R.id.topCategoryMenuList)).filterIsInstance<Button>().filter { it.text == "続きを見る" }
        // Only one category reaches five menus, so there is exactly one 続きを見る button. Its click
        // stores that category's name before opening MenuListActivity.
        assertEquals(1, more.size)
        more[0].performClick()
        assertEquals("あの人の気持ち", spm.shownMenuListCategory)
        opens(a, MenuListActivity::class.java)
    }

    @Test
    fun gifRecommendationShowsItsImageAndTextsAndOpensItsMenu() {
        val a = launch()
        // The first word's index n in Prefix.gifMenuFirstText must also pick the second word and
        // the itemcd that the tap opens.
        val n = Prefix.gifMenuFirstText.indexOf(a.v<TextView>(R.id.topGitMenuRecommendWord1).text.toString())
        assertTrue(n >= 0)
        assertEquals(Prefix.gifMenuSecondText[n], a.v<TextView>(R.id.topGitMenuRecommendWord2).text.toString())
        // The GIF drawable appears later than the texts, so the test waits for it.
        waitUntil { a.v<ImageView>(R.id.topGifMenuAnimationGif).drawable != null }
        a.v<View>(R.id.topGitMenuRecommendWord2).performClick()
        opens(a, PreResultActivity::class.java)
        assertEquals(Prefix.gifMenuItemcd[n], rm.getSelectedData().itemcd)
    }

    /** Opens the picker [toggle] and taps its row [index] in [list]. */
    private fun pick(a: TopActivity, toggle: Int, list: Int, index: Int) {
        a.v<View>(toggle).performClick()
        // Rows are the TextViews under the list, counted depth-first, and the list holds two
        // children per menu, as the counts below show.
        views(a.v(list)).filterIsInstance<TextView>()[index].performClick()
    }

    @Test
    fun seeThroughPickerDialogsAndDrawOpenTheChosenReading() {
        val a = launch()
        val list = a.v<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList)
        a.v<View>(R.id.seeThroughSelectedMenu).performClick()
        // The selector shows and hides the list through its alpha, 1 when open and 0 when closed.
        assertEquals(1.0f, list.alpha)
        assertEquals(Prefix.seeThroughRecommendItemcd.size * 2, list.childCount)
        a.v<View>(R.id.seeThroughSelectedMenu).performClick()
        assertEquals(0.0f, list.alpha)
        a.v<View>(R.id.topSeeThroughTouch).performClick()
        // Touching before a menu is chosen only asks for one.
        assertNotNull(dialog("占う項目を選択してください。"))
        // free008 is for two and the profile has no partner.
        pick(a, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, 2)
        assertEquals("透視・ふたりの行く末", a.v<Button>(R.id.seeThroughSelectedMenu).text.toString())
        a.v<View>(R.id.topSeeThroughTouch).performClick()
        dialog("プロフィール情報が不足しています。")!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        opens(a, RegisterActivity::class.java)
        // The alert doesn't use up the draw: a one-person menu still runs the animation.
        pick(a, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, 0)
        a.v<View>(R.id.topSeeThroughTouch).performClick()
        // 3.4 seconds of looper time let the draw run its delayed steps before the result opens.
        idleFor(3_400)
        opens(a, ResultActivity::class.java)
        assertEquals("free006", rm.getSelectedData().itemcd)
        // The selected data records TopActivity as the screen the reading came from.
        assertEquals("TopActivity", rm.getSelectedData().beforeViewName)
    }

    @Test
    fun tarotPickerDialogsAndDrawOpenTheChosenReading() {
        val a = launch()
        val list = a.v<LinearLayout>(R.id.topTarotAnimationSelectMenuList)
        // The fifth child of the tarot view serves as the card to tap.
        val card = a.v<ViewGroup>(R.id.topTarotParentView).getChildAt(4)
        a.v<View>(R.id.topTarotSelectedMenu).performClick()
        assertEquals(Prefix.tarotRecommendItemcds.size * 2, list.childCount)
        a.v<View>(R.id.topTarotSelectedMenu).performClick()
        assertEquals(0.0f, list.alpha)
        card.performClick()
        assertNotNull(dialog("占う項目を選択してください。"))
        pick(a, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, 2)
        card.performClick()
        dialog("プロフィール情報が不足しています。")!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        opens(a, RegisterActivity::class.java)
        pick(a, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, 0)
        assertEquals("タロット・今日の恋愛運", a.v<Button>(R.id.topTarotSelectedMenu).text.toString())
        card.performClick()
        // The tarot result is reached with no looper time advanced, unlike the see-through draw
        // above.
        opens(a, ResultActivity::class.java)
        assertEquals("free009", rm.getSelectedData().itemcd)
    }

    @Test
    fun drawerOpensClosesAndJumpsWithinThePage() {
        val a = launch()
        val drawer = a.v<DrawerLayout>(R.id.drawer)
        val scroll = a.v<ScrollView>(R.id.scrollView)
        a.v<View>(R.id.topBarNavigationButton).performClick()
        frames(a)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        a.v<View>(R.id.navigationRankingButton).performClick()
        frames(a)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        // After frames run, the ranking button has scrolled exactly to the ranking area's top and
        // closed the drawer.
        assertEquals(a.v<View>(R.id.topRankingMenu).top, scroll.scrollY)
        // Category rows scroll to their category's title (row 1: 結婚, below row 0's menus).
        a.v<View>(R.id.topBarNavigationButton).performClick()
        frames(a)
        a.v<ViewGroup>(R.id.naviCategoryList).getChildAt(1).performClick()
        // A category row keeps the progress bar visible while it works, so the test waits for the
        // bar to go before drawing frames.
        waitUntil { a.v<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE }
        frames(a)
        val title = a.v<View>(a.categoryTitleViewTags[1])
        // The title sits inside two containers, so the scroll target is the sum of the three tops.
        val target = a.v<View>(R.id.topCategoryMenu).top + a.v<View>(R.id.topCategoryMenuBackgroundCenter).top + title.top
        assertEquals(target, scroll.scrollY)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        a.v<View>(R.id.topBarNavigationButton).performClick()
        frames(a)
        a.v<View>(R.id.naviCloseButton).performClick()
        frames(a)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
    }

    @Test
    fun drawerButtonsOpenTheirScreensAndTheInquiryMail() {
        val a = launch()
        val screens = mapOf(
            R.id.fortuneTellerButton to FortuneTellerActivity::class.java, R.id.divinationIntroductionButton to DivinationIntroductionActivity::class.java,
            R.id.profileButton to RegisterActivity::class.java, R.id.appraisalHistoryButton to AppraisalHistoryActivity::class.java,
            R.id.fortuneAppNaviButton to FortuneAppNaviActivity::class.java, R.id.faqButton to QuestionsActivity::class.java,
            R.id.termsButton to TermsActivity::class.java, R.id.specifiedButton to SpecifiedCommerceActivity::class.java)
        for ((id, screen) in screens) {
            a.v<View>(id).performClick()
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // Opening these screens leaves the selected history index at -1.
        assertEquals(-1, rm.getSelectedData().selectedAppraisalHistoryIndexNumber)
        a.v<View>(R.id.contactUsButton).performClick()
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Android"))
    }

    @Test
    fun startNoticesNewReleasesAndTheReviewRequestOnTheTenthStartOnce() {
        launch()
        assertNull(dialog("お知らせ"))
        // Dropping two itemcds from oldReleasedItemcds makes two menus count as newly released,
        // and with activationCount at 10 the review request appears as well.
        spm.oldReleasedItemcds = spm.oldReleasedItemcds - 2
        spm.activationCount = 10
        val a = launch()
        assertEquals("新しく2メニューが公開されました。", shadowOf(dialog("お知らせ")!!).message.toString())
        dialog("レビューのお願い")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("market://details?id=jp.co.cylavik.kinoshitareon.fortune", shadowOf(a).nextStartedActivity.data.toString())
        // A further launch must show no new dialogs, so the notice and the review request come
        // only once.
        val shown = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun newAppDialogShowsWhenTheNewAppInfoVersionChanged() {
        // The saved info carries version 2 and an older app. The launch compares it with the
        // current answer and then shows the new-app dialog, whose button opens the new app's store
        // page.
        rm.saveNewAppInfoGenerator(JSONObject("""{"ShowAlertApps":["jp.co.cylavik.kinoshitareon.fortune"],"NewAppInfoVersion":"2","NewAppName":"前のアプリ","NewAppPackageName":"com.example.old","InfoType":"NewApp"}"""))
        val a = launch()
        waitUntil { dialog("新着アプリ") != null }
        assertEquals("運命のタロットがリリースされました。", shadowOf(dialog("新着アプリ")!!).message.toString())
        dialog("新着アプリ")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("market://details?id=com.example.fortune.tarot", shadowOf(a).nextStartedActivity.data.toString())
    }

    @Test
    fun aStandardMenuAsksForAReviewBeforeItOpens() {
        val a = launch()
        // MenuTitleAction is built for love036 with the saved profiles and called like a function.
        val love036 = MenuTitleAction(a, rm.getContentsInfo("LEO", "love036"), rm.getProfile())
        love036()
        // The first call shows the review request instead of opening the menu, without leaving the
        // progress bar on. Declining the request lets the second call open the pre-result.
        assertNotEquals(View.VISIBLE, a.v<View>(R.id.progressBar).visibility)
        dialog("レビューのお願い")!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        love036()
        opens(a, PreResultActivity::class.java)
        assertEquals("love036", rm.getSelectedData().itemcd)
    }

    @Test
    fun adWebViewsLoadWhenTheAdFlagIsOneAndAreRemovedOtherwise() {
        val off = launch()
        // Without the AppManager release flag saved, both ad views are removed from the layout.
        assertNull(off.findViewById<WebView>(R.id.advertising1))
        assertNull(off.findViewById<WebView>(R.id.advertising2))
        saved { ok -> CommonMethods.saveAppManagerReleaseFlag(rm, spm, ok) { fail("AppManager") } }
        val on = launch()
        // Once the flag is saved, a new launch loads Prefix.advertisingUrl for slots 1 and 2.
        assertEquals(Prefix.advertisingUrl(1), shadowOf(on.v<WebView>(R.id.advertising1)).lastLoadedUrl)
        assertEquals(Prefix.advertisingUrl(2), shadowOf(on.v<WebView>(R.id.advertising2)).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, on.v<WebView>(R.id.advertising1).settings.mixedContentMode)
    }

    @Test
    fun updateButtonAndBackKeyGoToLaunchActivity() {
        val a = launch()
        a.v<View>(R.id.topBarUpdateButton).performClick()
        assertEquals(LaunchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Back also goes to LaunchActivity and finishes the top screen rather than only closing
        // it.
        a.onBackPressed()
        assertEquals(LaunchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}
