/*
 * Boots the game as the launcher would, then makes the game's init calls for consent, ads,
 * analytics and purchases, printing each callback that comes back. Robolectric resolves the launch
 * intent from the manifest and drives the activity through setup. After that,
 * BCAppActivity.getInstance supplies the activity the modules work with. A store product is seeded
 * before the purchase manager starts, so the price request has something to answer. The closing
 * loop keeps the main looper turning so that callbacks posted from other threads get delivered.
 */
package com.zaldalin.puzzle.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.zaldalin.puzzle.bigcoolad.AdIronSource;
import com.zaldalin.puzzle.bigcoolad.AdIronSourceListener;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsent;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentListener;
import com.zaldalin.puzzle.bigcoolanalysis.Umeng.UmengManager;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPListener;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPManager;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as Android would (the manifest's launcher activity) and plays the game scripts'
 * part: the init calls, with listeners that print what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Prefixes each line with [game] so these lines stand apart from other console output.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Runs under the Robolectric runner, which supplies the Android runtime. It asserts nothing,
     * so it fails only if a call throws or the sleep is interrupted.
     */
    @Test
    public void start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, post-create, resume and visible in order. So onCreate has set
        // the static instance, and the lifecycle and IAP resume hooks have already run before any
        // module is initialised.
        Robolectric.buildActivity(BCAppActivity.class, launch).setup();
        BCAppActivity activity = BCAppActivity.getInstance();
        print("started " + launch.getComponent().getShortClassName() + ", engine view " + activity.getUnityPlayer());

        // Which consent callbacks fire depends on whether a form is needed; AdConsentTest shows a
        // US locale giving only the completed callback.
        new AdConsent(activity, new AdConsentListener() {
            public void onConsentFormDidCache() { print("consent: form ready"); }
            public void onConsentUpdateFormDidCache() { print("consent: options form ready"); }
            public void onConsentCompleted() { print("consent: completed"); }
        }).prepare();

        // The booleans are the ones AdIronSourceTest calls enableImpression and disableAutoCache.
        // Here impressions are on and auto-caching stays enabled, so rewarded videos load without
        // a prepare call and paid events are reported.
        AdIronSource.staticInit("example-app-key", true, false, new AdIronSourceListener() {
            public void OnInitCompleted(float seconds) { print("ads: init completed in " + seconds + " s"); }
            public void OnInitFailed() { print("ads: init failed"); }
            public void OnInterstitialLoaded() { print("ads: interstitial loaded"); }
            public void OnInterstitialFailedToLoad() { print("ads: interstitial failed to load"); }
            public void OnInterstitialOpened() { print("ads: interstitial opened"); }
            public void OnInterstitialClosed() { print("ads: interstitial closed"); }
            public void OnPaidEvent(double value, String network, String unit, String instance) { print("ads: paid " + value); }
            public void OnVideoLoaded() { print("ads: video loaded"); }
            public void OnVideoFailedToLoad() { print("ads: video failed to load"); }
            public void OnVideoOpened() { print("ads: video opened"); }
            public void OnVideoClosed() { print("ads: video closed"); }
            public void OnVideoFailedToOpen() { print("ads: video failed to open"); }
            public void OnVideoCompleted() { print("ads: video completed"); }
            public void OnBlockTimeDetected(float seconds) { print("ads: blocked " + seconds + " s"); }
        });

        // Init also registers the lifecycle callbacks that pass activity pause and resume to the
        // analytics session.
        UmengManager.init("example-umeng-key");

        // Seeded before the purchase manager starts, with the type and the price that the price
        // callback prints.
        PlayStore.addProduct("coins_100", BillingClient.SkuType.INAPP, "$0.99");
        // The last argument hands each key back unchanged.
        BCIAPManager.staticInit("the game's public key", new BCIAPListener() {
            public void onPurchaseCompleted(String productId, String purchaseKey, int quantity, int systemAlert) { print("iap: purchased " + productId); }
            public void onPurchaseCompletedMultiProducts(List<String> productIds, String purchaseKey, int quantity, int systemAlert) { print("iap: purchased " + productIds); }
            public void onPurchaseFailed(BCIAPProduct product, int errorCode) { print("iap: purchase failed " + errorCode); }
            public void onPurchasePending(BCIAPProduct product) { print("iap: purchase pending"); }
            // get(0) needs a non-empty answer; that holds because exactly one product is seeded
            // and requested.
            public void onRequestPricesCompleted(List<BCIAPProduct> products) { print("iap: price of coins_100 is " + products.get(0).getLocalizedPrice()); }
            public void onRequestPricesFailed() { print("iap: prices failed"); }
        }, key -> key);
        BCIAPManager.staticRequestPrices(List.of(new BCIAPProduct(1, "coins_100")));

        // Thirty rounds of idling plus 100 ms sleeps give about three seconds for cross-thread
        // callbacks to arrive before the method returns.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
