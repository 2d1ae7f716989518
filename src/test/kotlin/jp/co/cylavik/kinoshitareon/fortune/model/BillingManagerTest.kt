/*
 * Runs BillingManager against the `com.android.billingclient.api` BillingClient. Tests use its
 * companion `purchases` list and `userBuys` flag to decide what the store holds and whether a
 * purchase flow buys. Both are companion state shared by every test, so `resetStore` empties them
 * after each one. `purchase` starts a flow on a fresh manager and waits until the success or the
 * failure callback fires. Other tests read `contractDate` in shared preferences, and
 * CommonMethods.isMonthlyContracted counts it as a contract at 29 days old but not at 32.
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.idleMain
import jp.co.cylavik.kinoshitareon.fortune.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private lateinit var activity: Activity
    private val spm = SharedPreferencesManager()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        spm.init(activity)
    }

    @After
    fun resetStore() {
        // Companion values live for the whole JVM, so without this reset one test's purchases
        // would show up in the next.
        BillingClient.purchases = mutableListOf()
        BillingClient.userBuys = false
    }

    private fun purchase(sku: String, userBuys: Boolean): String {
        BillingClient.userBuys = userBuys
        var outcome = ""
        val manager = BillingManager()
        manager.initialize(activity, { outcome = "success" }, { outcome = "failure" })
        manager.startPurchase(activity, sku, false)
        waitUntil { outcome != "" }
        return outcome
    }

    @Test
    fun unpaidStoreEndsPurchaseInFailureAndLeavesContractUnset() {
        assertEquals("failure", purchase("love022", userBuys = false))
        var ended = false
        BillingManager().checkSubscription(activity, spm, Prefix.skipMonthlyContractStatusCheck) { ended = true }
        waitUntil { ended }
        idleMain()
        assertEquals("", spm.contractDate)
        assertFalse(CommonMethods.isMonthlyContracted(spm))
    }

    @Test
    fun boughtMenuRunsSuccessAndConsumesEarlierInAppPurchases() {
        // An earlier in-app purchase that has not been consumed. The client's consumeAsync marks
        // it consumed only when its token matches.
        BillingClient.purchases.add(Purchase("love034", 0L, "old-token"))
        // With `userBuys` set, launchBillingFlow adds a purchase with token
        // "token.member.love022.1", since one purchase is already held.
        assertEquals("success", purchase("member.love022", userBuys = true))
        assertTrue(BillingClient.purchases.first { it.purchaseToken == "old-token" }.consumed)
        assertTrue(BillingClient.purchases.first { it.sku == "member.love022" }.isAcknowledged)
    }

    @Test
    fun monthlyPurchaseInHistorySetsContractDate() {
        // An unrelated subscription is held next to the monthly one.
        BillingClient.purchases.add(Purchase("other.item", System.currentTimeMillis(), "t1", BillingClient.SkuType.SUBS))
        BillingClient.purchases.add(Purchase(Prefix.monthlyContractPurchaseId, System.currentTimeMillis() - 2 * day, "t2", BillingClient.SkuType.SUBS))
        BillingManager().checkSubscription(activity, spm, false) {}
        waitUntil { spm.contractDate != "" }
        // The stored date is noon +09:00 on the contract day, whatever the time of the purchase.
        assertTrue(spm.contractDate, spm.contractDate.matches(Regex("\\d{4}-\\d{2}-\\d{2} 12:00:00\\.000\\+09:00")))
        assertTrue(CommonMethods.isMonthlyContracted(spm))
    }

    @Test
    fun contractLastsThirtyDays() {
        // `kk` is the hour from 1 to 24. The stored form has no milliseconds or offset, and
        // isMonthlyContracted still reads it.
        val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
        spm.contractDate = format.format(Date(System.currentTimeMillis() - 29 * day))
        assertTrue(CommonMethods.isMonthlyContracted(spm))
        spm.contractDate = format.format(Date(System.currentTimeMillis() - 32 * day))
        assertFalse(CommonMethods.isMonthlyContracted(spm))
    }
}
