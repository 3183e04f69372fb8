/*
 * Holds one product's details in either of two forms; each constructor fills one field and leaves
 * the other null, so readers must check which is set.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * 商品详情
 *
 */
public class ProductDetailsHolder {

    public SkuDetails skuDetails = null;

    public ProductDetails productDetails = null;

    public ProductDetailsHolder(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public ProductDetailsHolder(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
