/*
 * Consumes one purchase with consumeAsync, which under Play Billing lets the same product be
 * bought again. When the response arrives, it clears the manager's pendingProductId if this
 * purchase contains that id. The result code and the token passed back are ignored; only the
 * purchase captured by the constructor is matched. Exceptions are swallowed.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

public class ConsumePurchaseTask implements Runnable
{
    public final GooglePlayBillingManager manager;
    public final Purchase purchase;

    public ConsumePurchaseTask(GooglePlayBillingManager manager, Purchase purchase)
    {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void run()
    {
        try
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener responseListener = new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken)
                {
                    // if we previously were waiting for a consume with this product id, mark that fact
                    String productId = manager.pendingProductId;
                    // Clearing only on a matching id leaves a pending id for another product
                    // untouched.
                    if (productId != null && PurchaseWrapper.containsProduct(purchase, productId))
                    {
                        manager.pendingProductId = null;
                    }
                }
            };

            // commence consume
            if (manager.billingClient != null)
            {
                // Skipped when billingClient is null, and pendingProductId then stays set.
                manager.billingClient.consumeAsync(consumeParams, responseListener);
            }
        }
        catch (Exception e) {
        }
    }
}
