/*
 * Handles the closing of a consent form shown by ShowConsentFormRunnable, reaching the owning
 * AdConsent through that runnable. It drops the form under m_consentInfoLock, then either reports
 * a failure and reloads, or clears the consent string and reports dismissal. If ads are ready, it
 * marks the flow completed, notifies listeners and may open the options form, then logs the
 * status.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import androidx.annotation.Nullable;

import m.a.a.c.b;
import m.a.a.c.e;

final class ConsentFormDismissedListener implements b.a {
    private final ShowConsentFormRunnable runnable;

    ConsentFormDismissedListener(ShowConsentFormRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConsentFormDismissed(@Nullable e error){
        synchronized (runnable.consent.m_consentInfoLock) {
            // Nulling the form makes a later ShowConsentFormRunnable report a show failure instead
            // of reusing this form.
            runnable.consent.m_consentForm = null;
        }

        if (error != null) {
            runnable.consent.onCallbackConsentAlertShowFailed(runnable.listener);
            runnable.consent.loadForm();
        } else {
            runnable.consent.clearConsentString();
            runnable.consent.onCallbackConsentAlertDidDismiss(runnable.listener);
        }

        if (runnable.consent.isReadyForAds()) {
            synchronized (runnable.consent.m_consentInfoLock) {
                runnable.consent.m_isCompleted = true;
            }

            runnable.consent.onCallbackConsentCompleted();

            // The options form is loaded, with false and no listener, only when b() returns 3, c()
            // is true and consent was rejected.
            if (( runnable.consent.m_consentInformation.b() == 3)
                    && runnable.consent.m_consentInformation.c()
                    && runnable.consent.isConsentRejected()) {
                runnable.consent.loadOptionsForm(false, null);
            }
        }

        runnable.consent.logAllConsentStatus();
    }
}
