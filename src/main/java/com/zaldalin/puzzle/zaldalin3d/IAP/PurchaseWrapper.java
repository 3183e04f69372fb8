/*
 * Wraps a billing Purchase; a static helper checks whether a purchase lists a product ID, and an
 * instance method picks an identifier for the wrapped one.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 支付包装类
 *
 */
public class PurchaseWrapper {

    public Purchase purchase = null;

    public PurchaseWrapper(@NonNull Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Returns false for a null purchase, a null ID or a null product list; otherwise it does a
     * linear scan with null-safe string equality.
     */
    public static boolean containsProduct(Purchase purchase, String productId) {
        if (purchase != null && productId != null) {
            // 包含的商品集合
            List<String> products = purchase.getProducts();
            if (products == null) {
                return false;
            }

            for (String purchasedProductId : products) {
                if (TextUtils.equals(purchasedProductId, productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getOrderIdOrToken() {
        if (this.purchase == null) {
            return "";
        } else {
            // 订单Id
            String orderId = this.purchase.getOrderId();
            // An order ID that is empty or reads "null" in any case, such as "NULL", counts as
            // missing and the purchase token is used; the result falls back to an empty string,
            // never null.
            if (TextUtils.isEmpty(orderId) || TextUtils.equals(orderId.toLowerCase(), "null")) {
                // 购买token
                orderId = this.purchase.getPurchaseToken();
            }

            return orderId != null ? orderId : "";
        }
    }
}
