/*
 * A singleton links the game's BCIAPListener to Google Play billing. Each static entry point
 * except staticDestory and staticResume posts its work to the activity's UI thread and forwards it
 * to the shared instance, which is created on first use. init creates the GooglePlayBillingManager
 * once, stores the listener and localized strings, and starts by restoring purchases. If init
 * cannot run yet, the staticInit arguments stay cached, and tryInitWithCache replays them on the
 * next purchase, price request or finish call. Purchases in flight are tracked by
 * _purchasingProduct and by the _pendingPurchases map, which finishTransaction drains by consuming
 * or acknowledging each purchase.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.Localization.BCLocalizedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BCIAPManager
{
    /**
     * Does not create the singleton. With no instance yet there is no dialog or billing client to
     * release, so the call does nothing.
     */
    public static void staticDestory(Activity activity)
    {
        BCIAPManager iapManager = _sharedIAPManagerInstance;
        if (iapManager != null)
        {
            iapManager.onDestroy(activity);
        }
    }

    /**
     * With no activity the request is dropped, and the purchase stays in _pendingPurchases for a
     * later call.
     */
    public static void staticFinishTransaction(final String purchaseKey, final int mode)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().finishTransaction(purchaseKey, mode);
            }
        };

        activity.runOnUiThread(runnable);
    }

    /**
     * The config is cached before the activity check. Even when no activity exists yet, a later
     * purchase, price request or finish can still initialise through tryInitWithCache.
     */
    public static void staticInit(final String productKey, final BCIAPListener listener, final BCLocalizedString localizedString)
    {
        synchronized (_cachedConfigLock)
        {
            _cachedConfig = new IAPRequest(productKey, listener, localizedString);
        }

        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().init(productKey, listener, localizedString);
            }
        };

        activity.runOnUiThread(runnable);
    }

    public static void staticPurchaseProduct(final BCIAPProduct product)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().purchaseProduct(product);
            }
        };

        activity.runOnUiThread(runnable);
    }

    public static void staticRequestPrices(final List<BCIAPProduct> products)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().requestPrices(products);
            }
        };

        activity.runOnUiThread(runnable);
    }

    /**
     * Runs on the caller's thread, unlike the posted entry points, and does nothing until the
     * singleton exists.
     */
    public static void staticResume()
    {
        BCIAPManager iapManager = _sharedIAPManagerInstance;
        if (iapManager != null)
        {
            iapManager.onResume();
        }
    }

    /**
     * The flag only gates new waiting dialogs; a dialog that is already open stays until it is
     * dismissed.
     */
    public static void staticSetDisplaySystemWaiting(final boolean waiting)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().setDisplaySystemWaiting(waiting);
            }
        };

        activity.runOnUiThread(runnable);
    }

    /**
     * The alert mode is read by shouldShowSuccessAlert and shouldShowFailureAlert, and is passed
     * unchanged to the listener's completion events.
     */
    public static void staticSetSystemAlert(final int alert)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().setSystemAlert(alert);
            }
        };

        activity.runOnUiThread(runnable);
    }

    public static void staticShowAlertPurchaseSuccess(final String message)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                BCIAPManager.getInstance().showAlertPurchaseSuccess(message);
            }
        };

        activity.runOnUiThread(runnable);
    }

    private static final Object _sharedIAPManagerInstanceLock = new Object();
    private static BCIAPManager _sharedIAPManagerInstance = null;

    private static final Object _cachedConfigLock = new Object();
    /**
     * Holds the arguments of the latest staticInit until init succeeds and clears them. It is
     * guarded by _cachedConfigLock because staticInit writes it from the caller's thread.
     */
    private static IAPRequest _cachedConfig = null;

    /**
     * Set only at the end of a successful init, so an attempt that returned early on a null key,
     * listener or activity can be retried.
     */
    private boolean _isInitialized = false;
    GooglePlayBillingManager _billingClient = null;
    private final Object _billingClientLock = new Object();
    /**
     * Receives purchase outcomes from GooglePlayBillingManager and its tasks. A result that
     * arrives while _purchasingProduct is null is ignored, so nothing is alerted or reported once
     * the flow has been cleared.
     */
    private BillingListener _billingListener = new BillingListener()
    {
        @Override
        public void onPurchaseResult(List<Purchase> purchases, int errorCode, BCIAPProduct product)
        {
            // Code 1 only closes the waiting dialog, without an alert, and then falls through to
            // report the failure.
            if (errorCode == 1)
            {
                if (_purchasingProduct == null)
                {
                    return;
                }

                dismissWaitingScreen(true);
            }
            else if (errorCode == 9)
            {
                if (_purchasingProduct == null)
                {
                    return;
                }

                // Code 9 uses the already-owned message. After reporting the failure it also asks
                // the billing client to restore purchases, then returns because the report and the
                // reset are already done.
                showAlertPurchaseFailed(errorCode, true);
                onCallbackPurchaseFailed(_purchasingProduct, errorCode);
                _purchasingProduct = null;

                if (_billingClient != null)
                {
                    _billingClient.restorePurchases();
                }

                return;
            }
            else
            {
                if (_purchasingProduct == null)
                {
                    return;
                }

                // Any other code shows the failure alert. That alert pass also closes the waiting
                // dialog on the UI thread.
                showAlertPurchaseFailed(errorCode, true);
            }

            // Shared tail for code 1 and the other codes: notify the listener, then clear the
            // product so later results for this flow are ignored.
            onCallbackPurchaseFailed(_purchasingProduct, errorCode);
            _purchasingProduct = null;
        }
    };
    private BCIAPListener _unityListener = null;
    private BCLocalizedString _localizedString = null;

    /**
     * showWaitingScreen creates one of these two dialogs. dismissWaitingScreen closes both and
     * clears whichever it closed.
     */
    private ProgressDialog _dialog = null;
    // ProgressDialog不可用时使用的替代对话框
    private AlertDialog _dialogNew = null;

    /**
     * Alert mode values: 0 shows both alerts, 1 only success, 2 only failure, and any other value
     * suppresses both.
     */
    private int _systemAlert = 0;
    private boolean _systemWaiting = true;

    /**
     * The product of the purchase in progress. purchaseProduct sets it and a reported failure
     * clears it; a second purchase overwrites it.
     */
    BCIAPProduct _purchasingProduct = null;
    /**
     * Keyed by getOrderIdOrToken; finishTransaction must be given this same key.
     */
    private Map<String, PurchaseWrapper> _pendingPurchases = new HashMap<String, PurchaseWrapper>();

    /**
     * The first wrapper stored for a key is kept. A later wrapper with the same key is ignored and
     * does not replace it.
     */
    final void addPurchase(PurchaseWrapper purchase)
    {
        if (purchase == null)
        {
            return;
        }

        if (!_pendingPurchases.containsKey(purchase.getOrderIdOrToken()))
        {
            _pendingPurchases.put(purchase.getOrderIdOrToken(), purchase);
        }
    }

    /**
     * Unknown keys are ignored. Mode 0 queues a consume, and any other mode queues an acknowledge
     * unless the purchase is already acknowledged. The entry is removed as soon as its task is
     * queued, so a second call with the same key does nothing.
     */
    private void finishTransaction(final String purchaseKey, final int mode)
    {
        if (purchaseKey == null)
        {
            return;
        }

        if (_billingClient == null)
        {
            tryInitWithCache();
        }

        if (_pendingPurchases.containsKey(purchaseKey))
        {
            PurchaseWrapper pending = _pendingPurchases.get(purchaseKey);
            if (pending == null)
            {
                return;
            }

            // Without a billing client the entry is kept, so a later call can still finish it.
            if (_billingClient == null)
            {
                return;
            }

            if (mode == BCIAPManager._TRANSACTION_MODE_CONSUMABLE)
            {
                Purchase purchase = pending.purchase;
                if (purchase != null)
                {
                    ConsumePurchaseTask consume = new ConsumePurchaseTask(_billingClient, purchase);
                    _billingClient.runWhenReady(consume, null, _billingClient.activity);
                }
            }
            else
            {
                Purchase purchase = pending.purchase;
                if (purchase != null && !purchase.isAcknowledged())
                {
                    AcknowledgePurchaseTask acknowledge = new AcknowledgePurchaseTask(_billingClient, purchase);
                    _billingClient.runWhenReady(acknowledge, null, _billingClient.activity);
                }
            }

            removePurchase(pending);
        }
    }

    /**
     * Each dialog is dismissed in its own try block, so an exception while closing one does not
     * stop the other from being closed.
     */
    final void dismissWaitingScreen()
    {
        try
        {
            if (_dialog != null)
            {
                _dialog.dismiss();
                _dialog = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (_dialogNew != null)
            {
                _dialogNew.dismiss();
                _dialogNew = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * When mainThread is true and an activity exists, the dismissal is posted to the UI thread.
     * Otherwise it runs on the current thread.
     */
    final void dismissWaitingScreen(boolean mainThread)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null || !mainThread)
        {
            dismissWaitingScreen();
        }
        else
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    dismissWaitingScreen();
                }
            };

            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The shared field is assigned only here, so every static entry point reaches the same
     * manager.
     */
    private static BCIAPManager getInstance()
    {
        synchronized (_sharedIAPManagerInstanceLock)
        {
            if (_sharedIAPManagerInstance == null)
            {
                _sharedIAPManagerInstance = new BCIAPManager();
            }
        }

        return _sharedIAPManagerInstance;
    }

    /**
     * Without a localization table the key itself is returned, so alerts show raw keys such as
     * IAP.PurchaseFailedTitle. With a table, a null or empty key gives an empty string.
     */
    private String getLocalizedString(String key)
    {
        if (_localizedString == null)
        {
            return key;
        }

        if (TextUtils.isEmpty(key))
        {
            return "";
        }

        return _localizedString.getString(key);
    }

    /**
     * Codes 9, 7, 3, 4 and 2 each have their own message key. Every other code, including 0 from
     * an exception in purchaseProduct, gets the generic IAP.PurchaseFailedMessage.
     */
    private String getPurchaseFailedMessage(int errorCode)
    {
        String tips;
        if (errorCode == 9)
        {
            tips = "IAP.AlreadyHaveItemMessage";
        }
        else if (errorCode == 7)
        {
            tips = "IAP.PurchaseFailedMessageInvalidReceipt";
        }
        else if (errorCode == 3)
        {
            tips = "IAP.PurchaseFailedMessageInvalidProduct";
        }
        else if (errorCode == 4)
        {
            tips = "IAP.ConnectFailedMessage";
        }
        else if (errorCode == 2)
        {
            tips = "IAP.SystemDisableMessage";
        }
        else
        {
            tips = "IAP.PurchaseFailedMessage";
        }

        return getLocalizedString(tips);
    }

    /**
     * The title is the same for every error code.
     */
    private String getPurchaseFailedTitle(int errorCode)
    {
        return getLocalizedString("IAP.PurchaseFailedTitle");
    }

    /**
     * The listener runs on a new thread, and any exception it throws is swallowed. A purchase with
     * exactly one product goes to onPurchaseCompleted. Zero or several products, or a null
     * Purchase, go to onPurchaseCompletedMultiProducts with a possibly empty list, and the
     * quantity is 0 when the Purchase is null.
     */
    final void onCallbackPurchaseCompleted(final PurchaseWrapper pendingPurchase)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (_unityListener != null)
                    {
                        if (pendingPurchase.purchase != null && pendingPurchase.purchase.getProducts().size() == 1)
                        {
                            _unityListener.onPurchaseCompleted(pendingPurchase.purchase == null ? null : pendingPurchase.purchase.getProducts().size() > 0 ? pendingPurchase.purchase.getProducts().get(0) : null
                                    , pendingPurchase.getOrderIdOrToken(), pendingPurchase.purchase == null ? 0 : pendingPurchase.purchase.getQuantity(), _systemAlert);
                        }
                        else
                        {
                            ArrayList<String> products = new ArrayList<String>();
                            if (pendingPurchase.purchase != null)
                            {
                                products.addAll(pendingPurchase.purchase.getProducts());
                            }

                            _unityListener.onPurchaseCompletedMultiProducts(products, pendingPurchase.getOrderIdOrToken(),
                                    pendingPurchase.purchase == null ? 0 : pendingPurchase.purchase.getQuantity(), _systemAlert);
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }).start();
    }

    /**
     * Each call starts its own thread, so failure events and other listener events are not ordered
     * relative to each other.
     */
    private void onCallbackPurchaseFailed(final BCIAPProduct product, final int errorCode)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (_unityListener != null)
                    {
                        _unityListener.onPurchaseFailed(product, errorCode);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }).start();
    }

    /**
     * Like the other onCallback methods, this forwards on a fresh thread and skips a missing
     * listener.
     */
    final void onCallbackPurchasePending(final BCIAPProduct product)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (_unityListener != null)
                    {
                        _unityListener.onPurchasePending(product);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }).start();
    }

    final void onCallbackRequestPricesCompleted(final List<BCIAPProduct> products)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (_unityListener != null)
                    {
                        _unityListener.onRequestPricesCompleted(products);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }).start();
    }

    final void onCallbackRequestPricesFailed()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (_unityListener != null)
                    {
                        _unityListener.onRequestPricesFailed();
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }).start();
    }

    /**
     * The billing client's activity is cleared only when it is the activity being destroyed.
     * Destroying an older activity therefore leaves a newer one in place.
     */
    private void onDestroy(Activity activity)
    {
        dismissWaitingScreen();

        if (_billingClient != null)
        {
            if (activity == _billingClient.activity)
            {
                _billingClient.activity = null;
            }
        }
    }

    /**
     * Nothing happens while a connection is in progress. With no pending product, purchases are
     * restored. Otherwise pendingProductId is only cleared, so the next resume restores.
     */
    private void onResume()
    {
        if (_billingClient != null)
        {
            if (_billingClient.connecting)
            {
                return;
            }

            if (_billingClient.pendingProductId == null)
            {
                _billingClient.restorePurchases();
            }
            else
            {
                _billingClient.pendingProductId = null;
            }
        }
    }

    /**
     * Removal goes by the wrapper's key, so any wrapper carrying the same key removes the stored
     * entry.
     */
    private void removePurchase(PurchaseWrapper purchase)
    {
        if (purchase == null)
        {
            return;
        }

        if (_pendingPurchases.containsKey(purchase.getOrderIdOrToken()))
        {
            _pendingPurchases.remove(purchase.getOrderIdOrToken());
        }
    }

    private void setDisplaySystemWaiting(boolean wait)
    {
        _systemWaiting = wait;
    }

    private void setSystemAlert(int alert)
    {
        _systemAlert = alert;
    }

    /**
     * Example: with _systemAlert 2 this returns true, while shouldShowSuccessAlert returns false.
     */
    private boolean shouldShowFailureAlert()
    {
        return _systemAlert == 0 || _systemAlert == 2;
    }

    private boolean shouldShowSuccessAlert()
    {
        return _systemAlert == 0 || _systemAlert == 1;
    }

    /**
     * With mainThread true and an activity, the method re-posts itself to the UI thread with
     * mainThread false. That pass always closes the waiting dialog first, even when the alert mode
     * suppresses the failure dialog.
     */
    private void showAlertPurchaseFailed(final int errorCode, boolean mainThread)
    {
        final Activity activity = BCAppActivity.getInstance();
        if (activity == null || !mainThread)
        {
            dismissWaitingScreen();
            if (!shouldShowFailureAlert())
            {
                return;
            }

            showNoticeAlert(getPurchaseFailedTitle(errorCode), getPurchaseFailedMessage(errorCode), getLocalizedString("OK"));
        }
        else
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    showAlertPurchaseFailed(errorCode, false);
                }
            };

            activity.runOnUiThread(runnable);
        }
    }

    /**
     * A null or empty message falls back to the localized IAP.PurchasedSuccess text. Unlike the
     * failure path, this does not close the waiting dialog.
     */
    private void showAlertPurchaseSuccess(String message)
    {
        if (!shouldShowSuccessAlert())
        {
            return;
        }

        showNoticeAlert(getLocalizedString("IAP.ThankYou")
                , TextUtils.isEmpty(message) ? getLocalizedString("IAP.PurchasedSuccess") : message
                , getLocalizedString("OK"));
    }

    /**
     * The single button only closes the dialog. Nothing is shown when there is no activity.
     */
    private void showNoticeAlert(String title, String message, String ok)
    {
        BCAppActivity activity = BCAppActivity.getInstance();
        if (activity != null)
        {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(ok, null)
                    .create().show();
        }
    }

    /**
     * Returns without showing anything when waiting display is off, when there is no activity, or
     * when the chosen dialog is already open, so repeated calls do not stack dialogs. An exception
     * while building the dialog is swallowed, and the purchase continues without one.
     */
    private void showWaitingScreen(final String message)
    {
        if (!_systemWaiting)
        {
            return;
        }

        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        try
        {
            boolean isProgressDialogAvailable = false;
            try
            {
                // If ProgressDialog cannot be loaded, the code falls back to an AlertDialog built
                // from a ProgressBar and a TextView.
                Class.forName("android.app.ProgressDialog");
                isProgressDialogAvailable = true;
            }
            catch (Exception e)
            {
            }

            if (isProgressDialogAvailable)
            {
                if (_dialog != null)
                {
                    return;
                }

                _dialog = new ProgressDialog(activity);
                _dialog.setCancelable(false);
                _dialog.setMessage(message);
                _dialog.setIndeterminate(true);
                _dialog.show();
            }
            else    // ProgressDialog不可用时的替代方案
            {
                if (_dialogNew != null)
                {
                    return;
                }

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding(55, 55, 55, 55);
                linearLayout.setGravity(Gravity.START);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(params1);

                ProgressBar progressBar = new ProgressBar(activity);
                progressBar.setIndeterminate(true);
                progressBar.setPadding(0, 0, 55, 0);
                progressBar.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.CENTER;
                TextView msgTView = new TextView(activity);
                msgTView.setText(message);
                msgTView.setLayoutParams(params2);
                linearLayout.addView(progressBar);
                linearLayout.addView(msgTView);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setView(linearLayout);
                _dialogNew = builder.create();
                _dialogNew.show();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * When mainThread is false the dialog is built on the current thread, so the caller must
     * already be on the UI thread.
     */
    private void showWaitingScreen(final String message, boolean mainThread)
    {
        Activity activity = BCAppActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        if (mainThread)
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    showWaitingScreen(message);
                }
            };

            activity.runOnUiThread(runnable);
        }
        else
        {
            showWaitingScreen(message);
        }
    }

    private void showWaitingScreenPurchasing(boolean mainThread)
    {
        showWaitingScreen(getLocalizedString("IAP.Purchasing"), mainThread);
    }

    public BCIAPManager()
    {
    }

    /**
     * When the billing manager already caches a product with this id, that same object is returned
     * and its existing type is kept. Otherwise a new product is created and cached. Before init,
     * every call returns a fresh product that is not cached.
     */
    public BCIAPProduct getProduct(int type, String productID)
    {
        GooglePlayBillingManager billingClient;
        synchronized (_billingClientLock)
        {
            billingClient = _billingClient;
        }

        if (billingClient != null)
        {
            BCIAPProduct product = billingClient.findProduct(productID);
            if (product == null)
            {
                product = new BCIAPProduct(type, productID);
                billingClient.cacheProduct(product);
            }

            return product;
        }

        return new BCIAPProduct(type, productID);
    }

    /**
     * Needs both a key and a listener from the cache. Because init clears the cache on success, at
     * most one successful init comes from it.
     */
    private void tryInitWithCache()
    {
        if (_billingClient == null)
        {
            String productKey = null;
            BCIAPListener listener = null;
            BCLocalizedString localizedString = null;

            synchronized (_cachedConfigLock)
            {
                if (_cachedConfig != null)
                {
                    productKey = _cachedConfig.productId;
                    listener = _cachedConfig.listener;
                    localizedString = _cachedConfig.localizedString;
                }
            }

            if (productKey != null && listener != null)
            {
                init(productKey, listener, localizedString);
            }
        }
    }

    /**
     * Returns at once after a successful init. The billing manager is created at most once under
     * _billingClientLock, is given an activity if it has none, and then connects and queues a
     * purchase restore.
     */
    private void init(String appKey, BCIAPListener listener, BCLocalizedString localizedString)
    {
        if (_isInitialized)
        {
            return;
        }

        // 传入参数非法时，不做初始化动作，_isInitialized维持为false。
        BCAppActivity activity = BCAppActivity.getInstance();
        if (appKey == null || listener == null || activity == null)
        {
            return;
        }

        // 配置业务逻辑关联参数。
        _unityListener = listener;
        _localizedString = localizedString;

        synchronized (_billingClientLock)
        {
            if (_billingClient == null)
            {
                _billingClient = new GooglePlayBillingManager(activity, appKey, _billingListener);
            }
        }

        if (_billingClient.activity == null)
        {
            _billingClient.activity = BCAppActivity.getInstance();
        }

        _billingClient.connectAndRun(new RestorePurchasesTask(_billingClient), null, _billingClient.activity);

        synchronized (_cachedConfigLock)
        {
            _cachedConfig = null;
        }

        _isInitialized = true;
    }

    /**
     * If there is still no billing client after the cache retry, the purchase fails at once with
     * code 4 (connect-failed message) and no alert. Otherwise the method records the product,
     * shows the waiting dialog on the current thread, points the manager at the current activity,
     * and queues a PurchaseTask with ProductCallbackTask as the second task.
     */
    public void purchaseProduct(BCIAPProduct product)
    {
        if (_billingClient == null)
        {
            tryInitWithCache();
        }

        if (_billingClient == null)
        {
            onCallbackPurchaseFailed(product, 4);
            return;
        }

        _purchasingProduct = product;
        BCAppActivity activity = BCAppActivity.getInstance();
        try
        {
            showWaitingScreenPurchasing(false);

            GooglePlayBillingManager billingClient = _billingClient;
            if (activity != null && activity != billingClient.activity)
            {
                billingClient.activity = activity;
            }

            // A null product goes through the billing listener with code 3. That closes the
            // waiting dialog, shows the invalid-product alert, reports the failure and clears
            // _purchasingProduct.
            if (product == null)
            {
                BillingListener listener = (BillingListener) billingClient.callback;
                if (listener != null)
                {
                    listener.onPurchaseResult(null, 3, product);
                }
            }
            else
            {
                // Caching the product lets BCIAPSkuDetailsListener find it by sku and attach the
                // returned details.
                billingClient.cacheProduct(product);

                PurchaseTask purchaseTask = new PurchaseTask(billingClient, product);
                billingClient.runWhenReady(purchaseTask, new ProductCallbackTask(billingClient, product), activity);
            }

        }
        catch (Exception except)
        {
            // Any exception reports code 0 with the generic message. The dialog is dismissed on
            // the current thread.
            showAlertPurchaseFailed(0, false);
            onCallbackPurchaseFailed(product, 0);
            _purchasingProduct = null;
            return;
        }
    }

    /**
     * With no billing client the listener is called directly on this thread, not through
     * onCallbackRequestPricesFailed. Before the first init there is no listener, so nothing is
     * reported.
     */
    private void requestPrices(List<BCIAPProduct> products)
    {
        if (_billingClient == null)
        {
            tryInitWithCache();
        }

        BCAppActivity activity = BCAppActivity.getInstance();
        if (_billingClient != null)
        {
            GooglePlayBillingManager billingClient = _billingClient;
            if (activity != null && activity != billingClient.activity)
            {
                billingClient.activity = activity;
            }

            QueryPricesTask queryPricesTask = new QueryPricesTask(billingClient, products);
            billingClient.runWhenReady(queryPricesTask, new PricesFailedTask(billingClient, products), billingClient.activity);
        }
        else
        {
            BCIAPListener listener = _unityListener;
            if (listener != null)
            {
                listener.onRequestPricesFailed();
            }
        }
    }

    /**
     * finishTransaction mode for consumables. Any other mode value is acknowledged instead of
     * consumed.
     */
    private static final int _TRANSACTION_MODE_CONSUMABLE = 0;

    // 计费结果监听器：GooglePlayBillingManager及各任务把callback转为此类型
    public abstract class BillingListener implements BillingCallback
    {
        /**
         * Gives the enclosing manager to code that holds only the callback.
         */
        public final BCIAPManager manager = BCIAPManager.this;

        public abstract void onPurchaseResult(List<Purchase> purchases, int errorCode, BCIAPProduct product);
    }
}
