/*
 * Tracks ad consent for one Activity through the m.a.a.c types and answers per-platform consent
 * questions from the IAB TCF strings stored in the app's default SharedPreferences file. prepare
 * starts an information update on the UI thread, and the update callbacks set completion flags,
 * then load either the first form or a separate options form. getConsentStatus reads, parses and
 * caches those strings per platform index. clearConsentString empties those caches after the
 * options form is dismissed without error. Flags are guarded by separate lock objects, and each
 * listener notification runs on a newly started thread.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.ConsentStatus;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformAddtlID;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformID;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformVendorID;

import m.a.a.c.a;
import m.a.a.c.b;
import m.a.a.c.c;
import m.a.a.c.d;
import m.a.a.c.e;
import m.a.a.c.f;

/**
 * The Activity serves both as the context for preference reads and as the target of runOnUiThread,
 * so every method that posts work or reads strings needs the constructor to have received a
 * non-null Activity.
 */
public class AdConsent {

    /**
     * Only taken in the constructor.
     */
    private final Object m_initLock = new Object();
    Activity m_activity = null;
    private AdConsentListener m_listener = null;

    /**
     * Guards the completion and update flags, m_consentInformation, and the first-form state
     * (m_isLoadingForm, m_consentForm).
     */
    final Object m_consentInfoLock = new Object();
    /**
     * Set to true when the update leaves b() at 1 or 3, or at 2 with c() false and no error; the
     * shown code never sets it back to false.
     */
    boolean m_isCompleted = false;
    /**
     * Set only when an update ends without error, or with c() true; loadForm, loadOptionsForm and
     * the readiness checks refuse to proceed until it is set.
     */
    private boolean m_isInfoUpdated = false;
    /**
     * Keeps doUpdateConsentInfo from starting a second request while one is outstanding; both
     * result callbacks clear it.
     */
    private boolean m_isInfoUpdating = false;
    /**
     * Created on the first doUpdateConsentInfo call via f.a, so until then getConsentString and
     * the status getters return null or Unknow and the readiness checks return false.
     */
    c m_consentInformation = null;

    private boolean m_isLoadingForm = false;
    b m_consentForm = null;

    private final Object m_optionsFormLock = new Object();
    private boolean m_isLoadingOptionsForm = false;
    /**
     * Records that a caller wants the options form shown as soon as it loads, even if the load was
     * started by someone else; showOptionsForm clears it.
     */
    private boolean m_isWaitingToShowOptionsForm = false;
    private b m_optionsConsentForm = null;

    private final Object m_consentStringLock = new Object();
    /**
     * These strings are filled lazily from preferences and stay cached until clearConsentString
     * sets them back to null.
     */
    private String m_consentString = null;
    private String m_vendorConsentString = null;
    private String m_addtlConsentString = null;
    /**
     * Parsed id list of the additional-consent string, kept so later platform lookups skip the
     * split.
     */
    private ArrayList<String> m_addtlConsentIDs = null;


    private final Object m_consentStatusLock = new Object();
    /**
     * Both caches map a platform index to a ConsentStatus value and are emptied together by
     * clearConsentString.
     */
    private Map<Integer, Integer> m_vendorStatusCache = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> m_addtlStatusCache = new HashMap<Integer, Integer>();

    private final Object m_debugLock = new Object();
    /**
     * Stays null unless enableTestAndAddTestDevice runs; when set, its b() result is added to
     * every later update request.
     */
    private a.a_2 m_debugConsentBuilder = null;

    /**
     * Both checks return true from API level 21 onward.
     */
    public static boolean IsSupportAdmobMediation() {
        return Build.VERSION.SDK_INT >= 21;
    }
    public static boolean isSupportUMPAdConsent() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public AdConsent(Activity activity, AdConsentListener listener) {
        synchronized (m_initLock) {
            m_activity = activity;
            m_listener = listener;
        }
    }

    /**
     * Drops every cached string and status so the next getConsentStatus or getConsentString call
     * reads preferences again; showOptionsForm calls it after a successful dismissal because the
     * user may have changed their choices.
     */
    final void clearConsentString() {
        synchronized (m_consentStringLock) {
            m_consentString = null;
            m_vendorConsentString = null;
            m_addtlConsentString = null;
            m_addtlConsentIDs = null;
        }
        synchronized (m_consentStatusLock) {
            m_vendorStatusCache.clear();
            m_addtlStatusCache.clear();
        }
    }

    /**
     * Builds a request, lazily creates m_consentInformation, and passes two callbacks that both
     * lead to updateConsentInfoCompleted, differing only in the error flag.
     */
    private void doUpdateConsentInfo() {
        synchronized (m_consentInfoLock) {
            // Claims the in-flight flag under the lock, so two racing callers cannot both send a
            // request.
            if(m_isInfoUpdating)
                return;
            m_isInfoUpdating = true;
        }
        d cr = null;
        synchronized (m_debugLock) {
            // Both branches call c(false) on the builder; only the debug branch also passes the
            // test settings from m_debugConsentBuilder.
            if(m_debugConsentBuilder != null) {

                d.a builder = new d.a();
                builder.c(false);
                builder.b(m_debugConsentBuilder.b());
                cr = builder.a();
            } else {

                d.a builder = new d.a();
                builder.c(false);
                cr = builder.a();
            }
        }
        synchronized (m_consentInfoLock) {
            if(m_consentInformation == null) {
                m_consentInformation = f.a(m_activity);
            }
        }
        // Each callback clears m_isInfoUpdating before continuing, so code reached from
        // updateConsentInfoCompleted can start a new update.
        m_consentInformation.a(m_activity, cr, new c.b() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                synchronized (m_consentInfoLock) {
                    m_isInfoUpdating = false;
                }
                updateConsentInfoCompleted(false);
            }
        }, new c.a() {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull e formError) {
                synchronized (m_consentInfoLock) {
                    m_isInfoUpdating = false;
                }
                updateConsentInfoCompleted(true);
            }
        });
        // Checked right after the request call returns: if b() is already 1 or 3, completion is
        // flagged at once. updateConsentInfoCompleted also notifies for these values, so
        // onConsentCompleted can arrive more than once for one update.
        if(m_consentInformation.b() == 1
                || m_consentInformation.b() == 3) {
            synchronized (m_consentInfoLock) {
                m_isCompleted = true;
            }
            onCallbackConsentCompleted();
        }
    }

    /**
     * Returns the cached string, or reads IABTCF_AddtlConsent (default empty) only when b() is 3;
     * otherwise, or if the read throws, it returns the current field, which is null.
     */
    private String getAddtlConsentString() {
        synchronized (m_consentStringLock) {
            if(m_addtlConsentString != null)
                return m_addtlConsentString;
        }
        c consentInformation = null;
        synchronized (m_consentInfoLock) {
            consentInformation = m_consentInformation;
            if (consentInformation == null)
                return null;
        }
        if(consentInformation.b() == 3) {
            try {

                Context context = m_activity.getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                synchronized (m_consentStringLock) {
                    m_addtlConsentString = preferences.getString("IABTCF_AddtlConsent", "");
                }
            } catch (Exception e) {
            }
        }
        return m_addtlConsentString;
    }

    /**
     * Only four platform indexes have an additional-consent id; any other index maps to None,
     * which getAddtlStatus turns into Unknow.
     */
    private int getAddtlID(int index) {
        switch (index) {
            case UMPPlatformID.IronSource:
                return UMPPlatformAddtlID.IronSource;
            case UMPPlatformID.UnityAds:
                return UMPPlatformAddtlID.UnityAds;
            case UMPPlatformID.Meta:
                return UMPPlatformAddtlID.Meta;
            case UMPPlatformID.Liftoff:
                return UMPPlatformAddtlID.Liftoff;
            default:
                return UMPPlatformAddtlID.None;
        }
    }

    /**
     * Lookup order: per-index cache, then the already parsed id list, then a fresh parse of the
     * preference string; any exception yields Unknow without caching.
     */
    private int getAddtlStatus(int index) {
        try {
            synchronized (m_consentStatusLock) {
                // The isEmpty test only skips the map lookup; a missing key also falls through to
                // the full computation.
                if (!m_addtlStatusCache.isEmpty()) {
                    Integer cachedStatus = m_addtlStatusCache.get(index);
                    if (cachedStatus != null)
                        return cachedStatus;
                }
            }
            int addtlID = getAddtlID(index);
            if (addtlID == UMPPlatformAddtlID.None)
                return ConsentStatus.Unknow;
            int status = ConsentStatus.Unknow;
            synchronized (m_consentStringLock) {
                // Membership is tested on the decimal text of the id, so the list entries must
                // match exactly with no padding.
                if (m_addtlConsentIDs != null) {
                    status = m_addtlConsentIDs.contains(Integer.toString(addtlID)) ? ConsentStatus.Consent : ConsentStatus.NotConsent;
                }
            }
            if (status != ConsentStatus.Unknow) {
                synchronized (m_consentStatusLock) {
                    m_addtlStatusCache.put(index, status);
                }
                return status;
            }
            String addtlConsentString = getAddtlConsentString();
            // A null or empty string returns Unknow without caching, so a later call retries the
            // preference read.
            if (TextUtils.isEmpty(addtlConsentString))
                return ConsentStatus.Unknow;
            // the id list follows the first '~' and is separated by '.'
            String[] parts = addtlConsentString.split("~");
            // Example: for "v~1.7.89" the ids are [1, 7, 89], so an addtlID of 7 gives Consent and
            // 5 gives NotConsent. A string with no '~' leaves status at Unknow, and that Unknow is
            // still cached below until clearConsentString runs.
            if (parts.length > 1) {
                String[] ids = parts[1].split("\\.");
                synchronized (m_consentStringLock) {
                    m_addtlConsentIDs = new ArrayList<String>(Arrays.asList(ids));
                    status = m_addtlConsentIDs.contains(Integer.toString(addtlID)) ? ConsentStatus.Consent : ConsentStatus.NotConsent;
                }
            }
            synchronized (m_consentStatusLock) {
                m_addtlStatusCache.put(index, status);
            }
            return status;
        } catch (Exception e) {
            return ConsentStatus.Unknow;
        }
    }

    /**
     * Only four platform indexes have a vendor id; the rest map to None and produce Unknow in
     * getVendorStatus.
     */
    private int getVendorID(int index) {
        switch (index) {
            case UMPPlatformID.Google:
                return UMPPlatformVendorID.Google;
            case UMPPlatformID.Mintegral:
                return UMPPlatformVendorID.Mintegral;
            case UMPPlatformID.Liftoff:
                return UMPPlatformVendorID.Liftoff;
            case UMPPlatformID.FyberDT:
                return UMPPlatformVendorID.FyberDT;
            default:
                return UMPPlatformVendorID.None;
        }
    }

    /**
     * Same lazy pattern as getAddtlConsentString, reading IABTCF_VendorConsents only when b() is
     * 3.
     */
    private String getVendorConsentString() {
        synchronized (m_consentStringLock) {
            if(m_vendorConsentString != null)
                return m_vendorConsentString;
        }
        c consentInformation = null;
        synchronized (m_consentInfoLock) {
            consentInformation = m_consentInformation;
            if (consentInformation == null)
                return null;
        }
        if(consentInformation.b() == 3) {
            try {

                Context context = m_activity.getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                synchronized (m_consentStringLock) {
                    m_vendorConsentString = preferences.getString("IABTCF_VendorConsents", "");
                }
            } catch (Exception e) {
            }
        }
        return m_vendorConsentString;
    }

    /**
     * Checks the per-index cache first, then derives the status from the vendor bit string and
     * caches the result; exceptions yield Unknow without caching.
     */
    private int getVendorStatus(int index) {
        try {
            synchronized (m_consentStatusLock) {
                if (!m_vendorStatusCache.isEmpty()) {
                    Integer cachedStatus = m_vendorStatusCache.get(index);
                    if (cachedStatus != null)
                        return cachedStatus;
                }
            }
            int vendorID = getVendorID(index);
            if (vendorID == UMPPlatformVendorID.None)
                return ConsentStatus.Unknow;
            String vendorConsentString = getVendorConsentString();
            // An absent or empty vendor string returns Unknow uncached, so later calls read
            // preferences again.
            if (TextUtils.isEmpty(vendorConsentString))
                return ConsentStatus.Unknow;
            // one character per vendor, position is the vendor id minus one
            int position = vendorID - 1;
            int status = ConsentStatus.Consent;
            // Example: with "0101", vendor id 2 checks position 1 ('1') and gives Consent; id 1
            // hits '0' and gives NotConsent; id 5 falls past the end and gives NotConsent. Any
            // character other than '0' counts as Consent.
            if (position < 0 || position >= vendorConsentString.length()
                    || vendorConsentString.charAt(position) == '0') {
                status = ConsentStatus.NotConsent;
            }
            synchronized (m_consentStatusLock) {
                m_vendorStatusCache.put(index, status);
            }
            return status;
        } catch (Exception e) {
            return ConsentStatus.Unknow;
        }
    }

    /**
     * Needs Consent for both the Google and IronSource platform indexes; isConsentRejected is its
     * exact negation, so an Unknow for either counts as rejected.
     */
    private boolean isConsentAccepted() {
        return getConsentStatus(UMPPlatformID.Google) == ConsentStatus.Consent
                && getConsentStatus(UMPPlatformID.IronSource) == ConsentStatus.Consent;
    }

    final boolean isConsentRejected() {
        return getConsentStatus(UMPPlatformID.Google) != ConsentStatus.Consent
                || getConsentStatus(UMPPlatformID.IronSource) != ConsentStatus.Consent;
    }

    /**
     * Refuses to run before a successful update, while a load is in progress, or when c() is
     * false. Clearing m_consentForm first keeps isConsentRequiredAndReady false until the new form
     * arrives.
     */
    final void loadForm() {
        synchronized (m_consentInfoLock) {
            if(!m_isInfoUpdated)
                return;
            if(m_consentInformation == null)
                return;
            if(m_isLoadingForm)
                return;
            if(!m_consentInformation.c())
                return;
            m_isLoadingForm = true;
            m_consentForm = null;
        }
        f.c(m_activity,
                new f.b() {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull b consentForm) {
                        synchronized (m_consentInfoLock) {
                            m_isLoadingForm = false;
                            m_consentForm = consentForm;
                        }
                        onCallbackConsentFormDidCache();
                    }
                },
                new f.a() {
                    // A failed load leaves m_consentForm null; prepare calls loadForm again on its
                    // next call while b() is 2.
                    @Override
                    public void onConsentFormLoadFailure(@NonNull e formError) {
                        synchronized (m_consentInfoLock) {
                            m_isLoadingForm = false;
                        }
                    }
                });
    }

    /**
     * With showAfterLoaded false this only preloads the form. With true, the listener gets
     * onConsentAlertShowFailed if the load cannot start or fails, and the form is shown on
     * success.
     */
    final void loadOptionsForm(boolean showAfterLoaded, final AdConsentAlertListener listener) {
        if(!m_isInfoUpdated) {
            if(showAfterLoaded) {
                onCallbackConsentAlertShowFailed(listener);
            }
            return;
        }
        if(!m_consentInformation.c()) {
            if(showAfterLoaded) {
                onCallbackConsentAlertShowFailed(listener);
            }
            return;
        }
        synchronized (m_optionsFormLock) {
            // The wait flag is set even when a load is already running, so that load shows the
            // form when it finishes. That load's callbacks use the listener captured by the
            // earlier call, not the one passed here.
            if(showAfterLoaded) {
                m_isWaitingToShowOptionsForm = true;
            }
            if(m_isLoadingOptionsForm) {
                return;
            }
            m_isLoadingOptionsForm = true;
        }
        f.c(m_activity,
                new f.b() {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull b consentForm) {
                        synchronized (m_optionsFormLock) {
                            m_isLoadingOptionsForm = false;
                            m_optionsConsentForm = consentForm;
                        }
                        // With no waiting caller, the load only reports
                        // onConsentUpdateFormDidCache to the main listener.
                        if(m_isWaitingToShowOptionsForm) {
                            showOptionsForm(listener);
                        } else {
                            // callback load options form completed
                            onCallbackConsentUpdateFormDidCache();
                        }
                    }
                },
                new f.a() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull e formError) {
                        synchronized (m_optionsFormLock) {
                            m_isLoadingOptionsForm = false;
                        }
                        if(m_isWaitingToShowOptionsForm) {
                            // callback failed
                            onCallbackConsentAlertShowFailed(listener);
                        }
                        m_isWaitingToShowOptionsForm = false;
                    }
                });
    }

    final void logAllConsentStatus() {
    }

    /**
     * Each notification starts its own thread and checks for null there, so listeners run off the
     * UI thread and two notifications may arrive in either order.
     */
    final void onCallbackConsentAlertDidDismiss(final AdConsentAlertListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onConsentAlertDidDismiss();
                }
            }
        }).start();
    }

    final void onCallbackConsentAlertShowFailed(final AdConsentAlertListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onConsentAlertShowFailed();
                }
            }
        }).start();
    }

    /**
     * The three notifications below use the constructor's m_listener instead of a per-call
     * listener.
     */
    final void onCallbackConsentCompleted() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(m_listener != null) {
                    m_listener.onConsentCompleted();
                }
            }
        }).start();
    }

    private void onCallbackConsentFormDidCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(m_listener != null) {
                    m_listener.onConsentFormDidCache();
                }
            }
        }).start();
    }

    private void onCallbackConsentUpdateFormDidCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(m_listener != null) {
                    m_listener.onConsentUpdateFormDidCache();
                }
            }
        }).start();
    }

    /**
     * Clears the wait flag before showing. If no form is cached, nothing is shown and the listener
     * is not called.
     */
    private void showOptionsForm(final AdConsentAlertListener listener) {
        synchronized (m_optionsFormLock) {
            m_isWaitingToShowOptionsForm = false;
        }
        if(m_optionsConsentForm != null) {
            m_optionsConsentForm.a(m_activity, new b.a() {
                @Override
                public void onConsentFormDismissed(@Nullable e formError) {
                    // A null error means a normal dismissal: cached statuses are dropped before
                    // the listener hears about it, so its queries see fresh data.
                    if(formError == null) {
                        clearConsentString();
                        // callback dismiss alert
                        onCallbackConsentAlertDidDismiss(listener);
                    } else {
                        // callback show failed
                        onCallbackConsentAlertShowFailed(listener);
                    }
                    // The form is discarded after one use, and a fresh one is preloaded without a
                    // listener so it can be shown again later.
                    synchronized (m_optionsFormLock) {
                        m_optionsConsentForm = null;
                    }
                    loadOptionsForm(false, null);
                    logAllConsentStatus();
                }
            });
        }
    }

    /**
     * Handles a finished update according to b(). For 2, a form load is posted if c() is true;
     * otherwise completion is flagged on success only. For 1 or 3, completion is flagged and
     * announced even on error. Any other value records nothing, so prepare still sees an update as
     * needed.
     */
    private void updateConsentInfoCompleted(boolean error) {
        if(m_consentInformation.b() == 2) {
            synchronized (m_consentInfoLock) {
                if(!error || m_consentInformation.c())
                    m_isInfoUpdated = true;
            }
            if(m_consentInformation.c()) {
                // wait for consent status completed
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadForm();
                    }
                });
            } else {
                if(!error) {
                    synchronized (m_consentInfoLock) {
                        m_isCompleted = true;
                    }
                    // callback consent updates completed
                    onCallbackConsentCompleted();
                }
            }
        } else if(m_consentInformation.b() == 1
                || m_consentInformation.b() == 3){
            synchronized (m_consentInfoLock) {
                if(!error || m_consentInformation.c())
                    m_isInfoUpdated = true;
                m_isCompleted = true;
            }
            onCallbackConsentCompleted();
            if(m_consentInformation.b() == 3) {
                // When b() is 3, c() is true and either platform lacks consent, the options form
                // is preloaded so isConsentRejectedAndReadyAgain can report true sooner.
                if(m_consentInformation.c() && isConsentRejected()) {
                    loadOptionsForm(false, null);
                }
            }
        }
    }

    public boolean IsUMPConsentCompleted() {
        synchronized (m_consentInfoLock) {
            return m_isCompleted;
        }
    }

    /**
     * Takes effect only for update requests built after this call, because doUpdateConsentInfo
     * reads the builder when it builds each request. Repeated calls reuse one builder, call c(1)
     * each time and add a device id only when it is non-empty.
     */
    public void enableTestAndAddTestDevice(String deviceId) {
        synchronized (m_debugLock) {
            if (m_debugConsentBuilder == null) {
                m_debugConsentBuilder = new a.a_2(m_activity);
            }
            m_debugConsentBuilder.c(1);
            if (!TextUtils.isEmpty(deviceId)) {
                m_debugConsentBuilder.a(deviceId);
            }
        }
    }

    /**
     * A vendor Consent wins outright; otherwise a known additional-consent status is used, and the
     * vendor result is the fallback. Example: vendor NotConsent and additional Consent gives
     * Consent; both Unknow gives Unknow.
     */
    public int getConsentStatus(int index) {
        int consentStatus = getVendorStatus(index);
        if (consentStatus == ConsentStatus.Consent)
            return consentStatus;
        int addlStatus = getAddtlStatus(index);
        if (addlStatus != ConsentStatus.Unknow)
            return addlStatus;
        return consentStatus;
    }

    /**
     * Reads IABTCF_TCString only when b() is 3, and caches the value, including an empty default,
     * until clearConsentString runs.
     */
    public String getConsentString() {
        synchronized (m_consentStringLock) {
            if(m_consentString != null)
                return m_consentString;
        }
        c consentInformation = null;
        synchronized (m_consentInfoLock) {
            consentInformation = m_consentInformation;
            if (consentInformation == null)
                return null;
        }
        if(consentInformation.b() == 3) {
            try {

                Context context = m_activity.getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                synchronized (m_consentStringLock) {
                    m_consentString = preferences.getString("IABTCF_TCString", "");
                }
            } catch (Exception e) {
            }
        }
        return m_consentString;
    }

    /**
     * Uses the same b() value of 3 that gates every preference read in this class.
     */
    public boolean isConsentObtained() {
        synchronized (m_consentInfoLock) {
            return m_consentInformation != null
                && m_consentInformation.b() == 3;
        }
    }

    public boolean isConsentObtainedAndAccepted() {
        return isConsentObtained() && isConsentAccepted();
    }

    public boolean isConsentObtainedAndRejected() {
        return (isConsentObtained() && isConsentRejected());
    }

    /**
     * Returns true only when b() is 3, c() is true, a platform lacks consent and an options form
     * is already cached. Otherwise it may post an update or an options-form preload and returns
     * false, so callers are expected to poll.
     */
    public boolean isConsentRejectedAndReadyAgain() {
        boolean needUpdate = false;
        synchronized (m_consentInfoLock) {
            // An update is needed only when no successful update has happened and c() is
            // unavailable or false.
            needUpdate = (!m_isInfoUpdated && (m_consentInformation == null || !m_consentInformation.c()));
        }
        if(needUpdate) {
            synchronized (m_consentInfoLock) {
                if (m_isInfoUpdating) {
                    return false;
                }
            }
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateConsentInfo();
                }
            });
            return false;
        }
        boolean checkOptionsForm = false;
        synchronized (m_consentInfoLock) {
            checkOptionsForm = (m_consentInformation != null && m_consentInformation.b() == 3
                    && m_consentInformation.c() && isConsentRejected());
        }
        if(checkOptionsForm) {
            boolean needLoadOptionsForm = false;
            synchronized (m_optionsFormLock) {
                if(m_optionsConsentForm != null) {
                    return true;
                }
                // Starts a preload only when none is running, so repeated polling does not stack
                // loads.
                needLoadOptionsForm = !m_isLoadingOptionsForm;
            }
            if(needLoadOptionsForm) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadOptionsForm(false, null);
                    }
                });
            }

        }
        return false;
    }

    /**
     * True only after a successful update with b() at 2, c() true and the first form cached, which
     * is the precondition showConsentAlert relies on.
     */
    public boolean isConsentRequiredAndReady() {
        synchronized (m_consentInfoLock) {
            return m_isInfoUpdated
                    && m_consentInformation != null && m_consentInformation.b() == 2
                    && m_consentInformation.c() && (m_consentForm != null);
        }
    }

    public boolean isConsentUpdateFormCached() {
        synchronized (m_optionsFormLock) {
            if(m_optionsConsentForm != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns c() only after completion and only when b() is 3; every other state returns false.
     */
    public boolean isOptionsRequired() {
        synchronized (m_consentInfoLock) {
            if(!m_isCompleted)
                return false;
            if(m_consentInformation == null)
                return false;
            if(m_consentInformation.b() == 1)
                return false;
            if(m_consentInformation.b() == 3) {
                return m_consentInformation.c();
            }
            return false;
        }
    }

    /**
     * Completion alone suffices. Before that, a successful update with b() at 1 or 3, or at 2 with
     * c() false, also counts as ready.
     */
    public boolean isReadyForAds() {
        synchronized (m_consentInfoLock) {
            if(m_isCompleted)
                return true;
            if(!m_isInfoUpdated || m_consentInformation == null) {
                return false;
            }
            if(m_consentInformation.b() == 1
                    || m_consentInformation.b() == 3)
                return true;
            if(m_consentInformation.b() == 2 && !m_consentInformation.c())
                return true;
            return false;
        }
    }

    /**
     * Either posts an information update, when none has succeeded or b() is 0, or posts a
     * first-form load when b() is 2 and no form is cached. An update or form load already in
     * progress makes this a no-op.
     */
    public void prepare() {
        boolean update = false;
        synchronized (m_consentInfoLock) {
            update = (!m_isInfoUpdated || m_consentInformation == null
                            || m_consentInformation.b() == 0);
        }
        if (update) {
            synchronized (m_consentInfoLock) {
                if(m_isInfoUpdating)
                    return;
            }
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateConsentInfo();
                }
            });
        } else {
            synchronized (m_consentInfoLock) {
                if(m_isLoadingForm)
                    return;
            }
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_consentForm == null
                            && m_consentInformation.b() == 2) {
                        loadForm();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the form is ready and its display has been posted to the UI thread;
     * otherwise nothing is scheduled.
     */
    public boolean showConsentAlert(AdConsentAlertListener listener) {
        if(!isConsentRequiredAndReady()) {
            return false;
        }
        m_activity.runOnUiThread(new ShowConsentFormRunnable(this, listener));
        return true;
    }

    /**
     * On the UI thread this shows a cached options form at once, or loads one and shows it. Before
     * a successful update it starts one if none is running, but still reports failure now, so the
     * caller must try again later.
     */
    public void showOptionsUpdateConsentAlert(final AdConsentAlertListener listener) {
        if(!isOptionsRequired()) {
            // callback show failed
            onCallbackConsentAlertShowFailed(listener);
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_optionsConsentForm != null) {
                    showOptionsForm(listener);
                } else {
                    boolean isInfoUpdated = false;
                    boolean needUpdateInfo = false;;
                    synchronized (m_consentInfoLock) {
                        isInfoUpdated = m_isInfoUpdated;
                        needUpdateInfo = (!m_isInfoUpdated && !m_isInfoUpdating);
                    }
                    if(!isInfoUpdated) {
                        if(needUpdateInfo) {
                            doUpdateConsentInfo();
                        }
                        // callback show failed
                        onCallbackConsentAlertShowFailed(listener);
                    } else {
                        loadOptionsForm(true, listener);
                    }
                }
            }
        });
    }

}
