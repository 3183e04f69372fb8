/*
 * Wraps the IronSource mediation SDK for interstitial and rewarded-video ads behind static entry
 * points, which post work to the app activity's UI thread and act on one shared instance. Init
 * registers SDK listeners, then starts the SDK init on a worker thread and a watchdog thread that
 * times how long that call blocks. OnInitCompleted is sent only after the SDK reports completion
 * and a block time has been recorded. SDK events update cached and loading flags and timestamps
 * under per-ad-type locks, and each event is relayed to AdIronSourceListener on a fresh thread.
 * Readiness checks add local limits: a 50-minute cache expiry and a 2-minute load timeout, which
 * apply to video only in manual-cache mode.
 */
package com.zaldalin.puzzle.bigcoolad;

import android.app.Activity;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCLifecycleListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCLifecycleManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

// IronSource广告集成

public class AdIronSource implements BCLifecycleListener {
    /**
     * Guards lazy creation of _instance in getInstance; only the creation is synchronized, not the
     * read on return.
     */
    public static Object _instanceLock = new Object();
    public static AdIronSource _instance = null;
    /**
     * Watchdog delay in milliseconds. After sleeping this long, the watchdog checks whether
     * doInit's init call has recorded its duration; if not, it records 6000 / 1000 = 6 seconds
     * (integer division, then widened to float) as the block time.
     */
    public static final long kANRTimeCheck = 6000;

    /**
     * Set by Init and passed to IronSource.init in doInit; the static entry points look up
     * BCAppActivity.getInstance() instead.
     */
    public BCAppActivity _appActivity = null;

    /**
     * Set only by the SDK's initialization-complete callback. _isIniting makes repeated Init calls
     * no-ops while that callback is still pending.
     */
    public boolean _isInited = false;
    public boolean _isIniting = false;
    /**
     * Guards the init flags and the block-time pair, which are shared by Init, the doInit worker,
     * the watchdog thread and the SDK callback.
     */
    public final Object _initingLock = new Object();
    /**
     * Becomes true once doInit finishes its init call or the watchdog fires. _blockTimeDetected
     * holds the seconds written by whichever came last, and onCallbackInitCompleted reports that
     * value.
     */
    public boolean _isBlockTimeDetected = false;
    public float _blockTimeDetected = 0.0f;

    public String _appKey = null;
    /**
     * True selects manual rewarded-video loading through prepareVideo, with local expiry and
     * timeout checks. False leaves video loading to the SDK and turns those checks off.
     */
    public boolean _isAutoCacheDisabled = false;
    public AdIronSourceListener _listener = null;

    /**
     * These flags make each register* method run once. The video flag is shared by the manual and
     * auto listeners, so only the first one registered takes effect.
     */
    public boolean _isActivityLifecycleRegistered = false;
    public boolean _isInterstitialListenerRegistered = false;
    public boolean _isVideoListenerRegistered = false;
    public boolean _isImpressionListenerRegistered = false;

    // 插屏
    public boolean _isInterstitialCached = false;
    /**
     * Wall-clock milliseconds when the interstitial was marked cached, used for the 50-minute
     * expiry; 0 means none.
     */
    public long _interstitialCachedDate = 0;
    /**
     * Wall-clock milliseconds when loadInterstitial was requested. A nonzero value means a load is
     * pending until a load event, a failure or the 2-minute timeout clears it.
     */
    public long _interstitialLoadDate = 0;
    public final Object _interstitialCacheLock = new Object();

    // 视频
    public boolean _isVideoCached = false;
    /**
     * Same meaning as the interstitial pair, but the video timestamps are checked for expiry and
     * timeout only in manual-cache mode.
     */
    public long _videoCachedDate = 0;
    public long _videoLoadDate = 0;
    public final Object _videoCacheLock = new Object();

    // 视频播放状态
    public boolean _isVideoPlayFinished = false;
    /**
     * Set by the reward event and the close event respectively. OnVideoCompleted fires when the
     * second of the two arrives, in either order, and both flags are then cleared.
     */
    public boolean _isVideoDidClose = false;
    public final Object _videoPlayStatusLock = new Object();

    /**
     * Passes the consent value straight to the SDK; it needs neither Init nor the UI thread.
     */
    public static void adConsent(boolean consent) {
        IronSource.setConsent(consent);
    }

    /**
     * Lazily creates the single shared instance; every static entry point and posted runnable goes
     * through this.
     */
    public static AdIronSource getInstance() {
        synchronized (_instanceLock) {
            if (_instance == null) {
                _instance = new AdIronSource();
            }
        }
        return _instance;
    }

    /**
     * Posts to the UI thread, sets the test-suite metadata, then launches the suite, so the
     * metadata is in place before launch. It does not check whether BCAppActivity.getInstance()
     * returns null.
     */
    public static void showIronSourceTestSuite() {
        final BCAppActivity instance = BCAppActivity.getInstance();
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setMetaData("is_test_suite", "enable");
                IronSource.launchTestSuite(BCAppActivity.getInstance());
            }
        });
    }

    /**
     * With no activity, failure is reported on a new thread, so the caller never gets the callback
     * synchronously. Otherwise Init is posted to the UI thread. Exceptions thrown here are
     * swallowed and produce no callback.
     */
    public static void staticInit(final String appKey, final boolean enableImpression, final boolean disableAutoCache, final AdIronSourceListener listener) {
        try {
            final BCAppActivity instance = BCAppActivity.getInstance();
            if (instance == null) {
                // init failed
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.OnInitFailed();
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }).start();
                return;
            }

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdIronSource ad = AdIronSource.getInstance();
                    ad.Init(instance, appKey, enableImpression, disableAutoCache, listener);
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * The static query wrappers run on the calling thread, not the UI thread, and turn any
     * exception into false.
     */
    public static boolean staticIsInterstitialLoading() {
        try {
            AdIronSource ad = AdIronSource.getInstance();
            return ad.isInterstitialLoading();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean staticIsInterstitialReady() {
        try {
            AdIronSource ad = AdIronSource.getInstance();
            return ad.isInterstitialReady();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean staticIsVideoLoading() {
        try {
            AdIronSource ad = AdIronSource.getInstance();
            return ad.isVideoLoading();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean staticIsVideoReady() {
        try {
            AdIronSource ad = AdIronSource.getInstance();
            return ad.isVideoReady();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true once the prepare is posted, not when the load succeeds. The result of
     * prepareInterstitial, including a not-initialized false, is discarded.
     */
    public static boolean staticPrepareInterstitial() {
        try {
            final BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdIronSource ad = AdIronSource.getInstance();
                    ad.prepareInterstitial();
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A false from prepareVideo (not initialized, or an exception) becomes OnVideoFailedToLoad, so
     * the caller hears back. In auto-cache mode prepareVideo returns true at once and sends no
     * callback from here.
     */
    public static boolean staticPrepareVideo() {
        try {
            final BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdIronSource ad = AdIronSource.getInstance();
                    if (ad.prepareVideo() == false) {
                        // 无法准备
                        ad.onCallbackVideoFailedToLoad();
                    }
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Readiness is sampled before posting and returned as the result. The show happens later on
     * the UI thread, and its outcome does not change the return value.
     */
    public static boolean staticShowInterstitial() {
        try {
            final AdIronSource ad = AdIronSource.getInstance();
            final boolean result = ad.isInterstitialReady();

            final BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.showInterstitial();
                }
            });
            return result;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns readiness sampled up front. Failure to show is reported when there is no activity,
     * or when the video was ready here but showVideo finds nothing to show on the UI thread. If
     * the video was not ready up front, this method sends no failure callback.
     */
    public static boolean staticShowVideo() {
        try {
            final AdIronSource ad = AdIronSource.getInstance();
            final boolean result = ad.isVideoReady();

            final BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                ad.onCallbackVideoFailedToShow();
                return false;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean show = ad.showVideo();
                    if (result && show == false) {
                        ad.onCallbackVideoFailedToShow();
                    }
                }
            });
            return result;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * staticInit runs this on the UI thread. It stores the configuration, registers the lifecycle
     * listener, the interstitial listener, the chosen video listener and optionally impressions,
     * then starts doInit and the watchdog on separate threads. After init starts, later calls
     * return early and their arguments are ignored.
     */
    public void Init(BCAppActivity activity, String appKey, boolean enableImpression, boolean disableAutoCache, AdIronSourceListener listener) {
        if (_isInited == true || _isIniting == true) {
            return;
        }
        this._appKey = appKey;
        this._appActivity = activity;
        this._isAutoCacheDisabled = disableAutoCache;
        this._listener = listener;

        // Block-time state is reset before any thread starts, so a leftover value cannot satisfy
        // onCallbackInitCompleted.
        synchronized (_initingLock) {
            _isIniting = true;
            _isBlockTimeDetected = false;
            _blockTimeDetected = 0.0f;
        }

        // 注册Activity生命周期，监听生命周期方法
        registerActivityLifecycle();

        // 注册插屏监听
        registerInterstitialListener();
        // Because the video listener flag is shared, this manual-or-auto choice is fixed by the
        // first Init.
        if (_isAutoCacheDisabled) {
            // 注册视频手动缓存监听
            registerManualCacheVideoListener();
        } else {
            // 注册视频缓存监听
            registerAutoCacheVideoListener();
        }

        if (enableImpression) {
            // 注册广告impression收益回调监听
            registerImpressionListener();
        }

        // 初始化逻辑
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        }).start();

        // ANR检测
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(AdIronSource.kANRTimeCheck);

                    float blockSec = 0;
                    // If doInit has already recorded its duration, blockSec stays 0 and nothing is
                    // reported. Otherwise the init call is still running after 6 seconds, so 6.0
                    // is recorded and sent through OnBlockTimeDetected. The 0.5 threshold only
                    // separates these two cases.
                    synchronized (_initingLock) {
                        if (_isBlockTimeDetected == false) {
                            _isBlockTimeDetected = true;
                            blockSec = AdIronSource.kANRTimeCheck / 1000;
                            _blockTimeDetected = blockSec;
                        }
                    }

                    if (blockSec > 0.5) {
                        onCallbackBlockTimeDetected(blockSec);
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Calls IronSource.init for rewarded video and interstitial and measures how long the call
     * itself takes; for example, 1500 ms gives 1.5 seconds. onCallbackInitCompleted is called from
     * both the SDK callback and the end of this method, so whichever comes second passes its gate.
     */
    public void doInit() {
        long s = System.currentTimeMillis();

        IronSource.init(_appActivity, _appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                synchronized (_initingLock) {
                    _isInited = true;
                    _isIniting = false;
                }
                onCallbackInitCompleted();
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

        long e = System.currentTimeMillis();
        long t = e - s;
        // Replaces any watchdog value with the measured duration, so OnInitCompleted reports how
        // long the call actually took.
        synchronized (_initingLock) {
            _blockTimeDetected = (float) (t / 1000.0);
            _isBlockTimeDetected = true;
        }
        onCallbackInitCompleted();
    }

    // 插屏是否缓存过期 50分钟
    public boolean isCachedInterstitialOutdated() {
        // Expired means cached and older than 50 * 60 * 1000 = 3,000,000 ms; for example, a check
        // at cache time plus 3,000,001 ms returns true. This only reports expiry;
        // prepareInterstitial clears the state.
        try {
            if (_isInterstitialCached == true && System.currentTimeMillis() - _interstitialCachedDate > 50 * 60 * 1000) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    // 视频是否缓存过期 50分钟
    public boolean isCachedVideoOutdated() {
        // In auto-cache mode the SDK manages freshness, so cached videos never expire locally.
        if (!_isAutoCacheDisabled) {
            return false;
        }
        try {
            if (_isVideoCached == true && System.currentTimeMillis() - _videoCachedDate > 50 * 60 * 1000) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    // 是否正在准备插屏广告
    public boolean isInterstitialLoading() {
        // Pending means a load timestamp exists and is under 2 minutes old. The timeout check also
        // clears the timestamp, so after one expired query the load is no longer reported.
        synchronized (_interstitialCacheLock) {
            if (_interstitialLoadDate > 0 && isLoadInterstitialTimeout() == false) {
                return true;
            }
        }
        return false;
    }

    // 检测插屏是否准备好
    public boolean isInterstitialReady() {
        // A cached interstitial older than 50 minutes reports not ready even though the flag is
        // still set. The SDK's own readiness is not consulted here.
        synchronized (_interstitialCacheLock) {
            if (_isInterstitialCached == true && isCachedInterstitialOutdated() == false) {
                return true;
            }
        }
        return false;
    }

    // 是否加载插屏超时 2*60*1000毫秒
    public boolean isLoadInterstitialTimeout() {
        try {
            // The limit is 2 * 60 * 1000.0 = 120,000 ms, compared as a double. When it has passed,
            // _interstitialLoadDate is cleared as a side effect, so prepareInterstitial will
            // request a new load.
            if (_interstitialLoadDate > 0 && System.currentTimeMillis() - _interstitialLoadDate > 2 * 60 * 1000.0) {
                _interstitialLoadDate = 0;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 是否加载视频超时 2*60*1000毫秒
    public boolean isPreparingVideoTimeout() {
        // Applies the same two-minute rule to manual video loads. It is always false in auto-cache
        // mode, where prepareVideo never sets a load timestamp.
        if (!_isAutoCacheDisabled) {
            return false;
        }
        try {
            if (_videoLoadDate > 0 && System.currentTimeMillis() - _videoLoadDate > 2 * 60 * 1000.0) {
                _videoLoadDate = 0;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 是否正在加载视频
    public boolean isVideoLoading() {
        // In manual mode, loading means a pending prepareVideo request that has not timed out. In
        // auto mode, the video counts as loading after init whenever none is cached, since the SDK
        // loads on its own.
        synchronized (_videoCacheLock) {
            if (_isAutoCacheDisabled) {
                if (_videoLoadDate > 0 && isPreparingVideoTimeout() == false) {
                    return true;
                }
            } else {
                if (_isInited == true && _isVideoCached == false) {
                    return true;
                }
            }
        }
        return false;
    }

    // 检测视频是否准备好
    public boolean isVideoReady() {
        // Manual mode applies the 50-minute expiry. Auto mode relies only on the availability flag
        // set by SDK events.
        synchronized (_videoCacheLock) {
            if (_isAutoCacheDisabled) {
                if (_isVideoCached == true && isCachedVideoOutdated() == false) {
                    return true;
                }
            } else {
                if (_isVideoCached == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called directly on the watchdog thread; any exception from the listener is swallowed.
     */
    public void onCallbackBlockTimeDetected(float blockSec) {
        try {
            if (_listener != null) {
                _listener.OnBlockTimeDetected(blockSec);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns early until both the block time has been recorded and the SDK has reported
     * completion. The listener then runs on its own thread, with the block time read under the
     * lock.
     */
    public void onCallbackInitCompleted() {
        synchronized (_initingLock) {
            if (_isBlockTimeDetected == false) {
                return;
            }
            if (_isInited == false) {
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                float blockSec = 0;
                synchronized (_initingLock) {
                    blockSec = _blockTimeDetected;
                }

                try {
                    if (_listener != null) {
                        _listener.OnInitCompleted(blockSec);
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Each onCallback* method relays one event on a new thread and swallows listener exceptions.
     * Listener code therefore never runs on the SDK callback thread, and the order of two relayed
     * events is not guaranteed.
     */
    public void onCallbackInterstitialDidClose() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialClosed();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackInterstitialDidLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialLoaded();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackInterstitialDidShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialOpened();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackInterstitialFailedToLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialFailedToLoad();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Null names from the impression data are replaced with empty strings, so the listener always
     * receives non-null strings.
     */
    public void onCallbackPaidEvent(final double value, final String _adNetwork, final String _adUnit, final String _instanceName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        String adNetwork = _adNetwork;
                        String adUnit = _adUnit;
                        String instanceName = _instanceName;
                        if (adNetwork == null) {
                            adNetwork = "";
                        }
                        if (adUnit == null) {
                            adUnit = "";
                        }
                        if (instanceName == null) {
                            instanceName = "";
                        }
                        _listener.OnPaidEvent(value, adNetwork, adUnit, instanceName);
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Reached only from the reward/close pairing, never directly from an SDK event.
     */
    public void onCallbackVideoCompleted() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoCompleted();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackVideoDidClose() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoClosed();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackVideoDidLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoLoaded();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackVideoDidShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoOpened();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onCallbackVideoFailedToLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoFailedToLoad();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Reached from the SDK's show-failed event and from staticShowVideo when showing is
     * impossible.
     */
    public void onCallbackVideoFailedToShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoFailedToOpen();
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    public void onInterstitialAdDidClose() {
        onCallbackInterstitialDidClose();
    }

    /**
     * Clears the pending timestamp, the cached flag and the cache time together, so
     * isInterstitialLoading and isInterstitialReady both return false afterwards.
     */
    public void onInterstitialAdFailedToLoad() {
        synchronized (_interstitialCacheLock) {
            _interstitialLoadDate = 0;
            _isInterstitialCached = false;
            _interstitialCachedDate = 0;
        }
        onCallbackInterstitialFailedToLoad();
    }

    /**
     * Interstitial show failures are not relayed to the listener.
     */
    public void onInterstitialAdFailedToShow() {
    }

    /**
     * Records the cache time for the 50-minute expiry and ends the pending load before notifying
     * the listener.
     */
    public void onInterstitialAdLoaded() {
        synchronized (_interstitialCacheLock) {
            _interstitialLoadDate = 0;
            _isInterstitialCached = true;
            _interstitialCachedDate = System.currentTimeMillis();
        }
        onCallbackInterstitialDidLoad();
    }

    public void onInterstitialAdShowed() {
        onCallbackInterstitialDidShow();
    }

    /**
     * Reaches here through BCLifecycleManager after registerActivityLifecycle; SDK exceptions are
     * ignored.
     */
    @Override
    public void onPause(Activity activity) {
        try {
            IronSource.onPause(activity);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            IronSource.onResume(activity);
        } catch (Exception ignore) {
        }
    }

    /**
     * If the reward already arrived, fires OnVideoCompleted and clears both flags; otherwise it
     * leaves the close flag set for onVideoAdEarnedReward. OnVideoClosed is relayed in every case.
     * For example, reward then close gives completed plus closed, while close without a reward
     * gives only closed.
     */
    public void onVideoAdClosed() {
        boolean needCallback = false;
        synchronized (_videoPlayStatusLock) {
            _isVideoDidClose = true;
            if (_isVideoPlayFinished == true) {
                _isVideoPlayFinished = false;
                _isVideoDidClose = false;
                needCallback = true;
            }
        }

        if (needCallback == true) {
            onCallbackVideoCompleted();
        }
        onCallbackVideoDidClose();
    }

    /**
     * Mirrors onVideoAdClosed: a reward before the close only sets the flag, while a reward after
     * the close fires OnVideoCompleted.
     */
    public void onVideoAdEarnedReward() {
        boolean needCallback = false;
        synchronized (_videoPlayStatusLock) {
            _isVideoPlayFinished = true;
            if (_isVideoDidClose == true) {
                _isVideoPlayFinished = false;
                _isVideoDidClose = false;
                needCallback = true;
            }
        }
        if (needCallback == true) {
            onCallbackVideoCompleted();
        }
    }

    /**
     * Handles both the manual load-failed event and the auto listener's unavailable event.
     */
    public void onVideoAdFailedToLoad() {
        synchronized (_videoCacheLock) {
            _isVideoCached = false;
            _videoCachedDate = 0;
            _videoLoadDate = 0;
        }
        onCallbackVideoFailedToLoad();
    }

    public void onVideoAdFailedToShow() {
        onCallbackVideoFailedToShow();
    }

    /**
     * Handles both the manual ready event and the auto available event. The timestamp feeds the
     * manual-mode expiry.
     */
    public void onVideoAdLoaded() {
        synchronized (_videoCacheLock) {
            _isVideoCached = true;
            _videoCachedDate = System.currentTimeMillis();
            _videoLoadDate = 0;
        }
        onCallbackVideoDidLoad();
    }

    public void onVideoAdShowed() {
        onCallbackVideoDidShow();
    }

    // 准备插屏广告，如果已经在准备中，忽略
    public boolean prepareInterstitial() {
        // Returns false if not initialized, on an exception, or if the SDK already has an
        // interstitial; in that last case it is marked cached and OnInterstitialLoaded fires.
        // Returns true when a load is started or one is still pending within 2 minutes. An expired
        // cache is cleared first so a fresh load can replace it.
        try {
            synchronized (_initingLock) {
                if (_isInited == false) {
                    return false;
                }
            }

            if (isCachedInterstitialOutdated() == true) {
                synchronized (_interstitialCacheLock) {
                    _isInterstitialCached = false;
                    _interstitialCachedDate = 0;
                    _interstitialLoadDate = 0;
                }
            }

            if (IronSource.isInterstitialReady()) {
                synchronized (_interstitialCacheLock) {
                    _isInterstitialCached = true;
                    // Keeps an existing cache time, so repeated prepares do not extend the
                    // 50-minute window.
                    if (_interstitialCachedDate == 0) {
                        _interstitialCachedDate = System.currentTimeMillis();
                    }
                    _interstitialLoadDate = 0;
                }

                onCallbackInterstitialDidLoad();
                return false;
            }

            // A load requested less than 2 minutes ago is left to finish rather than requested
            // again. An expired one is cleared by the timeout check, and the code falls through to
            // request a new load.
            if (_interstitialLoadDate > 0 && isLoadInterstitialTimeout() == false) {
                return true;
            }

            // The timestamp is set before loadInterstitial, so isInterstitialLoading already
            // reports true while the request is in flight.
            synchronized (_interstitialCacheLock) {
                _interstitialLoadDate = System.currentTimeMillis();
                _isInterstitialCached = false;
                _interstitialCachedDate = 0;
            }

            IronSource.loadInterstitial();
            return true;
        } catch (Exception e) {
            _interstitialLoadDate = 0;
            return false;
        }
    }

    // 准备视频广告，如果已经在准备中，忽略
    public boolean prepareVideo() {
        // Follows the same steps as prepareInterstitial, but returns true when a video is already
        // available, and returns true at once in auto-cache mode. False means not initialized or
        // an exception, which staticPrepareVideo reports as a load failure.
        if (!_isAutoCacheDisabled) {
            return true;
        }
        try {
            synchronized (_initingLock) {
                if (_isInited == false) {
                    return false;
                }
            }

            if (isCachedVideoOutdated() == true) {
                synchronized (_videoCacheLock) {
                    _isVideoCached = false;
                    _videoCachedDate = 0;
                    _videoLoadDate = 0;
                }
            }

            if (IronSource.isRewardedVideoAvailable()) {
                synchronized (_videoCacheLock) {
                    _isVideoCached = true;
                    if (_videoCachedDate == 0) {
                        _videoCachedDate = System.currentTimeMillis();
                    }
                    _videoLoadDate = 0;
                }

                onCallbackVideoDidLoad();
                return true;
            }

            if (_videoLoadDate > 0 && isPreparingVideoTimeout() == false) {
                return true;
            }

            synchronized (_videoCacheLock) {
                _videoLoadDate = System.currentTimeMillis();
                _isVideoCached = false;
                _videoCachedDate = 0;
            }

            IronSource.loadRewardedVideo();
            return true;
        } catch (Exception e) {
            _videoLoadDate = 0;
            return false;
        }
    }

    /**
     * Manual-load listener: the ready and load-failed events set the cache flags, while the reward
     * and close events feed the completion pairing. Clicks are ignored.
     */
    public void registerManualCacheVideoListener() {
        if (_isVideoListenerRegistered == true) {
            return;
        }
        _isVideoListenerRegistered = true;
        IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                onVideoAdClosed();
            }

            /**
             * Invoked when loading a rewarded video has failed.
             */
            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                onVideoAdFailedToLoad();
            }

            /**
             * Invoked when the user has earned the reward.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // Grant a reward.
                onVideoAdEarnedReward();
            }

            /**
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                onVideoAdFailedToShow();
            }

            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                onVideoAdShowed();
            }

            /**
             * Invoked when a rewarded video has finished loading.
             */
            @Override
            public void onAdReady(AdInfo adInfo) {
                onVideoAdLoaded();
            }

            /**
             * Invoked when the user clicks on the RewardedVideo ad
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }
        });
    }

    /**
     * Adds this object to BCLifecycleManager once, so onPause and onResume reach the SDK.
     */
    public void registerActivityLifecycle() {
        if (_isActivityLifecycleRegistered == true) {
            return;
        }
        _isActivityLifecycleRegistered = true;

        BCLifecycleManager.addListener(this);
    }

    /**
     * Auto-cache listener: the available and unavailable events map onto the same loaded and
     * failed handlers used for manual loads.
     */
    public void registerAutoCacheVideoListener() {
        if (_isVideoListenerRegistered == true) {
            return;
        }
        _isVideoListenerRegistered = true;
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                onVideoAdClosed();
            }

            /**
             * Invoked when a rewarded video becomes available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                onVideoAdLoaded();
            }

            /**
             * Invoked when no rewarded video is available.
             */
            @Override
            public void onAdUnavailable() {
                onVideoAdFailedToLoad();
            }

            /**
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                onVideoAdFailedToShow();
            }

            /**
             * Invoked when the RewardedVideo ad view has opened.
             * Your activity will lose focus. Please avoid performing heavy
             * tasks till the video is closed.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                onVideoAdShowed();
            }

            /**
             * Invoked when the user has earned the reward.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // Grant a reward.
                onVideoAdEarnedReward();
            }

            /**
             * Invoked when the user clicks on the RewardedVideo ad
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }
        });
    }

    /**
     * Null data and zero-revenue impressions are dropped. Every other impression becomes
     * OnPaidEvent with its revenue and the network, unit and instance names.
     */
    public void registerImpressionListener() {
        if (_isImpressionListenerRegistered == true) {
            return;
        }
        _isImpressionListenerRegistered = true;
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (impressionData == null) {
                    return;
                }
                try {
                    double revenue = impressionData.getRevenue();
                    if (revenue == 0) {
                        // 0收益，忽略
                        return;
                    }
                    String adNetwork = impressionData.getAdNetwork();
                    String adUnit = impressionData.getAdUnit();
                    String instanceName = impressionData.getInstanceName();
                    onCallbackPaidEvent(revenue, adNetwork, adUnit, instanceName);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Show-succeeded and click events are ignored; the other events map to the onInterstitialAd*
     * handlers.
     */
    public void registerInterstitialListener() {
        if (_isInterstitialListenerRegistered == true) {
            return;
        }
        _isInterstitialListenerRegistered = true;
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                onInterstitialAdLoaded();
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                onInterstitialAdFailedToLoad();
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                onInterstitialAdShowed();
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                onInterstitialAdFailedToShow();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                onInterstitialAdDidClose();
            }
        });
    }

    // 显示插屏广告，返回值标识是否可以展示
    public boolean showInterstitial() {
        // Clears the local cached flag before showing, so readiness stays false until the next
        // load event or prepare. Returns whether the SDK had an interstitial to show.
        try {
            synchronized (_interstitialCacheLock) {
                _isInterstitialCached = false;
                _interstitialCachedDate = 0;
            }

            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 显示视频广告，返回值标识是否可以展示
    public boolean showVideo() {
        // Also resets the reward/close pairing flags just before showing, so a reward or close
        // left from an earlier video cannot complete this one. Returns whether the SDK had a video
        // to show.
        try {
            synchronized (_videoCacheLock) {
                _videoCachedDate = 0;
                _isVideoCached = false;
            }

            if (IronSource.isRewardedVideoAvailable()) {
                synchronized (_videoPlayStatusLock) {
                    _isVideoPlayFinished = false;
                    _isVideoDidClose = false;
                }

                IronSource.showRewardedVideo();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
