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

    public BCIAPSkuDetailsListener(BCBillingClient client, BCIAPProduct product) {
        super();

        this.billingClient = client;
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

                BCIAPProduct matched = billingClient.findProduct(details.getSku());
                if (matched != null) {
                    matched.updateProductDetails(new BCIAPProductDetails(details));
                }
            }

            BCIAPProductDetails productDetails = product.getProductDetails();
            if (productDetails == null || productDetails.skuDetails == null) {
                billingClient.resumeSkip = null;
                if (billingClient.listener != null) {
                    billingClient.listener.onPurchaseResult(null, 3, product);
                }
                return;
            }

            // 验证Google pay服务调用正确性。
            if (billingClient.playBillingClient == null) {
                billingClient.resumeSkip = null;
                if (billingClient.listener != null)
                    billingClient.listener.onPurchaseResult(null, 4, product);
                return;
            }

            if (product.getType() == BCIAPProduct.TYPE_SUBSCRIPTION) {
                billingClient.resumeSkip = null;
                billingClient.listener.onPurchaseResult(null, 0, product);
                return;
            }

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(productDetails.skuDetails)
                    .build();

            if (billingClient.activity == null)
                billingClient.activity = BCAppActivity.getInstance();
            result = billingClient.playBillingClient.launchBillingFlow(billingClient.activity, params);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 已正常，则中断。
                return;
            }

            // 发起内购失败，设置终止标记，通告上层。
            billingClient.resumeSkip = null;
            if (billingClient.listener != null) {
                billingClient.listener.onPurchaseResult(null, billingClient.toErrorCode(result.getResponseCode()), product);
            }
        }
        else {
            // 查询失败，通告上层。
            if (billingClient.listener != null) {
                billingClient.resumeSkip = null;
            }
            billingClient.listener.onPurchaseResult(null, billingClient.toErrorCode(result.getResponseCode()), product);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public final BCBillingClient billingClient;
    public final BCIAPProduct product;
}
