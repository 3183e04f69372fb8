// Stand-in for the Umeng analytics SDK's configuration (no registry serves it): each call logs
// one line with its arguments under the tag "Umeng"; nothing leaves the machine.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
        Log.i("Umeng", "setLogEnabled " + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.i("Umeng", "setEncryptEnabled " + enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }
}
