// Stand-in for the Play Billing Library (no registry serves it); see BillingClient and PlayStore.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    // a one-time product has its offer with the formatted price; a subscription has none
    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.oneTimePurchaseOfferDetails = BillingClient.SkuType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
