/*
 * Callbacks for consent form caching, update-form caching and completion of the consent flow.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

public interface AdConsentListener {
    void onConsentFormDidCache();
    void onConsentUpdateFormDidCache();
    void onConsentCompleted();
}
