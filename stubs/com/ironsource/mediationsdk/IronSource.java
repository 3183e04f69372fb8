// Stand-in for the IronSource ad SDK (no registry serves it, and the ad service is not rebuilt).
// init completes; loads always fill; in auto-cache mode a rewarded video is available after init
// and again after each show; a show with nothing ready fails, else the ad opens, (rewards,)
// closes and reports one impression to every impression listener. Consent and metadata are
// kept; the test suite opens only when the metadata "is_test_suite" is "enable". Every call
// logs one line under the tag "IronSource"; answers come on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final String TAG = "IronSource";
    /**
     * This stub reports this fixed revenue, network and instance for every impression. In the real
     * SDK these values describe the ad that was actually served.
     */
    private static final double REVENUE = 0.0125;
    private static final String NETWORK = "ironSource";
    private static final String INSTANCE = "Bidding";

    private static volatile boolean _interstitialReady = false;
    private static volatile boolean _videoReady = false;
    private static Boolean _consent = null;
    private static final Map<String, String> _metaData = new HashMap<String, String>();

    private static LevelPlayInterstitialListener _interstitialListener = null;
    private static LevelPlayRewardedVideoBaseListener _videoListener = null;
    private static final List<ImpressionDataListener> _impressionListeners = new CopyOnWriteArrayList<ImpressionDataListener>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Init contacts no server in this stub. It only logs and posts the completion, and it does not
     * check the app key or the ad units.
     */
    public static void init(Activity activity, String appKey, final InitializationListener listener, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " consent=" + _consent);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
                if (_videoListener instanceof LevelPlayRewardedVideoListener) {
                    fillAutoCachedVideo();
                }
            }
        });
    }

    public static void setConsent(boolean consent) {
        _consent = consent;
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setMetaData(String key, String value) {
        _metaData.put(key, value);
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    /**
     * This stub only logs here, where the real SDK opens its test suite screen.
     */
    public static void launchTestSuite(Context context) {
        if ("enable".equals(_metaData.get("is_test_suite"))) {
            Log.i(TAG, "launchTestSuite: test suite opened");
        } else {
            Log.i(TAG, "launchTestSuite: ignored, is_test_suite is not enabled");
        }
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        Log.i(TAG, "setLevelPlayInterstitialListener");
        _interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        Log.i(TAG, "setLevelPlayRewardedVideoListener");
        _videoListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        Log.i(TAG, "setLevelPlayRewardedVideoManualListener");
        _videoListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        Log.i(TAG, "addImpressionDataListener");
        _impressionListeners.add(listener);
    }

    public static boolean isInterstitialReady() {
        Log.i(TAG, "isInterstitialReady " + _interstitialReady);
        return _interstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        Log.i(TAG, "isRewardedVideoAvailable " + _videoReady);
        return _videoReady;
    }

    /**
     * Loads in this stub always fill on the next main-looper turn, and onAdLoadFailed is never
     * called, unlike the real SDK, whose loads can fail.
     */
    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        post(new Runnable() {
            @Override
            public void run() {
                _interstitialReady = true;
                if (_interstitialListener != null) {
                    _interstitialListener.onAdReady(new AdInfo());
                }
            }
        });
    }

    public static void loadRewardedVideo() {
        Log.i(TAG, "loadRewardedVideo");
        post(new Runnable() {
            @Override
            public void run() {
                _videoReady = true;
                if (_videoListener instanceof LevelPlayRewardedVideoManualListener) {
                    ((LevelPlayRewardedVideoManualListener) _videoListener).onAdReady(new AdInfo());
                }
            }
        });
    }

    /**
     * This stub runs the whole ad in one posted task with no ad screen: opened, shown, the
     * impression and closed. The real SDK waits for the user to close the ad.
     */
    public static void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener listener = _interstitialListener;
                if (listener == null) {
                    return;
                }
                AdInfo adInfo = new AdInfo();
                if (!_interstitialReady) {
                    listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                    return;
                }
                _interstitialReady = false;
                listener.onAdOpened(adInfo);
                listener.onAdShowSucceeded(adInfo);
                reportImpression("interstitial");
                listener.onAdClosed(adInfo);
            }
        });
    }

    public static void showRewardedVideo() {
        Log.i(TAG, "showRewardedVideo");
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoBaseListener listener = _videoListener;
                if (listener == null) {
                    return;
                }
                AdInfo adInfo = new AdInfo();
                if (!_videoReady) {
                    listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                    return;
                }
                _videoReady = false;
                listener.onAdOpened(adInfo);
                listener.onAdRewarded(new Placement(), adInfo);
                reportImpression("rewarded_video");
                listener.onAdClosed(adInfo);
                if (listener instanceof LevelPlayRewardedVideoListener) {
                    fillAutoCachedVideo();
                }
            }
        });
    }

    private static void fillAutoCachedVideo() {
        _videoReady = true;
        ((LevelPlayRewardedVideoListener) _videoListener).onAdAvailable(new AdInfo());
    }

    private static void reportImpression(String adUnit) {
        for (ImpressionDataListener listener : _impressionListeners) {
            listener.onImpressionSuccess(new ImpressionData(REVENUE, NETWORK, adUnit, INSTANCE));
        }
    }
}
