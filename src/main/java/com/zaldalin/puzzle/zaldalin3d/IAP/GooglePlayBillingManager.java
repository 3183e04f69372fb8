/*
 * Wraps a Play billing client. It connects on demand, fetches prices for BCIAPProduct lists and
 * turns purchase updates into calls on the BCIAPManager reached through the callback.
 * connectAndRun marks a connection in progress; later calls queue their runnables in pendingTasks,
 * which run on the success or failure side when setup finishes. Products are cached by id in
 * productsById under lock, so price responses and purchase flows can find the same BCIAPProduct
 * objects again. onPurchasesUpdated checks each purchased item's signature against publicKey and
 * reports verified, pending and failed purchases separately. The task classes in this package
 * drive it and share pendingProductId with it.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayBillingManager implements PurchasesUpdatedListener
{
    /**
     * Activity used to launch billing flows; PurchaseTask and ProductDetailsFlowListener replace a
     * null value with BCAppActivity.getInstance() before launching.
     */
    public Activity activity = null;

    /**
     * Passed to SignatureVerifier. While it is null, every purchased item is treated as failed.
     */
    public String publicKey = null;
    /**
     * Cast to BCIAPManager.BillingListener at each use. When it is null, price and purchase
     * results are dropped.
     */
    public BillingCallback callback = null;
    /**
     * Built in the constructor and rebuilt by connectAndRun if it is null.
     */
    public BillingClient billingClient = null;

    /**
     * True from the start of a connectAndRun until setup finishes or the service disconnects.
     * While it is true, further connectAndRun calls only queue their runnables.
     */
    public boolean connecting = false;
    /**
     * Set by the setup result and cleared on disconnect. runWhenReady also asks
     * billingClient.isReady() before trusting it.
     */
    public boolean ready = false;

    /**
     * Success and failure runnables queued while a connection is in progress. The list is swapped
     * for a fresh one before the queued entries run, so entries added during that run go into the
     * new list and not into the one being iterated.
     */
    public List<RunnablePair> pendingTasks = new ArrayList<>();
    /**
     * Shared product cache keyed by product id. cacheProduct fills it and findProduct reads it,
     * both under lock. The first object cached for an id is kept.
     */
    public Map<String, BCIAPProduct> productsById = new HashMap<>();
    /**
     * Guards only productsById; the other fields are read and written without it.
     */
    public final Object lock = new Object();
    /**
     * Set by PurchaseTask when a purchase starts, and cleared by the acknowledge and consume tasks
     * on a matching purchase or by the purchase paths on errors.
     */
    public String pendingProductId = null;

    /**
     * Legacy price query through SkuDetails. Usable products are collected and cached, one
     * querySkuDetailsAsync call is made, and the response updates the cached products before the
     * matched ones are reported. An empty request, a non-OK or empty response, or an exception all
     * end in onCallbackRequestPricesFailed.
     */
    public void querySkuPrices(List<BCIAPProduct> products) {
        // make id list, making sure all products are stored in memory map
        ArrayList<String> skuIdList = new ArrayList<String>();

        for (BCIAPProduct p : products)
        {
            // Skips null products and null ids, and skips subscriptions unless the client supports
            // them. Example: A in-app, B subscription with subscriptions unsupported, and a null
            // entry gives a query for A only.
            if (p != null &&
                    p.getProductID() != null &&
                    (p.getType() != BCIAPProduct.TYPE_SUBSCRIPTION || isSubscriptionSupported()))
            {
                skuIdList.add(p.getProductID());

                // make memory-map
                cacheProduct(p);
            }
        }

        // nothing to query?
        if (skuIdList.size() == 0)
        {
            if (callback != null)
            {
                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
            }
            return;
        }

        // query details from Google and cache
        try
        {
            // The type is always INAPP here, even for subscription products that passed the
            // filter.
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuIdList).setType(BillingClient.SkuType.INAPP).build();
            // A null billingClient throws here, and the outer catch reports failure.
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list)
                {
                    // A non-OK code, a null list or an empty list is reported as failure.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0)
                    {
                        try
                        {
                            // loop through retrieved products, update prices, and finally return.
                            List<BCIAPProduct> results = new ArrayList<>();

                            for (SkuDetails sDetails : list)
                            {
                                // query our product cache for this ID
                                BCIAPProduct iapProduct = null;
                                if (sDetails != null)
                                {
                                    // The lookup goes through the cache, so the object updated may
                                    // be the first one cached under this id rather than the
                                    // caller's object.
                                    iapProduct = findProduct(sDetails.getSku());
                                    if (iapProduct != null)
                                    {
                                        ProductDetailsHolder wrappedProductDetails = new ProductDetailsHolder(sDetails);
                                        iapProduct.updateProductDetails(wrappedProductDetails);
                                    }
                                }
                                // Ids that Play returns but that are not cached are dropped. A
                                // non-empty response with no cached matches is reported as
                                // completed with an empty list.
                                if (iapProduct != null)
                                {
                                    results.add(iapProduct);
                                }
                            }

                            // return
                            if (callback != null)
                            {
                                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesCompleted(results);
                            }
                        }
                        catch (Exception e) {
                            // error
                            if (callback != null)
                            {
                                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
                            }
                        }
                    }
                    else if (callback != null)
                    {
                        // error
                        ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
                    }
                }
            } );
        }
        catch (Exception e) {
            // error
            if (callback != null)
            {
                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
            }
        }
    }

    /**
     * Price query through the ProductDetails API. It follows the same steps and failure rules as
     * querySkuPrices, except that each product is sent with its own type from getSkuType instead
     * of a fixed INAPP.
     */
    public void queryProductPrices(List<BCIAPProduct> products) {
        // make id list, making sure all products are stored in memory map
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (BCIAPProduct p : products)
        {
            if (p != null &&
                    p.getProductID() != null &&
                    (p.getType() != BCIAPProduct.TYPE_SUBSCRIPTION || isSubscriptionSupported()))
            {
                // Each entry carries the product's own type, so subscriptions that pass the filter
                // are queried as subscriptions.
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(p.getProductID())
                                .setProductType(p.getSkuType())
                                .build()
                );
                // make memory-map
                cacheProduct(p);
            }
        }

        // nothing to query?
        if (productList.size() == 0)
        {
            if (callback != null)
            {
                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
            }
            return;
        }

        // query details from Google and cache
        try
        {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            // A null billingClient throws here, and the outer catch reports failure.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list)
                {
                    // The same success test as the SkuDetails path: OK and at least one entry.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0)
                    {
                        try
                        {
                            // loop through retrieved products, update prices, and finally return.
                            List<BCIAPProduct> results = new ArrayList<>();

                            for (ProductDetails pDetails : list)
                            {
                                // query our product cache for this ID
                                BCIAPProduct iapProduct = null;
                                if (pDetails != null)
                                {
                                    // Matched by product id against the cache; unmatched entries
                                    // are left out of results.
                                    iapProduct = findProduct(pDetails.getProductId());
                                    if (iapProduct != null)
                                    {
                                        ProductDetailsHolder wrappedProductDetails = new ProductDetailsHolder(pDetails);
                                        iapProduct.updateProductDetails(wrappedProductDetails);
                                    }
                                }
                                if (iapProduct != null)
                                {
                                    results.add(iapProduct);
                                }
                            }

                            // return
                            if (callback != null)
                            {
                                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesCompleted(results);
                            }
                        }
                        catch (Exception e) {
                            // error
                            if (callback != null)
                            {
                                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
                            }
                        }
                    }
                    else if (callback != null)
                    {
                        // error
                        ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
                    }
                }
            } );
        }
        catch (Exception e) {
            // error
            if (callback != null)
            {
                ((BCIAPManager.BillingListener) callback).manager.onCallbackRequestPricesFailed();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases)
    {
        // successful?
        int responseCode = result.getResponseCode();
        // Code 0 is BillingResponseCode.OK. An OK result with a null list falls to the else branch
        // below.
        if (responseCode == 0 && purchases != null)
        {
            // validate purchases using security-keys, and segment them by type
            List<PurchaseWrapper> purchasesFinal = new ArrayList<>();
            List<Purchase> purchasesPending = new ArrayList<>();
            List<Purchase> purchasesFailed = new ArrayList<>();

            for (Purchase purchase : purchases)
            {
                // don't accept malformed receipt
                if (purchase != null)
                {
                    // Only PURCHASED and PENDING items are sorted; items in any other state are
                    // dropped without a report.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    {
                        boolean isValidAndAll = false;

                        // make sure receipt verifies against our key
                        String originalJson = purchase.getOriginalJson();
                        String signature = purchase.getSignature();

                        try
                        {
                            // A null key, a verifier exception or a bad signature each leave this
                            // false, which puts the purchase in the failed list.
                            isValidAndAll = (publicKey != null ? SignatureVerifier.verifySignature(publicKey, originalJson, signature) : false);
                        }
                        catch (Exception e) {
                        }

                        if (isValidAndAll)
                        {
                            // use processed purchase from now on
                            PurchaseWrapper pProcessed = new PurchaseWrapper(purchase);
                            purchasesFinal.add(pProcessed);
                        }
                        else
                        {
                            purchasesFailed.add(purchase);
                        }
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                    {
                        purchasesPending.add(purchase);
                    }
                }
            }

            // With no callback, the sorted lists are discarded.
            if (callback != null)
            {
                // completed purchases
                if (purchasesFinal.size() > 0)
                {
                    BCIAPManager.BillingListener listener = (BCIAPManager.BillingListener) callback;
                    // Verified purchases are reported only while the BCIAPManager's own
                    // _billingClient is non-null.
                    if (!purchasesFinal.isEmpty() && listener.manager._billingClient != null)
                    {
                        for (PurchaseWrapper purchaseWrapper : purchasesFinal)
                        {
                            if (purchaseWrapper == null)
                            {
                                continue;
                            }
                            // the product currently being bought is done
                            if (listener.manager._purchasingProduct != null)
                            {
                                String productID = listener.manager._purchasingProduct.getProductID();
                                if (PurchaseWrapper.containsProduct(purchaseWrapper.purchase, productID))
                                {
                                    listener.manager.dismissWaitingScreen(true);
                                    listener.manager._purchasingProduct = null;
                                }
                            }
                            listener.manager.addPurchase(purchaseWrapper);
                            listener.manager.onCallbackPurchaseCompleted(purchaseWrapper);
                        }
                    }
                }

                // pending purchase of the product currently being bought?
                if (purchasesPending.size() > 0)
                {
                    BCIAPManager.BillingListener listener = (BCIAPManager.BillingListener) callback;
                    // A pending state is reported only for the product currently being bought;
                    // other pending purchases are ignored. The loop stops at the first match and
                    // leaves _purchasingProduct set.
                    if (listener.manager._purchasingProduct != null && !purchasesPending.isEmpty())
                    {
                        try
                        {
                            for (Purchase pendingPurchase : purchasesPending)
                            {
                                if (PurchaseWrapper.containsProduct(pendingPurchase, listener.manager._purchasingProduct.getProductID()))
                                {
                                    BCIAPManager iapManager = listener.manager;
                                    iapManager.onCallbackPurchasePending(iapManager._purchasingProduct);
                                    listener.manager.dismissWaitingScreen();
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                }

                // direct callback for failed purchases?
                if (purchasesFailed.size() > 0)
                {
                    ((BCIAPManager.BillingListener) callback).onPurchaseResult(purchasesFailed, 7, null);
                }
            }
        }
        else
        {
            // except for user-cancelled and already-owned, flush all known product details
            // so that they can be refreshed
            if (responseCode != 1 && responseCode != 7)
            {
                // The cache lock is held while iterating, so cacheProduct cannot change the map
                // during the flush.
                synchronized (lock)
                {
                    for (BCIAPProduct iapProduct : productsById.values())
                    {
                        iapProduct.clearProductDetails();
                    }
                }
            }

            // direct callback
            if (callback != null)
            {
                // which error?
                int translatedCode = mapResponseCode(responseCode);
                ((BCIAPManager.BillingListener) callback).onPurchaseResult(purchases, translatedCode, null);
            }
        }
    }

    /**
     * The client is built right away with this object as the purchase listener and with pending
     * purchases enabled. ready stays false until a connectAndRun succeeds.
     */
    public GooglePlayBillingManager(Activity activity, String publicKey, BillingCallback callback)
    {
        this.publicKey = publicKey;
        this.callback = callback;
        this.activity = activity;
        this.connecting = false;

        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Translates a Play response code into the number the listener expects. Any code not matched,
     * including OK and ERROR, becomes 0. Example: SERVICE_UNAVAILABLE becomes 2 and
     * ITEM_ALREADY_OWNED becomes 9.
     */
    public int mapResponseCode(int responseCode)
    {
        int translatedCode;
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            translatedCode = 1;
        }
        else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                || responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        )
        {
            translatedCode = 2;
        }
        else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
        {
            translatedCode = 4;
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
        {
            translatedCode = 3;
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            translatedCode = 9;
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
        {
            translatedCode = 7;
        }
        else
        {
            // anything else
            translatedCode = 0;
        }
        return translatedCode;
    }

    /**
     * Reverse-lookup a previously defined product by productID
     */
    public BCIAPProduct findProduct(String productId)
    {
        // A null id returns null without taking the lock.
        if (productId == null)
        {
            return null;
        }

        synchronized (lock)
        {
            return (productsById.containsKey(productId) ? productsById.get(productId) : null);
        }
    }

    /**
     * Cache product
     */
    public void cacheProduct(BCIAPProduct iapProduct)
    {
        // Keeps the first object cached for an id. Later objects with the same id are not stored,
        // so details found by id land on the first object.
        synchronized (lock)
        {
            if (!productsById.containsKey(iapProduct.getProductID()))
            {
                productsById.put(iapProduct.getProductID(), iapProduct);
            }
        }
    }

    /**
     * Try to run a method exactly when ready, or connect and then run said method.
     */
    public void runWhenReady(Runnable onSuccess, Runnable onFailure, Activity activity)
    {
        // default to main activity?
        if (activity == null)
        {
            // The default only matters if connectAndRun has to rebuild the client.
            activity = BCAppActivity.getInstance();
        }

        // we're apparently ready
        if (ready && billingClient != null && billingClient.isReady())
        {
            onSuccess.run();
            return;
        }

        // connect first
        connectAndRun(onSuccess, onFailure, activity);
    }
    /**
     * Decides, in QueryPricesTask and PurchaseTask, between the ProductDetails API and the legacy
     * SkuDetails API. It returns false with no client, which selects the legacy path.
     */
    public boolean isInAppFeatureSupported()
    {
        // can be null
        if (billingClient == null)
        {
            return false;
        }
        return billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Starts one connection and runs onSuccess or onFailure when setup finishes, along with the
     * matching side of any queued pairs. Calls made during the connection are queued and not
     * started.
     */
    public void connectAndRun(Runnable onSuccess, Runnable onFailure, Activity activity)
    {
        // default to main activity?
        if (activity == null)
        {
            activity = BCAppActivity.getInstance();
        }

        // are we already busy connecting? just add to pending list then
        if (connecting)
        {
            // A call with both runnables null queues nothing.
            if (onSuccess != null || onFailure != null)
            {
                RunnablePair pair = new RunnablePair();
                pair.primaryRunnable = onSuccess;
                pair.secondaryRunnable = onFailure;
                pendingTasks.add(pair);
            }
            return;
        }

        // billing client sometimes null?
        if (billingClient == null)
        {
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }

        // run setup
        connecting = true;

        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // ready flag
                    ready = true;

                    // run success-tasks
                    if (onSuccess != null)
                    {
                        // The caller's own runnable runs before the queued ones.
                        onSuccess.run();
                    }

                    // also run any waiting tasks
                    if (!pendingTasks.isEmpty())
                    {
                        // While these runnables execute, connecting is still true, so a
                        // connectAndRun made from inside one is queued in the fresh list and waits
                        // for a later setup.
                        List<RunnablePair> pt = pendingTasks;
                        pendingTasks = new ArrayList<>();
                        for (RunnablePair rp : pt)
                        {
                            if (rp.primaryRunnable != null)
                            {
                                rp.primaryRunnable.run();
                            }
                        }
                    }
                }
                else
                {
                    // clear ready flag
                    ready = false;

                    // run failure-tasks
                    if (onFailure != null)
                    {
                        onFailure.run();
                    }

                    // also run any waiting tasks
                    if (!pendingTasks.isEmpty())
                    {
                        List<RunnablePair> pt = pendingTasks;
                        pendingTasks = new ArrayList<>();
                        for (RunnablePair rp : pt)
                        {
                            if (rp.secondaryRunnable != null)
                            {
                                rp.secondaryRunnable.run();
                            }
                        }
                    }
                }

                // clear flag
                connecting = false;
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // A disconnect does not run the queued tasks; they stay in pendingTasks until a
                // later setup finishes.
                connecting = false;
                ready = false;
            }

        };

        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Used to filter price queries and to allow subscription purchases and restores. It returns
     * false with no client.
     */
    public boolean isSubscriptionSupported()
    {
        // can be null
        if (billingClient == null)
        {
            return false;
        }
        return billingClient.isFeatureSupported("subscriptions").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Re-reads owned purchases after connecting. No failure runnable is passed, so a failed
     * connection reports nothing.
     */
    public void restorePurchases()
    {
        // must connect first
        runWhenReady(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    QueryPurchasesParams queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
                    PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
                        {
                            // callback
                            if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0)
                            {
                                onPurchasesUpdated(billingResult, list);
                            }
                        }
                    };
                    billingClient.queryPurchasesAsync(queryPurchaseParams, purchasesResponseListener);

                    // The subscription query is independent of the in-app one, and each non-empty
                    // result calls onPurchasesUpdated separately.
                    if (isSubscriptionSupported())
                    {
                        queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();
                        purchasesResponseListener = new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
                            {
                                // callback
                                if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0)
                                {
                                    onPurchasesUpdated(billingResult, list);
                                }
                            }
                        };
                        billingClient.queryPurchasesAsync(queryPurchaseParams, purchasesResponseListener);
                    }
                }
                catch (Exception e) {
                }

            }
        }, null, activity);

    }
}
