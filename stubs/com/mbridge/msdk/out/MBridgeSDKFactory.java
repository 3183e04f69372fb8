// Stand-in for the Mintegral (MBridge) ad SDK (no registry serves it): the SDK object keeps the
// consent status it is given and logs it under the tag "MBridge".
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;

public class MBridgeSDKFactory {

    private static final MBridgeSDK _sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return _sdk;
    }

    public static class MBridgeSDK {
        private int _consentStatus = -1;

        public void setConsentStatus(Context context, int status) {
            _consentStatus = status;
            Log.i("MBridge", "setConsentStatus " + _consentStatus);
        }
    }
}
