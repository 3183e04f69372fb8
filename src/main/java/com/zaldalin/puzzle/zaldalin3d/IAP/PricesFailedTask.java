/*
 * Runnable that reports a failed price request to the BCIAPManager behind the billing manager's
 * callback; it does nothing when there is no callback.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.List;

public class PricesFailedTask implements Runnable
{
    public final GooglePlayBillingManager manager;
    public final List<BCIAPProduct> requestedProducts;

    public PricesFailedTask(GooglePlayBillingManager manager, List<BCIAPProduct> requestedProducts)
    {
        this.manager = manager;
        this.requestedProducts = requestedProducts;
    }

    @Override
    public void run()
    {
        if (manager.callback != null)
        {
            ((BCIAPManager.BillingListener) manager.callback).manager.onCallbackRequestPricesFailed();
        }
    }
}
