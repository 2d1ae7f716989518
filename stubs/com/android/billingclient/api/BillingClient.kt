// Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing), which is
// not served here. Only the members BillingManager calls. It answers unpaid: the store holds no purchases
// and a purchase flow ends without buying (USER_CANCELED). Listeners are called on the main thread, as
// Play's are. Only test code may fill `purchases` or set `userBuys` to make the store answer paid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** Test hook: the purchases the store holds for this user; empty unless a test fills it or sets userBuys. */
        var purchases: MutableList<Purchase> = mutableListOf()
        /** Test hook: true makes a purchase flow buy its product; false (the stand-in's answer) ends it unbought. */
        var userBuys = false

        fun newBuilder(context: Context) = Builder(context)
    }

    private val main = Handler(Looper.getMainLooper())
    private fun result(code: Int) = BillingResult(code)

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    fun endConnection() {}

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        val history = purchases.filter { it.skuType == skuType }
        main.post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history.toMutableList()) }
    }

    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases.filter { it.skuType == skuType && !it.consumed })

    // The store offers every product the app asks about, of the asked type.
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.map { SkuDetails(it, params.type) }.toMutableList()
        main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        val owned = purchases.any { it.sku == sku && !it.consumed }
        val bought = if (!owned && userBuys) Purchase(sku, System.currentTimeMillis(), "token.$sku.${purchases.size}", params.skuDetails.type) else null
        bought?.let { purchases.add(it) }
        val code = if (owned) BillingResponseCode.ITEM_ALREADY_OWNED else if (bought != null) BillingResponseCode.OK else BillingResponseCode.USER_CANCELED
        main.post { listener.onPurchasesUpdated(result(code), bought?.let { mutableListOf(it) }) }
        return result(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val purchase = purchases.find { it.purchaseToken == params.purchaseToken && !it.consumed }
        purchase?.consumed = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(result(code), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = purchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        main.post { listener.onAcknowledgePurchaseResponse(result(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }
}
