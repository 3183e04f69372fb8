package com.zaldalin.puzzle.zaldalin3d.IAP;

/**
 * Runnable that reports result code 0 with no purchases for the stored product through the
 * callback listener; it does nothing when the callback is null.
 */
public class ProductCallbackTask implements Runnable
{
    public final GooglePlayBillingManager manager;
    public final BCIAPProduct product;

    public ProductCallbackTask(GooglePlayBillingManager manager, BCIAPProduct product)
    {
        this.manager = manager;
        this.product = product;
    }

    @Override
    public void run()
    {
        if (manager.callback != null)
        {
            ((BCIAPManager.BillingListener) manager.callback).onPurchaseResult(null, 0, product);
        }
    }
}
