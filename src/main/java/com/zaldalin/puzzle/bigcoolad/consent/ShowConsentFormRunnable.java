/*
 * Shows AdConsent's current consent form on its activity and passes itself to the dismissal
 * listener, so that callback reaches the same AdConsent and alert listener; with no form, it
 * reports a show failure.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

final class ShowConsentFormRunnable implements Runnable {
    final AdConsent consent;
    final AdConsentAlertListener listener;

    ShowConsentFormRunnable(AdConsent consent, AdConsentAlertListener alertListener) {
        this.consent = consent;
        this.listener = alertListener;
    }

    @Override
    public void run() {
        if (consent.m_consentForm == null) {
            consent.onCallbackConsentAlertShowFailed(listener);
            return;
        }

        consent.m_consentForm.a(consent.m_activity, new ConsentFormDismissedListener(this));
    }
}
