/*
 * Acknowledges one purchase through the billing client and, when the response arrives, clears the
 * manager's pendingProductId if this purchase contains that id. The response code is not checked,
 * so the id is cleared whether or not the acknowledge succeeded. Any exception thrown while
 * building the parameters or starting the call is swallowed, and nothing is reported.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public class AcknowledgePurchaseTask implements Runnable {
    public final GooglePlayBillingManager manager;
    public final Purchase purchase;

    public AcknowledgePurchaseTask(GooglePlayBillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }
    @Override
    public void run()
    {
        try
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener responseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    // if we previously were waiting for an acknowledge with this productId,
                    // mark that fact
                    String productId = manager.pendingProductId;
                    // pendingProductId is shared with PurchaseTask, ConsumePurchaseTask and
                    // ProductDetailsFlowListener. It is cleared only while it still names a
                    // product in this purchase, so a pending id that was set later for a different
                    // product is left in place.
                    if (productId != null)
                    {
                        if (PurchaseWrapper.containsProduct(purchase, productId))
                        {
                            manager.pendingProductId = null;
                        }
                    }
                }
            };

            // commence acknowledge
            if (manager.billingClient != null)
            {
                // With a null billingClient no request is sent and the listener never runs, so
                // pendingProductId stays set.
                manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, responseListener);
            }
        }
        catch (Exception e) {
        }
    }
}
