/*
 * Tests drive the game's purchase manager through its static calls against the PlayStore catalog
 * and check each outcome by the lines its listener records and the dialogs Robolectric saw. Before
 * each test, the manager singleton and its cached config are cleared and the store is reset, with
 * coins and gems as INAPP and vip as SUBS. The activity is then launched and the manager
 * initialized with the test RSA public key and a localizer that prefixes "L:". A flow pays only
 * when the test signs a JSON purchase and queues it; otherwise it ends USER_CANCELED. Purchases
 * not yet finished stay owned, so later restores and buys in the same test depend on them.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import static com.zaldalin.puzzle.TestSupport.idleUntil;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static com.zaldalin.puzzle.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.zaldalin.puzzle.TestSupport;
import com.zaldalin.puzzle.TestSupport.Events;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCIAPManagerTest {

    // the game's key pair, made by the test: no key ships, and the store stand-in signs nothing
    private static KeyPair gameKeys;
    /**
     * Signs purchases that must fail verification, because the manager only knows the public half
     * of gameKeys.
     */
    private static KeyPair otherKeys;

    /**
     * Collects one text line per listener callback. Tests match these lines exactly, so the
     * formats built below are part of every expectation.
     */
    private final Events events = new Events();
    // the game keeps one product object per id: the store's details are attached to it
    private final BCIAPProduct coins = new BCIAPProduct(1, "coins");
    private final BCIAPProduct gems = new BCIAPProduct(1, "gems");
    private ActivityController<BCAppActivity> controller;

    /**
     * Turns each callback into one line. For example, a completed coins purchase with order id
     * GPA.1, quantity 1 and system alert setting 0 becomes "completed coins GPA.1 1 0".
     */
    private final BCIAPListener listener = new BCIAPListener() {
        public void onPurchaseCompleted(String productId, String purchaseKey, int quantity, int systemAlert) {
            events.add("completed " + productId + " " + purchaseKey + " " + quantity + " " + systemAlert);
        }

        public void onPurchaseCompletedMultiProducts(List<String> productIds, String purchaseKey, int quantity, int systemAlert) {
            events.add("completed " + productIds + " " + purchaseKey);
        }

        public void onPurchaseFailed(BCIAPProduct product, int errorCode) {
            events.add("failed " + product.getProductID() + " " + errorCode);
        }

        public void onPurchasePending(BCIAPProduct product) {
            events.add("pending " + product.getProductID());
        }

        public void onRequestPricesCompleted(List<BCIAPProduct> products) {
            List<String> prices = new ArrayList<>();
            for (BCIAPProduct product : products) {
                // The " (sku)" suffix appears only when the product carries SkuDetails, which
                // tells the older details path apart from the ProductDetails one.
                prices.add(product.getProductID() + "=" + product.getLocalizedPrice()
                        + (product.getProductDetails().skuDetails != null ? " (sku)" : ""));
            }
            events.add("prices " + prices);
        }

        public void onRequestPricesFailed() {
            events.add("prices failed");
        }
    };

    /**
     * Made once for the class, since 2048-bit RSA generation is slow. Every test reuses both
     * pairs.
     */
    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        gameKeys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    @Before
    public void startTheGame() {
        // Cleared by reflection so each test starts with a fresh manager and config, not the ones
        // an earlier test left in these static fields.
        setStatic(BCIAPManager.class, "_sharedIAPManagerInstance", null);
        setStatic(BCIAPManager.class, "_cachedConfig", null);
        // Clearing also drops owned purchases. Otherwise a coins or gems flow left over from an
        // earlier test would answer ITEM_ALREADY_OWNED.
        PlayStore.clear();
        PlayStore.addProduct("coins", BillingClient.SkuType.INAPP, "$0.99");
        PlayStore.addProduct("gems", BillingClient.SkuType.INAPP, "$1.99");
        PlayStore.addProduct("vip", BillingClient.SkuType.SUBS, "$4.99");
        // Launched before initTheStore, so the manager is initialized with a running activity.
        controller = TestSupport.launch();
        initTheStore();
    }

    private void initTheStore() {
        // The public key goes in as Base64 of its X.509 encoding. The localizer makes localized
        // keys visible in assertions: "IAP.ThankYou" shows as "L:IAP.ThankYou".
        BCIAPManager.staticInit(Base64.getEncoder().encodeToString(gameKeys.getPublic().getEncoded()),
                listener, key -> "L:" + key);
        settle();
    }

    /**
     * Builds a purchase whose JSON holds the order id, a token "token-" plus that id, one product
     * id, quantity 1 and the given state. It then signs those exact JSON bytes with SHA1withRSA.
     * Consume and acknowledge later find the purchase in PlayStore by that token.
     */
    private static Purchase purchase(String orderId, String productId, int state, PrivateKey signer) throws Exception {
        String json = new JSONObject()
                .put("orderId", orderId)
                .put("purchaseToken", "token-" + orderId)
                .put("productIds", new JSONArray().put(productId))
                .put("quantity", 1)
                .put("purchaseState", state)
                .toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(json.getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    // the store itself answers unpaid: only the tests put a paid purchase in the next flow's way
    private static void deliverOnNextPurchase(Purchase purchase) {
        // Takes the same monitor as PlayStore's static synchronized methods, so this reflective
        // write cannot interleave with a flow reading or clearing purchaseToDeliver.
        synchronized (PlayStore.class) {
            setStatic(PlayStore.class, "purchaseToDeliver", purchase);
        }
    }

    /**
     * Queues one paid purchase signed with the game key and starts the flow. The flow takes the
     * queued purchase, so each call delivers exactly one.
     */
    private void buyPaid(String orderId, BCIAPProduct product) throws Exception {
        deliverOnNextPurchase(purchase(orderId, product.getProductID(), Purchase.PurchaseState.PURCHASED, gameKeys.getPrivate()));
        BCIAPManager.staticPurchaseProduct(product);
    }

    @Test
    public void initRestoresOwnedVerifiedPurchases() throws Exception {
        buyPaid("GPA.1", coins);
        events.waitFor("completed coins GPA.1 1 0");

        // the game starts again: its init restores what it owns and has not finished
        setStatic(BCIAPManager.class, "_sharedIAPManagerInstance", null);
        // Only the singleton is reset. The cached config and PlayStore's owned list both survive
        // this restart.
        events.clear();
        initTheStore();
        // GPA.1 was never finished, so PlayStore still owns it. The INAPP query at init returns
        // it, and it is reported as completed a second time.
        events.waitFor("completed coins GPA.1 1 0");
    }

    @Test
    public void pricesComeBackThroughProductDetailsAndThroughSkuDetails() {
        BCIAPManager.staticRequestPrices(List.of(coins));
        // With every feature on, the price comes through ProductDetails, so there is no suffix.
        events.waitFor("prices [coins=$0.99]");

        // Turning feature "fff" off is expected to send the next request down the SkuDetails path,
        // which the " (sku)" suffix marks.
        PlayStore.setFeatureSupported("fff", false);
        BCIAPManager.staticRequestPrices(List.of(gems));
        events.waitFor("prices [gems=$1.99 (sku)]");
    }

    @Test
    public void priceRequestsThatFindNothingFail() {
        // Three ways to find nothing: an empty request, an id the catalog lacks (the query answers
        // OK with an empty list), and a subscription while subscriptions are reported unsupported.
        BCIAPManager.staticRequestPrices(List.of());
        BCIAPManager.staticRequestPrices(List.of(new BCIAPProduct(1, "unknown")));
        PlayStore.setFeatureSupported("subscriptions", false);
        BCIAPManager.staticRequestPrices(List.of(new BCIAPProduct(BCIAPProduct.TYPE_SUBSCRIPTION, "vip")));
        // Waits for three events, settles, then compares the whole list, so a fourth callback
        // arriving late would also fail the test.
        idleUntil(() -> events.list().size() == 3, () -> "three failures; heard " + events.list());
        settle();
        assertEquals(List.of("prices failed", "prices failed", "prices failed"), events.list());
    }

    @Test
    public void unpaidPurchaseFailsWithCodeOneAndClosesTheWaitingScreen() {
        // Nothing is queued, so PlayStore answers USER_CANCELED (1), and the game is expected to
        // report code 1. The waiting dialog must already show when the call returns.
        BCIAPManager.staticPurchaseProduct(coins);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        assertTrue(waiting.isShowing());

        events.waitFor("failed coins 1");
        settle();
        // After the failure, the waiting dialog must be closed, not left over the game.
        assertFalse(waiting.isShowing());
    }

    @Test
    public void paidPurchaseSignedByTheGameKeyCompletes() throws Exception {
        buyPaid("GPA.2", coins);
        // The signature verifies against gameKeys. Quantity 1 comes from the JSON, and the
        // trailing 0 is the default system alert setting.
        events.waitFor("completed coins GPA.2 1 0");
        // The latest dialog is the flow's waiting screen, which success must close.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOldStoreSellsThroughSkuDetails() throws Exception {
        PlayStore.setFeatureSupported("fff", false);
        // With "fff" off, the sale goes through SkuDetails. The unlisted "ghost" must still fail
        // with code 3 on that path.
        buyPaid("GPA.10", coins);
        events.waitFor("completed coins GPA.10 1 0");
        BCIAPManager.staticPurchaseProduct(new BCIAPProduct(1, "ghost"));
        events.waitFor("failed ghost 3");
    }

    @Test
    public void failedPurchasesReportTheirCodes() throws Exception {
        // a product that the store doesn't list: code 3 and the localized failure dialog
        BCIAPManager.staticPurchaseProduct(new BCIAPProduct(1, "ghost"));
        events.waitFor("failed ghost 3");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message pass through the localizer, hence the "L:" prefix.
        assertEquals("L:IAP.PurchaseFailedTitle", shadowOf(alert).getTitle().toString());
        assertEquals("L:IAP.PurchaseFailedMessageInvalidProduct", shadowOf(alert).getMessage().toString());

        // signed by another key: code 7
        deliverOnNextPurchase(purchase("GPA.3", "coins", Purchase.PurchaseState.PURCHASED, otherKeys.getPrivate()));
        // No coins purchase is owned yet, so PlayStore delivers GPA.3 with OK, and the rejection
        // must come from checking the signature.
        BCIAPManager.staticPurchaseProduct(coins);
        events.waitFor("failed coins 7");

        // pending
        deliverOnNextPurchase(purchase("GPA.4", "gems", Purchase.PurchaseState.PENDING, gameKeys.getPrivate()));
        // A correctly signed PENDING purchase must reach onPurchasePending, not completion or
        // failure.
        BCIAPManager.staticPurchaseProduct(gems);
        events.waitFor("pending gems");
    }

    @Test
    public void finishingATransactionConsumesOrAcknowledgesIt() throws Exception {
        buyPaid("GPA.5", coins);
        events.waitFor("completed coins GPA.5 1 0");
        // Finishing with 0 is expected to consume GPA.5. PlayStore then no longer owns it, so the
        // next coins flow delivers GPA.6 instead of ITEM_ALREADY_OWNED.
        BCIAPManager.staticFinishTransaction("GPA.5", 0);
        settle();
        buyPaid("GPA.6", coins);
        events.waitFor("completed coins GPA.6 1 0");

        Purchase gemsPurchase = purchase("GPA.7", "gems", Purchase.PurchaseState.PURCHASED, gameKeys.getPrivate());
        deliverOnNextPurchase(gemsPurchase);
        BCIAPManager.staticPurchaseProduct(gems);
        events.waitFor("completed gems GPA.7 1 0");
        // Finishing with 1 acknowledges GPA.7 but keeps it owned. The gems flow at 292 therefore
        // gets ITEM_ALREADY_OWNED (7) from PlayStore, because the owned check comes before the
        // queue check, and the game reports it as code 9.
        BCIAPManager.staticFinishTransaction("GPA.7", 1);
        settle();
        assertTrue(gemsPurchase.isAcknowledged());
        BCIAPManager.staticPurchaseProduct(gems);
        events.waitFor("failed gems 9");
    }

    @Test
    public void resumeRestoresUnlessAPurchaseFlowIsUnderWay() throws Exception {
        buyPaid("GPA.8", coins);
        events.waitFor("completed coins GPA.8 1 0");

        // back from the purchase flow: no restore this time, the next resume restores
        events.clear();
        controller.pause().resume();
        settle();
        assertEquals(List.of(), events.list());
        // GPA.8 was never finished, so PlayStore still owns it, and this second resume's restore
        // reports it again.
        controller.pause().resume();
        events.waitFor("completed coins GPA.8 1 0");
    }

    @Test
    public void destroyingTheActivityClosesTheWaitingScreen() {
        BCIAPManager.staticPurchaseProduct(coins);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Checked straight after destroy: the waiting dialog must not outlive the activity.
        controller.pause().stop().destroy();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void successDialogAndSystemSettingsTakeEffect() throws Exception {
        BCIAPManager.staticShowAlertPurchaseSuccess("Enjoy");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("L:IAP.ThankYou", shadowOf(alert).getTitle().toString());
        assertEquals("Enjoy", shadowOf(alert).getMessage().toString());
        // An empty message falls back to the localized default text.
        BCIAPManager.staticShowAlertPurchaseSuccess("");
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("L:IAP.PurchasedSuccess", shadowOf(alert).getMessage().toString());

        // 2: failure alerts only; the game hears the setting with each completed purchase
        BCIAPManager.staticSetSystemAlert(2);
        BCIAPManager.staticShowAlertPurchaseSuccess("Enjoy");
        // Setting 2 suppresses the success alert, so the latest alert is still the one from the
        // empty-message call.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        buyPaid("GPA.9", coins);
        // The trailing 2 is the system alert setting passed with the purchase.
        events.waitFor("completed coins GPA.9 1 2");

        // 1: success alerts only, so a failure shows nothing
        BCIAPManager.staticSetSystemAlert(1);
        Dialog before = ShadowDialog.getLatestDialog();
        BCIAPManager.staticPurchaseProduct(new BCIAPProduct(1, "ghost"));
        events.waitFor("failed ghost 3");
        // A new dialog did open, but it is the flow's ProgressDialog, not a failure alert.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // no waiting screen
        BCIAPManager.staticSetDisplaySystemWaiting(false);
        before = ShadowDialog.getLatestDialog();
        // No purchase is queued for gems, so the flow fails with code 1. With waiting off, it
        // opens no dialog at all.
        BCIAPManager.staticPurchaseProduct(gems);
        events.waitFor("failed gems 1");
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
