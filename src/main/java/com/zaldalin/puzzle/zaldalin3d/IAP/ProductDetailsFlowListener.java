/*
 * Handles the ProductDetails query that PurchaseTask starts when a product has no cached details.
 * It saves the returned details onto cached products, then launches the purchase flow for the
 * requested product or reports why it cannot. The error exits report through onPurchaseResult with
 * the product and clear pendingProductId, except that the first one clears it only when a callback
 * exists. A flow that opens leaves pendingProductId set until a matching acknowledge or consume
 * clears it.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsFlowListener implements ProductDetailsResponseListener
{
    public final GooglePlayBillingManager manager;
    public final BCIAPProduct product;

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> queriedProducts)
    {
        // A Billing Library code other than OK means the query failed. The error is reported and no
        // flow is launched.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || queriedProducts == null)
        {
            // error or no products
            if (manager.callback != null)
            {
                manager.pendingProductId = null;
            }
            // The Play code is translated first; for example, SERVICE_DISCONNECTED is reported as
            // 4.
            int responseCode = manager.mapResponseCode(billingResult.getResponseCode());
            ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, responseCode, product);
            return;
        }

        // save
        for (ProductDetails pDetails : queriedProducts)
        {
            // Details are stored on the cached object found by id, and entries Play returns for
            // uncached ids are skipped.
            BCIAPProduct iapProduct = manager.findProduct(pDetails != null ? pDetails.getProductId() : null);
            if (iapProduct != null)
            {
                ProductDetailsHolder wrappedProductDetails = new ProductDetailsHolder(pDetails);
                iapProduct.updateProductDetails(wrappedProductDetails);
            }
        }

        // is product valid?
        ProductDetailsHolder wrappedProductDetails = product.getProductDetails();
        if (wrappedProductDetails != null && wrappedProductDetails.productDetails != null)
        {
            // make sure billing client still exists
            if (manager.billingClient == null)
            {
                manager.pendingProductId = null;
                // Code 4 is the number mapResponseCode gives SERVICE_DISCONNECTED.
                if (manager.callback != null)
                {
                    ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 4, product);
                }
                return;
            }

            // subscriptions are not purchased through this flow
            if (product.getType() == BCIAPProduct.TYPE_SUBSCRIPTION)
            {
                // A subscription is reported with code 0 and no flow is launched.
                manager.pendingProductId = null;
                ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 0, product);
                return;
            }

            // construct request
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(wrappedProductDetails.productDetails)
                    .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            if (manager.activity == null)
            {
                // Without an activity the flow cannot be shown, so the app's main activity is
                // used.
                manager.activity = BCAppActivity.getInstance();
            }
            billingResult = manager.billingClient.launchBillingFlow(manager.activity, billingFlowParams);
            // OK only means the flow opened. The purchase outcome arrives later in
            // onPurchasesUpdated.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
                manager.pendingProductId = null;
                if (manager.callback != null)
                {
                    // Example: a launch that returns ITEM_ALREADY_OWNED is reported as 9.
                    int responseCode = manager.mapResponseCode(billingResult.getResponseCode());
                    ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, responseCode, product);
                }
            }
        }
        else
        {
            // error
            manager.pendingProductId = null;
            // Reached when Play returned no details for this product; code 3 is the number
            // mapResponseCode gives ITEM_UNAVAILABLE.
            if (manager.callback != null)
            {
                ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 3, product);
            }
        }
    }

    public ProductDetailsFlowListener(GooglePlayBillingManager manager, BCIAPProduct product)
    {
        this.manager = manager;
        this.product = product;
    }
}
