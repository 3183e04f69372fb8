// Stand-in for the Play Store's side of billing, which is not rebuilt here. Whoever plays the
// store (the example, tests) lists products in its catalog (product id -> type, formatted price)
// and may turn a feature off, as an old store app would. It keeps the owned purchases: those
// delivered and not consumed. A purchase flow answers unpaid (USER_CANCELED); only test code can
// put a Purchase in its way (purchaseToDeliver), which the next flow then delivers and owns.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStore {

    private static final Map<String, String[]> catalog = new HashMap<String, String[]>();
    private static final Set<String> unsupportedFeatures = new HashSet<String>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static Purchase purchaseToDeliver = null;

    public static synchronized void addProduct(String productId, String productType, String formattedPrice) {
        catalog.put(productId, new String[] {productType, formattedPrice});
    }

    public static synchronized void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            unsupportedFeatures.remove(feature);
        } else {
            unsupportedFeatures.add(feature);
        }
    }

    public static synchronized void clear() {
        catalog.clear();
        unsupportedFeatures.clear();
        owned.clear();
        purchaseToDeliver = null;
    }

    static synchronized boolean isFeatureSupported(String feature) {
        return !unsupportedFeatures.contains(feature);
    }

    // [type, formatted price], or null when the catalog doesn't list the product
    static synchronized String[] find(String productId) {
        return catalog.get(productId);
    }

    static synchronized int purchase(String productId, List<Purchase> delivered) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (purchaseToDeliver == null) {
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }
        owned.add(purchaseToDeliver);
        delivered.add(purchaseToDeliver);
        purchaseToDeliver = null;
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> result = new ArrayList<Purchase>();
        for (Purchase purchase : owned) {
            List<String> products = purchase.getProducts();
            String[] product = products.isEmpty() ? null : catalog.get(products.get(0));
            String type = product == null ? BillingClient.SkuType.INAPP : product[0];
            if (type.equals(productType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    // null when no owned purchase has this token
    static synchronized Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized void consume(Purchase purchase) {
        owned.remove(purchase);
    }
}
