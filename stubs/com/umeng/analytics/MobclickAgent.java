// Stand-in for the Umeng analytics SDK's agent (no registry serves it): logs one line with its
// arguments under the tag "Umeng"; nothing leaves the machine.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    public enum PageMode {
        LEGACY_AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("Umeng", "setPageCollectionMode " + mode);
    }
}
