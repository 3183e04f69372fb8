/*
 * Handles the SkuDetails response for one purchase. It attaches the returned details to each
 * cached product whose id matches, then starts the billing flow for the requested product.
 * Failures report through the manager's BillingListener: code 3 when no details arrived for the
 * product, 4 when the billing client is missing, and the mapped response code when the query or
 * the launch fails. Subscriptions end with code 0, and these exits clear manager.pendingProductId.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.List;

// 查询SKU详情后，绑定到商品并发起内购流程的Listener。
public class BCIAPSkuDetailsListener implements SkuDetailsResponseListener {

    public BCIAPSkuDetailsListener(GooglePlayBillingManager manager, BCIAPProduct product) {
        super();

        this.manager = manager;
        this.product = product;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                // 返回的SkuDetails与产品匹配。
                if (details == null) {
                    continue;
                }

                // Every returned sku that matches a cached product updates that product, not only
                // the one being bought, so their prices are refreshed too.
                BCIAPProduct matched = manager.findProduct(details.getSku());
                if (matched != null) {
                    matched.updateProductDetails(new ProductDetailsHolder(details));
                }
            }

            ProductDetailsHolder productDetails = product.getProductDetails();
            // The requested product has details only if the response contained its sku and the
            // loop above attached them.
            if (productDetails == null || productDetails.skuDetails == null) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 3, product);
                }
                return;
            }

            // 验证Google pay服务调用正确性。
            if (manager.billingClient == null) {
                manager.pendingProductId = null;
                if (manager.callback != null)
                    ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 4, product);
                return;
            }

            // Subscriptions are not launched here; they end the flow with code 0.
            if (product.getType() == BCIAPProduct.TYPE_SUBSCRIPTION) {
                manager.pendingProductId = null;
                ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 0, product);
                return;
            }

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(productDetails.skuDetails)
                    .build();

            // The billing flow needs an activity, so the current one is used when the manager has
            // none.
            if (manager.activity == null)
                manager.activity = BCAppActivity.getInstance();
            result = manager.billingClient.launchBillingFlow(manager.activity, params);
            // When the launch succeeds, pendingProductId is kept and no outcome is reported from
            // this listener.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 已正常，则中断。
                return;
            }

            // 发起内购失败，设置终止标记，通告上层。
            manager.pendingProductId = null;
            if (manager.callback != null) {
                ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, manager.mapResponseCode(result.getResponseCode()), product);
            }
        }
        else {
            // 查询失败，通告上层。
            if (manager.callback != null) {
                manager.pendingProductId = null;
            }
            ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, manager.mapResponseCode(result.getResponseCode()), product);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public final GooglePlayBillingManager manager;
    public final BCIAPProduct product;
}
