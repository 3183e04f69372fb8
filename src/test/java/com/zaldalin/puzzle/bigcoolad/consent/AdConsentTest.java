/*
 * Tests the consent flow on a started activity. The default locale is switched to place the device
 * inside or outside the region where consent is required, and is restored after each test. A
 * German locale makes prepare cache a form, which the test answers by clicking the alert's
 * positive or negative button; a US locale completes with no form. The tests also check
 * per-network status values, the stored consent string, the privacy options form, test devices,
 * and how stored preference strings are read.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import static com.zaldalin.puzzle.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.puzzle.TestSupport;
import com.zaldalin.puzzle.TestSupport.Events;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {

    /**
     * Network ids checked in bulk; each must carry the same status as the overall choice.
     */
    private static final int[] PLATFORMS = {1, 2, 3, 4, 5, 6, 7};

    /**
     * Captured when the test object is built, so restoreLocale can undo whatever locale a test
     * sets.
     */
    private final Locale locale = Locale.getDefault();
    private final Events events = new Events();
    private BCAppActivity activity;
    private AdConsent consent;

    private final AdConsentListener listener = new AdConsentListener() {
        public void onConsentFormDidCache() { events.add("form cached"); }
        public void onConsentUpdateFormDidCache() { events.add("options form cached"); }
        public void onConsentCompleted() { events.add("completed"); }
    };

    private final AdConsentAlertListener alertListener = new AdConsentAlertListener() {
        public void onConsentAlertShowFailed() { events.add("alert failed"); }
        public void onConsentAlertDidDismiss() { events.add("alert dismissed"); }
    };

    @Before
    public void startTheGame() {
        activity = TestSupport.launch().get();
        consent = new AdConsent(activity, listener);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The default preferences file, the package name plus _preferences, where the consent strings
     * are stored.
     */
    private SharedPreferences preferences() {
        return activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The latest alert must be showing; the positive button accepts and the negative button
     * refuses.
     */
    private void choose(boolean accept) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /**
     * A German locale puts the device in the consent region, so prepare caches a form and reports
     * form cached.
     */
    private void prepareInTheEea() {
        Locale.setDefault(Locale.GERMANY);
        consent.prepare();
        events.waitFor("form cached");
        assertTrue(consent.isConsentRequiredAndReady());
    }

    /**
     * Showing returns true only when a form is ready. Both the dismissal and the completion
     * callback must arrive.
     */
    private void answerTheForm(boolean accept) {
        assertTrue(consent.showConsentAlert(alertListener));
        choose(accept);
        events.waitFor("alert dismissed");
        events.waitFor("completed");
    }

    @Test
    public void consentIsAskedWhereItIsRequired() {
        // Before prepare no form is cached, so showing returns false.
        assertFalse(consent.showConsentAlert(alertListener));
        prepareInTheEea();
        // In the region, ads wait for the user's answer and are allowed once it is accepted.
        assertFalse(consent.isReadyForAds());
        answerTheForm(true);
        assertTrue(consent.isReadyForAds());
        assertTrue(consent.IsUMPConsentCompleted());
    }

    @Test
    public void consentCompletesAtOnceWhereItIsNotRequired() {
        // Outside the region prepare reports completed and nothing else. Ads are allowed at once
        // and there is no form to show.
        Locale.setDefault(Locale.US);
        consent.prepare();
        events.waitFor("completed");
        settle();
        assertEquals(List.of("completed"), events.list());
        assertTrue(consent.isReadyForAds());
        assertFalse(consent.isConsentRequiredAndReady());
        assertFalse(consent.showConsentAlert(alertListener));
    }

    @Test
    public void eachAdNetworkHasTheStatusOfTheChoice() {
        prepareInTheEea();
        answerTheForm(true);
        for (int platform : PLATFORMS) {
            // Accepting sets status 1 for every listed network while the None id stays 0. The
            // consent string is the one written to preferences.
            assertEquals(1, consent.getConsentStatus(platform));
        }
        assertEquals(0, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.None));
        assertEquals(preferences().getString("IABTCF_TCString", null), consent.getConsentString());
        assertTrue(consent.isConsentObtained());
        assertTrue(consent.isConsentObtainedAndAccepted());
        assertFalse(consent.isConsentObtainedAndRejected());

        // the privacy options, loaded on demand, change it
        events.clear();
        consent.showOptionsUpdateConsentAlert(alertListener);
        // settle gives the on-demand form time to show before refuse is clicked; afterwards every
        // network reports 2.
        settle();
        choose(false);
        events.waitFor("alert dismissed");
        for (int platform : PLATFORMS) {
            assertEquals(2, consent.getConsentStatus(platform));
        }
        assertTrue(consent.isConsentObtainedAndRejected());
    }

    @Test
    public void afterARefusalThePrivacyOptionsAreReadyToAskAgain() {
        prepareInTheEea();
        events.clear();
        // Refusing caches the privacy options form right away, so the user can be asked again
        // without a load; accepting there turns the status to accepted.
        answerTheForm(false);
        events.waitFor("options form cached");
        assertTrue(consent.isOptionsRequired());
        assertTrue(consent.isConsentUpdateFormCached());
        assertTrue(consent.isConsentRejectedAndReadyAgain());

        events.clear();
        consent.showOptionsUpdateConsentAlert(alertListener);
        choose(true);
        events.waitFor("alert dismissed");
        assertTrue(consent.isConsentObtainedAndAccepted());
    }

    @Test
    public void privacyOptionsCannotShowWhereNothingWasObtained() {
        // Where no consent was gathered, the options form is not required and showing it reports
        // alert failed.
        Locale.setDefault(Locale.US);
        consent.prepare();
        events.waitFor("completed");
        assertFalse(consent.isOptionsRequired());
        consent.showOptionsUpdateConsentAlert(alertListener);
        events.waitFor("alert failed");
    }

    @Test
    public void aTestDeviceIsAskedAsInTheEea() {
        Locale.setDefault(Locale.US);
        // Registering a test device makes a US locale behave as if in the region: prepare caches a
        // form.
        consent.enableTestAndAddTestDevice("TEST-DEVICE-ID");
        consent.prepare();
        events.waitFor("form cached");
        assertTrue(consent.isConsentRequiredAndReady());
    }

    /**
     * commit writes the three strings before a new AdConsent is prepared, so that instance reads
     * them as consent already obtained.
     */
    private AdConsent withStoredStrings(String vendorConsents, String addtlConsent) {
        preferences().edit()
                .putString("IABTCF_TCString", "stored")
                .putString("IABTCF_VendorConsents", vendorConsents)
                .putString("IABTCF_AddtlConsent", addtlConsent)
                .commit();
        AdConsent stored = new AdConsent(activity, listener);
        stored.prepare();
        settle();
        assertTrue(stored.isConsentObtained());
        return stored;
    }

    @Test
    public void storedConsentStringsAreReadAsTheyAre() {
        // one character a vendor, from vendor 1: Google (755) says yes, Mintegral (867) lies past the end
        AdConsent stored = withStoredStrings("0".repeat(754) + "1", "2~2878.89~dv.");
        // A '1' at the vendor's position gives 1; a position past the end of a non-empty string
        // gives 2.
        assertEquals(1, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.Google));
        assertEquals(2, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.Mintegral));
        // the providers follow the first '~'
        assertEquals(1, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.IronSource));
        assertEquals(1, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.Meta));
        assertEquals(2, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.UnityAds));
        assertEquals("stored", stored.getConsentString());

        // empty strings and a provider string without '~' tell nothing
        stored = withStoredStrings("", "2");
        assertEquals(0, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.Google));
        assertEquals(0, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.IronSource));
        // With both strings empty every network stays at 0, and consent does not count as accepted
        // even though a consent string is stored.
        stored = withStoredStrings("", "");
        assertEquals(0, stored.getConsentStatus(AdConsentConstants.UMPPlatformID.UnityAds));
        assertFalse(stored.isConsentObtainedAndAccepted());
    }

    @Test
    public void nothingIsReadBeforeTheConsentInformationExists() {
        // Without prepare the consent information does not exist yet: the string is null, statuses
        // are 0 and nothing counts as obtained.
        assertNull(consent.getConsentString());
        assertEquals(0, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Google));
        assertFalse(consent.isConsentObtained());
    }
}
