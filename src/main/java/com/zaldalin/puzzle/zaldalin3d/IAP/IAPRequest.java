/*
 * Bundles the product ID, the callback listener and the localization provider for one purchase
 * request into a plain holder whose public fields the constructor sets.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.zaldalin.puzzle.zaldalin3d.Localization.BCLocalizedString;

/**
 * 支付请求
 *
 */
public class IAPRequest {

    // 商品ID
    public String productId = null;

    // 支付回调监听器
    public BCIAPListener listener  = null;

    // 本地化实现者
    public BCLocalizedString localizedString = null;

    public IAPRequest(String productId, BCIAPListener listener, BCLocalizedString localizedString) {
        this.productId = productId;
        this.listener = listener;
        this.localizedString = localizedString;
    }
}
