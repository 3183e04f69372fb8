/*
 * Callbacks reporting that a consent alert failed to show or was dismissed.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

public interface AdConsentAlertListener {
    void onConsentAlertShowFailed();
    void onConsentAlertDidDismiss();
}
