/*
 * Forwards the user's ad consent choice to the Mintegral SDK, using the app activity instance.
 */
package com.zaldalin.puzzle.bigcoolad;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.mbridge.msdk.out.MBridgeSDKFactory;

public class AdMintegral {
    public static void adConsent(boolean bConsent) {
        // The SDK gets consent as an integer: 1 when granted, 0 when refused.
        if(bConsent)
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BCAppActivity.getInstance(),1);
        else
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BCAppActivity.getInstance(),0);
    }
}
