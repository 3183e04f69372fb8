// Stand-in for the ad consent service (see a.java). c: the app's consent information. Its status
// (b()) is 0 before the first update, then 3 when a choice is stored, else 2 (required) when the
// debug geography is the EEA (1) or the locale's country is in the EEA, the UK or Switzerland,
// else 1. A form is available (c()) for 2 and 3. Updates answer success on the main looper.
package m.a.a.c;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class c {
    public interface a {
        void onConsentInfoUpdateFailure(e formError);
    }

    public interface b {
        void onConsentInfoUpdateSuccess();
    }

    private static final Set<String> CONSENT_REGION = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    final Context context;
    private volatile int status;

    c(Context context) {
        this.context = context;
        this.status = isChoiceStored() ? 3 : 0;
    }

    public void a(Activity activity, d params, final b successListener, a failureListener) {
        final boolean required = (params.debugSettings != null && params.debugSettings.debugGeography == 1)
                || CONSENT_REGION.contains(Locale.getDefault().getCountry());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                status = isChoiceStored() ? 3 : (required ? 2 : 1);
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int b() {
        return status;
    }

    public boolean c() {
        return status == 2 || status == 3;
    }

    void onChoiceStored() {
        status = 3;
    }

    SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private boolean isChoiceStored() {
        return !TextUtils.isEmpty(preferences().getString("IABTCF_TCString", ""));
    }
}
