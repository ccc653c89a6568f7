/*
 * Connects a Play Billing client at construction. When setup succeeds, it asks for the premium
 * product's details and for the user's existing in-app purchases. Purchases found then, or
 * reported later through onPurchasesUpdated, set premium to true when one of them holds the
 * premium product in the PURCHASED state. launchPurchaseFlow uses the first entry of skuDetails as
 * the product to buy and does nothing while there is none.
 */
package app.services

import android.app.Activity
import android.content.Context
import android.util.Log
import analytics.FirebaseAnalyticsProvider
import androidx.lifecycle.MutableLiveData
import app.settings.AppSettings
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The premium in-app product: its details, the purchase flow, and whether the user owns it.
 */
class PremiumBillingService(context: Context) : PurchasesUpdatedListener {
    /**
     * This class only ever sets it to true, never back to false.
     */
    val premium = MutableLiveData(false)
    /**
     * Typed as Any, so launchPurchaseFlow casts the first entry back to ProductDetails.
     */
    val skuDetails = MutableLiveData<List<Any>>()
    val maxRetries = 3
    val analytics = lazy { FirebaseAnalyticsProvider.getInstance() }

    /**
     * Pending purchases for one-time products are enabled before build(). This instance is also
     * the listener that receives purchase updates.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // After any failed setup, premium stays false and neither the product details nor
                // the purchases are queried.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.w("IAPService", "Billing unavailable: ${billingResult.responseCode}")
                    return
                }
                // Both queries run asynchronously and independently of each other. The
                // product-details request starts with attempt 0.
                queryPurchases(0)
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                ) { _, purchases -> handlePurchases(purchases) }
            }

            // The disconnect is only logged; this class does not reconnect the client.
            override fun onBillingServiceDisconnected() {
                Log.w("IAPService", "Billing service disconnected")
            }
        })
    }

    fun queryPurchases(attempt: Int) {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(AppSettings.premiumProductId)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        ) { billingResult, products -> ProductQueryCallback(this, attempt).onProductsResponse(billingResult, ArrayList(products)) }
    }

    fun launchPurchaseFlow(activity: Activity) {
        // An unset value or an empty list gives null here, so the flow is not launched.
        val details = skuDetails.value?.firstOrNull() as ProductDetails?
        if (details == null) {
            Log.w("IAPService", "Premium product details are not available")
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed results are ignored. An OK result with null purchases checks an
        // empty list and changes nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) handlePurchases(purchases.orEmpty())
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        // A purchase that lists the premium id but is still PENDING does not count; one in the
        // PURCHASED state does. postValue is used because it can be called from any thread.
        if (purchases.any { AppSettings.premiumProductId in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
            premium.postValue(true)
        }
    }
}
