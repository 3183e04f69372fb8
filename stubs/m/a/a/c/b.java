// Stand-in for the ad consent service (see a.java). b: a consent form. It shows a dialog with two
// buttons, consent and no consent; the choice is stored in the app's default shared preferences
// as IABTCF_TCString, IABTCF_VendorConsents ('1' or '0' for vendors 1..1000) and
// IABTCF_AddtlConsent ("2~" + the consented provider ids + "~dv."), then the listener hears that
// the form was dismissed with no error.
package m.a.a.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

public class b {
    public interface a {
        void onConsentFormDismissed(e formError);
    }

    private static final int VENDOR_COUNT = 1000;
    private static final int[] PROVIDER_IDS = {89, 1301, 1423, 2822, 2878, 2898, 3234, 16831};

    private final c information;

    b(c information) {
        this.information = information;
    }

    public void a(Activity activity, final a listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("May our partners use your data to show personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeChoice(true, listener);
                    }
                })
                .setNegativeButton("Do not consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeChoice(false, listener);
                    }
                })
                .show();
    }

    private void storeChoice(boolean consent, a listener) {
        StringBuilder vendors = new StringBuilder();
        for (int i = 0; i < VENDOR_COUNT; i++) {
            vendors.append(consent ? '1' : '0');
        }
        StringBuilder providers = new StringBuilder();
        for (int i = 0; consent && i < PROVIDER_IDS.length; i++) {
            providers.append(i == 0 ? "" : ".").append(PROVIDER_IDS[i]);
        }
        String choice = (consent ? "consent:" : "no-consent:") + System.currentTimeMillis();
        String tcString = Base64.encodeToString(choice.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        information.preferences().edit()
                .putString("IABTCF_TCString", tcString)
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_AddtlConsent", "2~" + providers + "~dv.")
                .apply();
        information.onChoiceStored();
        listener.onConsentFormDismissed(null);
    }
}
