/*
 * Wraps the Play Billing client for a paid member mode. initialize builds a client whose purchase
 * listener turns each result into the success or failure callback. startPurchase connects, queries
 * the SKU, consumes in-app purchases and then launches the billing flow. checkSubscription
 * connects a separate client, scans subscription history for the monthly contract SKU and stores
 * the day of the latest purchase in SharedPreferencesManager. querySkuList and startPurchase share
 * queryStatus and mySkuDetailsList, and startPurchase needs initialize to have run first because
 * it reads the lateinit client and callbacks.
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.kinoshitareon.fortune.Prefix
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.showAlertDialog

/**
 * Tracks the last SKU query: startPurchase sets Processing, querySkuList sets Success or Failure,
 * and Never is only the starting value.
 */
enum class QueryStatus { Never, Processing, Success, Failure }

class BillingManager: AcknowledgePurchaseResponseListener {
    private var queryStatus: QueryStatus =
        QueryStatus.Never
    lateinit var context: Context
    lateinit var billingClient: BillingClient
    /**
     * Set only by initialize, so reading this or billingFailureProcess before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingSuccessProcess: () -> Unit
    lateinit var billingFailureProcess: () -> Unit
    /**
     * Replaced as a whole by each successful query, not merged, so getSkuDetails only sees the
     * SKUs from the most recent query.
     */
    private var mySkuDetailsList: List<SkuDetails> = mutableListOf()

    //初期化処理
    fun initialize(context: Context, billingSuccessProcess: () -> Unit, billingFailureProcess: () -> Unit) {
        this.context = context
        this.billingSuccessProcess = billingSuccessProcess
        this.billingFailureProcess = billingFailureProcess
        billingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(object :
                PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult?,
                    purchases: MutableList<Purchase>?
                ) {
                    // ITEM_ALREADY_OWNED still counts as success: the user is told the
                    // subscription is already bought, and the success callback runs once OK is
                    // pressed. A null billingResult throws at the !!.
                    if (billingResult!!.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        showAlertDialog(
                            context,
                            "すでに定期購読を購入済みです。",
                            "会員モードが有効になります。",
                            "OK",
                            {
                                billingSuccessProcess.invoke()
                            }
                        )
                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                        // The batch counts as a success if at least one purchase is PURCHASED, so
                        // a batch of only pending purchases ends in the failure callback. Each
                        // purchase still passes through handlePurchase first, which acknowledges
                        // the purchased ones.
                        var isPurchased = false
                        for (purchase in purchases) {
                            handlePurchase(purchase)
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                isPurchased = true
                            }
                        }
                        if (isPurchased) {
                            billingSuccessProcess.invoke()
                        } else {
                            billingFailureProcess.invoke()
                        }
                    } else {
                        // Any other response code, including the user cancelling, ends in the
                        // failure callback, and so does OK with a null list.
                        billingFailureProcess.invoke()
                    }
                }
            }).build()
    }

    // 契約年月日付きの購読情報を取得
    fun checkSubscription(
        context: Context,
        spm: SharedPreferencesManager,
        isSkipCheckProcess: Boolean,
        endProcess: () -> Unit) {
        // When the check is skipped, endProcess runs at once and no connection is made.
        if (isSkipCheckProcess) { endProcess.invoke(); return} //チェックしない場合は終了
        val billingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(object :
                PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult?,
                    purchases: MutableList<Purchase>?
                ) {
                }
            }).build()
        // Replaces any client that initialize built, so later startPurchase and endConnection
        // calls use this one, whose purchase listener does nothing.
        this.billingClient = billingClient
        billingClient.startConnection(object : BillingClientStateListener{
            //正常に接続できた場合
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    this@BillingManager.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) {
                        billingResult, purchasesList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                            && purchasesList != null) {
                            // Starts at the epoch so that any matching purchase is later than it.
                            // The loop keeps the latest purchase time of the monthly contract SKU.
                            var subscriptionDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                                .parse("1970-01-01 00:00:00")
                            for(purchase in purchasesList) {
                                if(purchase.sku == Prefix.monthlyContractPurchaseId) {
                                    // 返されるpurchaseTimeは1970/1/1からのミリ秒なのでjst補正して時間として採用
                                    val baseDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                                        .parse("1970-01-01 00:00:00")
                                    val baseDateCalendar: Calendar = Calendar.getInstance(
                                        TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                                    baseDateCalendar.time = baseDate
                                    // purchaseTime is in milliseconds, and integer division keeps
                                    // whole hours only. For example, 5,400,000 ms becomes 1 hour,
                                    // so minutes and seconds are dropped before the hours are
                                    // added.
                                    baseDateCalendar.add(
                                        Calendar.HOUR,
                                        (purchase.purchaseTime / 1000 / 60 / 60).toInt())
                                    if(subscriptionDate.before(baseDateCalendar.time)) {
                                        subscriptionDate = baseDateCalendar.time
                                    }
                                }
                            }
                            val subscriptionDateCalendar: Calendar = Calendar.getInstance(
                                TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                            subscriptionDateCalendar.time = subscriptionDate
                            // The year test filters out the epoch starting value: with no matching
                            // purchase the date stays in 1970 and contractDate is left untouched.
                            // Calendar.MONTH is zero-based, hence the +1, so month index 2 with
                            // day 5 writes "YYYY-03-05 12:00:00.000+09:00", with the time always
                            // fixed at noon.
                            if(subscriptionDateCalendar.get(Calendar.YEAR) > 2010) {
                                spm.contractDate = (
                                    "" +
                                    String.format("%04d", subscriptionDateCalendar.get(Calendar.YEAR)) +
                                    "-" +
                                    String.format("%02d", subscriptionDateCalendar.get(Calendar.MONTH) + 1) +
                                    "-" +
                                    String.format("%02d", subscriptionDateCalendar.get(Calendar.DATE)) +
                                    " 12:00:00.000+09:00")
                            }
                        }
                    }
                }
                // endProcess is invoked right after the history query is issued rather than inside
                // its callback, and it is also invoked when setup does not return OK.
                endProcess.invoke()
            }

            //切断された場合
            override fun onBillingServiceDisconnected() {
                // A disconnect also ends the check, so endProcess can be reached from either
                // listener method.
                endProcess.invoke()
            }
        })
    }

    //購入処理
    fun startPurchase(activity: Activity, sku: String, isSubscriptionItem: Boolean) {
        // Reconnects for each purchase. Every failed step (setup, SKU query, missing details) ends
        // in billingFailureProcess, while a disconnect calls nothing.
        billingClient.startConnection(object : BillingClientStateListener{
            //正常に接続できた場合
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Resetting to Processing means a consume failure inside querySkuList, which
                    // leaves the status unchanged, is treated as a failure by the check below.
                    queryStatus = QueryStatus.Processing
                    querySkuList(sku, isSubscriptionItem) {
                        if(queryStatus == QueryStatus.Success) {
                            val skuDetails = getSkuDetails(sku)
                            if(skuDetails != null) {
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build()
                                // The outcome arrives later through the onPurchasesUpdated
                                // listener built in initialize.
                                billingClient.launchBillingFlow(activity, flowParams)
                            } else {
                                billingFailureProcess.invoke()
                            }
                        } else {
                            billingFailureProcess.invoke()
                        }
                    }
                } else {
                    billingFailureProcess.invoke()
                }
            }

            //切断された場合
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    // SKU情報を取得
    fun querySkuList(sku: String, isSubscriptionItem: Boolean, endProcess: () -> Unit) {
        val skuList: MutableList<String> = mutableListOf()
        skuList.add(sku)
        val params = SkuDetailsParams.newBuilder()
        // Queries a single SKU; the type must match the product, SUBS for subscriptions and INAPP
        // otherwise.
        params.setSkusList(skuList).setType(if (isSubscriptionItem) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) {
                billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Before the details are accepted, all owned in-app purchases are consumed.
                    // The details are stored and the status set to Success only if every consume
                    // succeeds; on a consume failure endProcess runs with queryStatus unchanged. A
                    // null details list throws at the !!.
                    consumeAsync ( {
                        mySkuDetailsList = skuDetailsList!!
                        queryStatus = QueryStatus.Success
                        endProcess.invoke()
                    }, {
                        endProcess.invoke()
                    })
                }
                else -> {
                    // Any non-OK response marks Failure, so startPurchase reports a failure
                    // without launching a flow.
                    queryStatus = QueryStatus.Failure
                    endProcess.invoke()
                }
            }
        }
    }

    // SKU詳細情報の取得
    private fun getSkuDetails(sku: String): SkuDetails? {
        var skuDetails: SkuDetails? = null
        // Scans the whole list and keeps the last match; returns null when the SKU was not in the
        // last query result.
        for (sd in mySkuDetailsList) {
            if (sd.sku == sku) {
                skuDetails = sd
            }
        }
        return skuDetails
    }

    // 接続終了
    fun endConnection() {
        billingClient.endConnection()
    }

    // 購入時処理
    fun handlePurchase(purchase: Purchase) : String {
        // Returns a label for the state, or "error" when none of the three listed states matched;
        // onPurchasesUpdated ignores the returned value.
        var stateStr = "error"
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                stateStr = "purchased"
                // Only purchased, not yet acknowledged purchases are acknowledged; pending ones
                // wait for a later update. The result goes to onAcknowledgePurchaseResponse on
                // this object.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                }
            }
            Purchase.PurchaseState.PENDING -> {
                stateStr = "pending"
            }
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                stateStr = "unspecified state"
            }
        }
        return stateStr
    }

    // アプリ内商品の購入をすべて消化
    fun consumeAsync(successProcess: () -> Unit,  failureProcess: () -> Unit) {
        // Consumes every in-app purchase the client currently reports, counting responses in
        // endCount and failures in errorCount from the listener below.
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // If purchasesList is null, listCount is null, and the !! further down throws.
        var listCount = purchases.purchasesList?.size
        var endCount = 0
        var errorCount = 0
        /** リスナーの設定 */
        val consumeResponseListener = object : ConsumeResponseListener {
            // 商品消費後の処理
            override fun onConsumeResponse(result: BillingResult, s: String?) {
                // 商品の処理結果判定
                when(result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                    }
                    // それ以外
                    else -> {
                        errorCount += 1
                    }
                }
                endCount += 1
            }
        }
        purchases.purchasesList!!.forEach { product ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(product.purchaseToken)
                .build()
            billingClient.consumeAsync(consumeParams, consumeResponseListener)
        }
        // The condition stays true until every issued consume has answered; with no purchases,
        // listCount is 0 and endCount already equals it. A single failed consume fails the whole
        // call: three purchases with one error give endCount 3 and errorCount 1, so failureProcess
        // runs.
        CommonMethods.wait ({ endCount != listCount }) {
            if(errorCount == 0){
                successProcess.invoke()
            } else {
                failureProcess.invoke()
            }
        }
    }

    // 確認応答の結果は処理しない
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) { }
}
