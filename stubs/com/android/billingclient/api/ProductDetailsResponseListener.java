// Stand-in for the Play Billing Library (no registry serves it); see BillingClient and PlayStore.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
