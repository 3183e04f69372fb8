/*
 * Callback set an ad layer calls to report init outcome, interstitial and video lifecycle events,
 * and per-impression revenue.
 */
package com.zaldalin.puzzle.bigcoolad;

public interface AdIronSourceListener {
    void OnInitCompleted(float nInitTime);
    void OnInitFailed();

    void OnInterstitialLoaded();
    void OnInterstitialFailedToLoad();
    void OnInterstitialOpened();
    void OnInterstitialClosed();

    /**
     * Reports one paid impression's value with its precision type, ad unit and media source as
     * strings.
     */
    void OnPaidEvent(double adValue, String PrecisionType, String AdUnit, String AdMediaSource);

    void OnVideoLoaded();
    void OnVideoFailedToLoad();
    void OnVideoOpened();
    void OnVideoClosed();
    void OnVideoFailedToOpen();
    void OnVideoCompleted();

    void OnBlockTimeDetected(float nBlockTime);

}
