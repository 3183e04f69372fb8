// Stand-in for the Play Billing Library (no registry serves it); see BillingClient and PlayStore.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
