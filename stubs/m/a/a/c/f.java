// Stand-in for the ad consent service (see a.java). f: gives the app's one consent information
// (a) and loads a form (c) when one is available, else fails with an e; answers on the main
// looper.
package m.a.a.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {
    public interface a {
        void onConsentFormLoadFailure(e formError);
    }

    public interface b {
        void onConsentFormLoadSuccess(m.a.a.c.b consentForm);
    }

    private static c information = null;

    public static synchronized c a(Context context) {
        Context application = context.getApplicationContext();
        if (information == null || information.context != application) {
            information = new c(application);
        }
        return information;
    }

    public static void c(Context context, final b successListener, final a failureListener) {
        final c consentInformation = a(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (consentInformation.c()) {
                    successListener.onConsentFormLoadSuccess(new m.a.a.c.b(consentInformation));
                } else {
                    failureListener.onConsentFormLoadFailure(new e("No form is available"));
                }
            }
        });
    }
}
