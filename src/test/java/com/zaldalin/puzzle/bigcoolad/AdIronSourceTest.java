/*
 * Tests the ad wrapper on a started activity. Listener callbacks are recorded as strings and
 * waited for, since they arrive from other threads in any order. Statics survive between tests, so
 * each test first clears the wrapper singleton, the lifecycle listener list and the SDK's ready
 * flags, then launches. The cases cover init with and without an activity, interstitial and
 * rewarded-video loading, showing and caching in both cache modes, revenue events, consent,
 * lifecycle forwarding, and load and cache expiry.
 */
package com.zaldalin.puzzle.bigcoolad;

import static com.zaldalin.puzzle.TestSupport.getStatic;
import static com.zaldalin.puzzle.TestSupport.logs;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static com.zaldalin.puzzle.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.zaldalin.puzzle.TestSupport;
import com.zaldalin.puzzle.TestSupport.Events;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCLifecycleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdIronSourceTest {

    private final Events events = new Events();
    private ActivityController<BCAppActivity> controller;

    /**
     * Each callback records one fixed string. OnInitCompleted records init only for a non-negative
     * time, so a negative time makes waitFor("init") time out.
     */
    private final AdIronSourceListener listener = new AdIronSourceListener() {
        public void OnInitCompleted(float nInitTime) { events.add(nInitTime >= 0 ? "init" : "init with a negative time"); }
        public void OnInitFailed() { events.add("init failed"); }
        public void OnInterstitialLoaded() { events.add("interstitial loaded"); }
        public void OnInterstitialFailedToLoad() { events.add("interstitial failed to load"); }
        public void OnInterstitialOpened() { events.add("interstitial opened"); }
        public void OnInterstitialClosed() { events.add("interstitial closed"); }
        public void OnPaidEvent(double value, String network, String unit, String instance) { events.add("paid " + value + " " + network + " " + unit + " " + instance); }
        public void OnVideoLoaded() { events.add("video loaded"); }
        public void OnVideoFailedToLoad() { events.add("video failed to load"); }
        public void OnVideoOpened() { events.add("video opened"); }
        public void OnVideoClosed() { events.add("video closed"); }
        public void OnVideoFailedToOpen() { events.add("video failed to open"); }
        public void OnVideoCompleted() { events.add("video completed"); }
        public void OnBlockTimeDetected(float nBlockTime) { events.add("blocked"); }
    };

    @Before
    public void startTheGame() {
        // Clearing the singleton lets staticInit start afresh. Emptying the listener list keeps
        // wrappers from earlier tests out of the pause and resume checks.
        AdIronSource._instance = null;
        ((List<?>) getStatic(BCLifecycleManager.class, "_listeners")).clear();
        // No ad counts as loaded from a previous test.
        setStatic(IronSource.class, "_interstitialReady", false);
        setStatic(IronSource.class, "_videoReady", false);
        controller = TestSupport.launch();
    }

    /**
     * Every test waits here for the init event, so later calls never race the init.
     */
    private void init(boolean enableImpression, boolean disableAutoCache) {
        AdIronSource.staticInit("app-key", enableImpression, disableAutoCache, listener);
        events.waitFor("init");
    }

    @Test
    public void initCompletesWithAnActivityAndFailsWithout() {
        init(false, true);

        // With no activity instance the same call reports OnInitFailed. The singleton is cleared
        // too, so init runs again.
        setStatic(BCAppActivity.class, "_instance", null);
        AdIronSource._instance = null;
        AdIronSource.staticInit("app-key", false, true, listener);
        events.waitFor("init failed");
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        init(false, false);
        // prepare starts a load: the interstitial counts as loading until the loaded callback,
        // then as ready.
        assertTrue(AdIronSource.staticPrepareInterstitial());
        assertTrue(AdIronSource.staticIsInterstitialLoading());
        events.waitFor("interstitial loaded");
        assertTrue(AdIronSource.staticIsInterstitialReady());

        // Showing consumes the ad: after it opens and closes it is no longer ready, and a second
        // show returns false.
        assertTrue(AdIronSource.staticShowInterstitial());
        events.waitFor("interstitial opened", "interstitial closed");
        assertFalse(AdIronSource.staticIsInterstitialReady());
        assertFalse(AdIronSource.staticShowInterstitial());
    }

    @Test
    public void rewardedVideoInAutoCacheMode() {
        // With auto-caching on, the video loads without any prepare call.
        init(false, false);
        events.waitFor("video loaded");
        assertTrue(AdIronSource.staticIsVideoReady());
        // the SDK caches by itself, so preparing sends no notice
        events.clear();
        // settle gives any stray callback time to arrive before the empty check.
        assertTrue(AdIronSource.staticPrepareVideo());
        settle();
        assertEquals(List.of(), events.list());

        assertTrue(AdIronSource.staticShowVideo());
        // The show brings open, complete and close, and then auto-caching loads the next video:
        // exactly four callbacks.
        events.waitFor("video opened", "video completed", "video closed", "video loaded");
        settle();
        assertEquals(4, events.list().size());
    }

    @Test
    public void rewardedVideoInManualCacheMode() {
        // Manual cache mode: nothing is loaded or loading until prepare is called.
        init(false, true);
        assertFalse(AdIronSource.staticIsVideoReady());
        assertFalse(AdIronSource.staticIsVideoLoading());
        assertTrue(AdIronSource.staticPrepareVideo());
        assertTrue(AdIronSource.staticIsVideoLoading());
        events.waitFor("video loaded");
        assertTrue(AdIronSource.staticIsVideoReady());
        // preparing a video that is already there only reports it loaded again
        events.clear();
        assertTrue(AdIronSource.staticPrepareVideo());
        events.waitFor("video loaded");
        settle();
        // Exactly one event after settling means the repeat prepare started nothing else that
        // calls back.
        assertEquals(1, events.list().size());

        events.clear();
        assertTrue(AdIronSource.staticShowVideo());
        events.waitFor("video opened", "video completed", "video closed");
        settle();
        assertEquals(3, events.list().size());
        // In manual mode nothing reloads a shown video, so a second show returns false.
        assertFalse(AdIronSource.staticShowVideo());

        // AdIronSource still counts a video that the SDK no longer has
        AdIronSource.getInstance()._isVideoCached = true;
        AdIronSource.getInstance()._videoCachedDate = System.currentTimeMillis();
        // With the cached flag forced and a fresh date, show returns true, and the SDK answers
        // with the failed-to-open callback.
        assertTrue(AdIronSource.staticShowVideo());
        events.waitFor("video failed to open");
    }

    @Test
    public void eachShownAdReportsItsRevenueOnlyWhenImpressionsAreEnabled() {
        // Impressions off: a full interstitial load, show and close produces no paid event.
        init(false, true);
        AdIronSource.staticPrepareInterstitial();
        events.waitFor("interstitial loaded");
        AdIronSource.staticShowInterstitial();
        events.waitFor("interstitial closed");
        settle();
        assertTrue(events.list().stream().noneMatch(event -> event.startsWith("paid")));

        // Re-init needs the singleton cleared. With impressions on, showing a rewarded video
        // reports one paid event carrying value, network, ad unit and instance.
        AdIronSource._instance = null;
        events.clear();
        init(true, true);
        AdIronSource.staticPrepareVideo();
        events.waitFor("video loaded");
        AdIronSource.staticShowVideo();
        events.waitFor("paid 0.0125 ironSource rewarded_video Bidding");
    }

    @Test
    public void consentAndTestSuiteReachTheAdSdks() {
        // These calls need no init and are checked through the SDK log lines. adConsent(false)
        // shows up as consent status 0.
        AdIronSource.adConsent(true);
        AdMintegral.adConsent(false);
        AdIronSource.showIronSourceTestSuite();
        assertTrue(logs("IronSource").contains("setConsent true"));
        assertTrue(logs("MBridge").contains("setConsentStatus 0"));
        assertTrue(logs("IronSource").contains("launchTestSuite: test suite opened"));
    }

    @Test
    public void theAdSdkFollowsTheActivityOnceInitHasRun() {
        // Before init no pause reaches the SDK log, because no lifecycle listener is registered
        // yet.
        controller.pause().resume();
        assertFalse(logs("IronSource").contains("onPause BCAppActivity"));

        init(false, true);
        // After init, one pause-resume cycle logs exactly one onPause and one onResume in that
        // order, so the wrapper is registered once.
        controller.pause().resume();
        assertEquals(List.of("onPause BCAppActivity", "onResume BCAppActivity"),
                logs("IronSource").stream().filter(line -> line.startsWith("on")).toList());
    }

    @Test
    public void loadingTimesOutAfterTwoMinutesAndCachedAdsAfterFiftyMinutes() {
        init(false, true);
        AdIronSource ad = AdIronSource.getInstance();
        long now = System.currentTimeMillis();

        // A load date 121,000 ms old (two minutes plus one second) counts as timed out. The
        // loading query returns false and resets the load date to 0.
        ad._interstitialLoadDate = now - 2 * 60 * 1000 - 1000;
        assertFalse(AdIronSource.staticIsInterstitialLoading());
        assertEquals(0, ad._interstitialLoadDate);
        ad._videoLoadDate = now - 2 * 60 * 1000 - 1000;
        assertFalse(AdIronSource.staticIsVideoLoading());

        // Cached ads expire after fifty minutes. At 51 minutes (3,060,000 ms) the ad is not ready;
        // at 49 minutes (2,940,000 ms) it is.
        ad._isInterstitialCached = true;
        ad._interstitialCachedDate = now - 51 * 60 * 1000;
        assertFalse(AdIronSource.staticIsInterstitialReady());
        ad._interstitialCachedDate = now - 49 * 60 * 1000;
        assertTrue(AdIronSource.staticIsInterstitialReady());

        // Manual cache mode applies the same fifty-minute limit to videos.
        ad._isVideoCached = true;
        ad._videoCachedDate = now - 51 * 60 * 1000;
        assertFalse(AdIronSource.staticIsVideoReady());
        // auto-cache mode keeps its video however old it is
        ad._isAutoCacheDisabled = false;
        assertTrue(AdIronSource.staticIsVideoReady());
    }
}
