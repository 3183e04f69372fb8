/*
 * Runnable that calls restorePurchases, which connects first if needed and re-reports owned
 * purchases.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

public class RestorePurchasesTask implements Runnable
{
    public final GooglePlayBillingManager manager;

    public RestorePurchasesTask(GooglePlayBillingManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        manager.restorePurchases();
    }
}
