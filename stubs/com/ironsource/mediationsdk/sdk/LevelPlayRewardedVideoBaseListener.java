// Stand-in for the IronSource ad SDK (no registry serves it); see IronSource.java.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

// What both rewarded video listeners hear when an ad is shown.
public interface LevelPlayRewardedVideoBaseListener {
    void onAdOpened(AdInfo adInfo);
    void onAdShowFailed(IronSourceError error, AdInfo adInfo);
    void onAdClicked(Placement placement, AdInfo adInfo);
    void onAdRewarded(Placement placement, AdInfo adInfo);
    void onAdClosed(AdInfo adInfo);
}
