// Stand-in for the ad consent service (not to be had here), under the class names the code
// gives it. a: the debug settings; a.a_2 builds them (geography 1 = EEA, test device ids).
package m.a.a.c;

import android.content.Context;
import android.util.Log;

public class a {
    final int debugGeography;

    a(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class a_2 {
        private int debugGeography = 0;

        public a_2(Context context) {
        }

        public a_2 c(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public a_2 a(String testDeviceId) {
            Log.i("Consent", "test device " + testDeviceId);
            return this;
        }

        public m.a.a.c.a b() {
            return new m.a.a.c.a(debugGeography);
        }
    }
}
