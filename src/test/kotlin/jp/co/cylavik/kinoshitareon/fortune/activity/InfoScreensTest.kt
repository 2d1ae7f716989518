/*
 * Opens each static information screen and checks what it shows and where its buttons lead. The
 * teller and introduction screens show the Prefix texts. The FAQ screen's underlined link sends a
 * VIEW intent to a help page. The app-navigation screen loads its page in a WebView and builds an
 * inquiry mail. Every check ends by pressing the back button, which must leave the screen
 * finishing.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the test touches them.
     */
    private fun <A : Activity> open(type: Class<A>): A = Robolectric.buildActivity(type).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The back button of every info screen only closes it. */
    private fun assertBackFinishes(a: Activity) {
        // The back button must finish the screen itself, so isFinishing is checked on the same
        // activity straight after the click.
        a.findViewById<View>(R.id.backButton).performClick()
        assertTrue(a.javaClass.simpleName, a.isFinishing)
    }

    @Test
    fun tellerAndIntroductionShowTheirTextsAndBackCloses() {
        val teller = open(FortuneTellerActivity::class.java)
        assertEquals(Prefix.fortuneTellerText1, text(teller, R.id.fortuneTellerText1))
        assertBackFinishes(teller)

        val intro = open(DivinationIntroductionActivity::class.java)
        assertEquals(Prefix.divinationIntroduction1, text(intro, R.id.divinationIntroduction1))
        assertBackFinishes(intro)

        assertBackFinishes(open(TermsActivity::class.java))
        assertBackFinishes(open(SpecifiedCommerceActivity::class.java))
    }

    @Test
    fun questionsUnderlinedLinkOpensTheUnsubscribeHelp() {
        val questions = open(QuestionsActivity::class.java)
        val link = questions.findViewById<TextView>(R.id.unsubscribeButton)
        // The link is styled only by the underline paint flag, so a zero result from the bitwise
        // and means the underline is gone.
        assertTrue(link.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)

        link.performClick()
        val intent = shadowOf(questions).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("support.google.com", intent.data!!.host)
        assertEquals("7018481", intent.data!!.lastPathSegment)
        assertBackFinishes(questions)
    }

    @Test
    fun appNaviLoadsItsPageAndWritesTheInquiryMail() {
        val navi = open(FortuneAppNaviActivity::class.java)
        val page = navi.findViewById<WebView>(R.id.appNaviContent)
        assertEquals("https://apps.vendor.example/osusume/osusumes", shadowOf(page).lastLoadedUrl)
        // Mixed content must be never allowed, so the page can't load plain-http resources into a
        // secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.settings.mixedContentMode)

        navi.findViewById<View>(R.id.inquiryButton).performClick()
        val mail = shadowOf(navi).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@vendor.example", mail.dataString)
        assertEquals("問い合わせ：KinoshitaReonFortune", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.startsWith("平素は木下レオンをご愛顧"))
        // The device line must match exactly, including the full-width space and the closing
        // newline, so any change to the mail template's spacing breaks this check.
        assertTrue(body, body.contains("◆端末情報： 【${Build.DEVICE}】　Android ${Build.VERSION.RELEASE}\n"))
        assertBackFinishes(navi)
    }
}
