/*
 * Handles a product query result for the premium billing service: an OK response with a non-empty
 * list is posted to skuDetails, otherwise the query is retried with the attempt number plus one
 * until maxRetries is reached, after which an analytics error event is logged.
 */
package app.services

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

class ProductQueryCallback(private val service: PremiumBillingService, private val attempt: Int) {

    fun onProductsResponse(billingResult: BillingResult, productList: ArrayList<out Any>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !productList.isNullOrEmpty()) {
            service.skuDetails.postValue(productList)
        } else {
            if (attempt < service.maxRetries) {
                Log.w("IAPService", "Attempt to get available products failed. Retrying...")
                service.queryPurchases(attempt + 1)
            } else {
                Log.w("IAPService", "Failed to get available products after multiple attempts.")
                service.analytics.value.logEvent(
                    "iap_product_retrieve_error",
                    null
                )
            }
        }
    }
}
