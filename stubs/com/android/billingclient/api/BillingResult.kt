// Stand-in for Google Play Billing Library's BillingResult (not served here): the response code of a call.
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
