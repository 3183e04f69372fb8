/*
 * Starts a purchase of one product. It records the product's id as pendingProductId, then either
 * launches the billing flow from cached details or first queries Google Play and leaves the launch
 * to the response listener. The query uses the ProductDetails API when isInAppFeatureSupported
 * passes, and the SkuDetails API with BCIAPSkuDetailsListener otherwise. Subscriptions are
 * reported with code 0 and never purchased here. A flow that fails to open clears pendingProductId
 * and reports the mapped code; a flow that opens leaves it set for the acknowledge or consume
 * tasks to clear.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTask implements Runnable
{
    public final GooglePlayBillingManager manager;
    public final BCIAPProduct product;

    public PurchaseTask(GooglePlayBillingManager manager, BCIAPProduct product)
    {
        this.manager = manager;
        this.product = product;
    }

    @Override
    public void run()
    {
        // await pending purchase by this product-id
        manager.pendingProductId = product.getProductID();

        // subscriptions need subscription support
        if (product.getType() == BCIAPProduct.TYPE_SUBSCRIPTION && !manager.isSubscriptionSupported())
        {
            // report without purchasing
            manager.pendingProductId = null;
            ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 0, product);
            return;
        }


        ProductDetailsHolder wrappedProductDetails = product.getProductDetails();
        // Details count as missing when there is no holder or when it carries neither
        // ProductDetails nor SkuDetails.
        if (wrappedProductDetails == null
                || (wrappedProductDetails.productDetails == null && wrappedProductDetails.skuDetails == null))
        {
            // query Google Play first, then purchase
            if (manager.isInAppFeatureSupported())
            {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(product.getProductID())
                                .setProductType(product.getSkuType())
                                .build()
                );

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                // ProductDetailsFlowListener stores the details and launches the flow when the
                // response arrives.
                manager.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsFlowListener(manager, product));
            }
            else
            {
                // fetch SkuDetails from Google first, then purchase
                List<String> skuIdList = new ArrayList<>();
                skuIdList.add(product.getProductID());
                // The query type comes from the product, so it is not fixed to INAPP as it is in
                // querySkuPrices.
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuIdList).setType(product.getSkuType()).build();

                // query details from Google
                manager.billingClient.querySkuDetailsAsync(skuDetailsParams, new BCIAPSkuDetailsListener(manager, product));
            }
            // The flow is launched only from the response listener on this path.
            return;
        }

        // subscriptions are not purchased through this flow
        if (product.getType() == BCIAPProduct.TYPE_SUBSCRIPTION)
        {
            // report without purchasing
            manager.pendingProductId = null;
            ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 0, product);
            return;
        }

        // construct
        BillingFlowParams billingFlowParams = null;
        // ProductDetails is preferred when the holder carries both kinds of details.
        if (wrappedProductDetails.productDetails != null) {
            // construct for one-time purchase
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(wrappedProductDetails.productDetails)
                            .build()
            );

            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
        } else {
            // legacy
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(wrappedProductDetails.skuDetails)
                    .build();
        }

        // commence with flow
        if (manager.activity == null)
        {
            // The app's main activity stands in when none was set.
            manager.activity = BCAppActivity.getInstance();
        }
        BillingResult billingResult = manager.billingClient.launchBillingFlow(manager.activity, billingFlowParams);
        // A code other than OK only means the flow failed to open. A purchase outcome arrives through
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            manager.pendingProductId = null;
            if (manager.callback != null)
            {
                // Example: BILLING_UNAVAILABLE is reported as 2.
                int responseCode = manager.mapResponseCode(billingResult.getResponseCode());
                ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, responseCode, product);
            }
        }
    }
}
