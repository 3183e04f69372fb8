// Stand-in for the IronSource ad SDK (no registry serves it); see IronSource.java.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

// Auto-cache mode: the SDK loads by itself and tells when an ad is available.
public interface LevelPlayRewardedVideoListener extends LevelPlayRewardedVideoBaseListener {
    void onAdAvailable(AdInfo adInfo);
    void onAdUnavailable();
}
