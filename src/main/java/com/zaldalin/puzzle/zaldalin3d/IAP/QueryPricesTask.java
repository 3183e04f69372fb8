/*
 * Runnable that starts a price query. An empty list is reported as failure, as the query methods
 * do. Otherwise isInAppFeatureSupported chooses between queryProductPrices and querySkuPrices. An
 * exception thrown before the async call, such as from a null product list, is caught and also
 * reported as failure.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.List;

public class QueryPricesTask implements Runnable
{
    public final GooglePlayBillingManager manager;
    public final List<BCIAPProduct> products;

    public QueryPricesTask(GooglePlayBillingManager manager, List<BCIAPProduct> products)
    {
        this.manager = manager;
        this.products = products;
    }

    @Override
    public void run()
    {
        try
        {
            // nothing to query is a failure, as in the price queries themselves
            if (products.isEmpty())
            {
                if (manager.callback != null)
                {
                    ((BCIAPManager.BillingListener) manager.callback).manager.onCallbackRequestPricesFailed();
                }
                return;
            }
            // can we load prices with whatever the following methods support?
            if (manager.isInAppFeatureSupported())
            {
                manager.queryProductPrices(products);
            }
            else
            {
                manager.querySkuPrices(products);
            }
        }
        catch (Exception e)
        {
            // error
            if (manager.callback != null)
            {
                ((BCIAPManager.BillingListener) manager.callback).manager.onCallbackRequestPricesFailed();
            }
        }
    }
}
