// Stand-in for Google Play Billing Library's Purchase (not served here): one purchase the store holds,
// with only the members BillingManager reads. skuType and consumed are the stand-in store's own records.
package com.android.billingclient.api

class Purchase(val sku: String, val purchaseTime: Long, val purchaseToken: String, val skuType: String = BillingClient.SkuType.INAPP) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
    var consumed = false

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}
