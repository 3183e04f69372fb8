/*
 * Callbacks through which the purchase manager reports single or multi-product purchases,
 * failures, pending payments and price lookups to the game.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.List;

/**
 * 内购回调监听器，由游戏实现
 *
 */
public interface BCIAPListener {

    void onPurchaseCompleted(String productId, String purchaseKey, int quantity, int systemAlert);

    void onPurchaseCompletedMultiProducts(List<String> productIds, String purchaseKey, int quantity, int systemAlert);

    void onPurchaseFailed(BCIAPProduct product, int errorCode);

    void onPurchasePending(BCIAPProduct product);

    void onRequestPricesCompleted(List<BCIAPProduct> products);

    void onRequestPricesFailed();
}
