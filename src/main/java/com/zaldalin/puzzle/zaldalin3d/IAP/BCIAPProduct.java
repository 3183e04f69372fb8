/*
 * Holds one store product: its type, its id, and the billing details and display price filled in
 * after a query. updateProductDetails uses the one-time offer price from ProductDetails for
 * non-subscriptions, and falls back to the SkuDetails price otherwise.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

public class BCIAPProduct {

    // 获取商品ID字串。
    public String getProductID() {
        return _productID;
    }

    public int getType() {
        return _type;
    }

    public void clearProductDetails() {
        this._productDetails = null;
    }

    /**
     * A null holder leaves the old details and price untouched. A holder with neither price source
     * is still stored, but it resets the price to null.
     */
    public void updateProductDetails(ProductDetailsHolder details) {
        if (details == null) {
            return;
        }

        _productDetails = details;

        String localizedPrice = null;
        // 价格信息。
        boolean isSubscription = _type == TYPE_SUBSCRIPTION;
        ProductDetails.OneTimePurchaseOfferDetails offer = null;
        if (details.productDetails != null && !isSubscription) {
            offer = details.productDetails.getOneTimePurchaseOfferDetails();
        }

        if (offer != null) {
            localizedPrice = offer.getFormattedPrice();
        }
        else {
            SkuDetails skuDetails = details.skuDetails;
            if (skuDetails != null) {
                localizedPrice = skuDetails.getPrice();          // formatted price in currency (ex. $3.99)
            }
        }

        _localizedPrice = localizedPrice;
    }

    // 获取内购价格。
    public String getLocalizedPrice() {
        return _localizedPrice;
    }

    // For Goolge Pay.
    public ProductDetailsHolder getProductDetails() {
        return _productDetails;
    }

    // For Google Pay.
    public String getSkuType() {
        // Type 2 maps to "subs"; every other type maps to "inapp".
        return _type == TYPE_SUBSCRIPTION ? "subs" : "inapp";
    }

    public BCIAPProduct(int type, @NonNull String productID) {
        this._type = type;
        this._productID = productID;
    }

/////////////////////////////////////////////////////////////////////////////////////////

    public int _type = 0;
    public String _productID = null;                        // 商品ID字串，必然有效。
    public String _localizedPrice = null;                  // 内购价格。
    // Google pay功能添加。
    public ProductDetailsHolder _productDetails = null;

    // 订阅型商品类型。
    static final int TYPE_SUBSCRIPTION = 2;
}
