package com.norvano.family360.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ServerValue
import com.norvano.family360.R
import com.norvano.family360.adaptors.PremiumAdapter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelSubscription
import com.norvano.family360.dataModels.PremiumModel
import com.norvano.family360.databinding.PurchasesBinding
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils
import java.util.concurrent.TimeUnit

/**
 * The premium plans as Play billing lists them, and their purchase. Premium is recorded
 * (subscriptions/<uid>) only for a purchase the billing client reports as purchased, after a
 * purchase flow or a restore.
 */
class PremiumPurchases : AppCompatActivity() {

    companion object {
        /** Subscription ids in plan order; the adapter highlights the fourth (yearly) at first. */
        val SKUS = listOf("premium_monthly", "premium_quarterly", "premium_half_yearly", "premium_yearly")
        private val MONTHS = listOf(1L, 3L, 6L, 12L)
    }

    lateinit var binding: PurchasesBinding
    private lateinit var billingClient: BillingClient
    private var selected: SkuDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.purchases_screen)
        binding.back.setOnClickListener { finish() }
        val daysLeft = TimeUnit.MILLISECONDS.toDays(Utils.getLongValue("freeTrialCountdownStartTime") - System.currentTimeMillis())
        if (Utils.showingFreeTrialScreen() && daysLeft >= 0) binding.daysLeft.text = getString(R.string.trial_days_left, daysLeft)
        else binding.daysLeft.visibility = View.GONE
        binding.rvSelectPlan.layoutManager = LinearLayoutManager(this)

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases?.forEach { record(it) }
            }.build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) showPlans() else unavailable()
            }

            override fun onBillingServiceDisconnected() {}
        })

        binding.action.setOnClickListener {
            val sku = selected ?: return@setOnClickListener unavailable()
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(sku).build())
        }
        binding.restoreSubscription.setOnClickListener {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
                val bought = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                bought.forEach { record(it) }
                runOnUiThread {
                    Toast.makeText(this, if (bought.isEmpty()) R.string.no_purchase_found else R.string.purchase_restored,
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.cancelSubscription.setOnClickListener {
            UserValidation.openLink(this, "https://play.google.com/store/account/subscriptions")
        }
        binding.contactSupport.setOnClickListener { Utils.sendSupportEmail(this, "Premium purchase") }
    }

    private fun unavailable() = runOnUiThread {
        Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show()
    }

    private fun showPlans() {
        val params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { _, details ->
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
                val owned = purchases.flatMap { it.skus }
                val models = ArrayList((details ?: emptyList()).map {
                    PremiumModel(it.price, it.originalPrice, it.title, it.sku in owned, it, SKUS.indexOf(it.sku))
                }.sortedBy { it.sortId })
                runOnUiThread {
                    val adapter = PremiumAdapter(this, models)
                    selected = models.getOrNull(adapter.myPos)?.skuDetails
                    adapter.setOnPremiumOptionSelected(object : PremiumAdapter.PremiumOptionSelected {
                        override fun premiumOption(itemId: Int, skuDetails: SkuDetails) {
                            selected = skuDetails
                        }
                    })
                    binding.rvSelectPlan.adapter = adapter
                }
            }
        }
    }

    private fun record(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        val user = FirebaseAuth.getInstance().currentUser ?: return
        if (!purchase.isAcknowledged) billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        val sku = purchase.skus.firstOrNull()
        // Billing lists only active subscriptions, so the plan's period runs from now.
        val months = MONTHS.getOrElse(SKUS.indexOf(sku)) { 1L }
        val expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30 * months)
        val subscription = ModelSubscription(user.email, user.displayName,
            hashMapOf<String, Any>("updateTimeStamp" to ServerValue.TIMESTAMP),
            hashMapOf<String, Any>("updateTimeStamp" to expiry), user.uid, sku,
            purchase.originalJson, sku, purchase.purchaseToken)
        subscription.orderId = purchase.orderId
        References.getUrl(References.getSubscription(user.uid)).setValue(subscription)
    }

    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }
}
