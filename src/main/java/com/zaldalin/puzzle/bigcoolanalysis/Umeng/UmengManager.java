/*
 * Static wrapper that forwards game analytics (levels, purchases, item use, bonuses, custom events
 * and player level) to the Umeng game agent. init posts a task to the UI thread of BCAppActivity's
 * current instance, which registers the lifecycle callbacks once and then starts the SDK with a
 * locale-based channel name. Each reporting method checks m_isInited first, so calls made before
 * that are dropped, not queued. Reporters post to the UI thread, while onPause, onResume and
 * onGameExit call the agent on the caller's thread, and each SDK call discards exceptions.
 */
package com.zaldalin.puzzle.bigcoolanalysis.Umeng;

import android.app.Activity;
import android.content.Context;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Locale;

public  class UmengManager
{
	/**
	 * Set true only inside doInitOnMainThread on the UI thread and never reset; it is volatile so
	 * checks made on other threads see the write.
	 */
	private static volatile boolean m_isInited = false;
	/**
	 * Created and registered as application lifecycle callbacks at most once, inside the task that
	 * init posts to the UI thread.
	 */
	private static UmengActivity m_umengActivity = null;

	/**
	 * Returns quietly before init has finished or when no activity instance exists; otherwise it
	 * posts the SDK call to the UI thread, as the other reporters below do.
	 */
	public static void bonus(final float amount, final int type){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.bonus(amount, type);
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void buy(final String item, final float price, final int amount){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.buy(item, amount, price);
					} catch (Exception ignore) {}
				}
			});
		}
	}

	private static void doInitOnMainThread(String appKey, Activity activity){
		try {
			// init checks the flag only on its calling thread, so several init calls made before
			// the first task runs can queue several tasks; this second check turns all but the
			// first into no-ops.
			if(m_isInited)
				return;
			m_isInited = true;

			//open the flag of debug/release mode
			UMConfigure.setLogEnabled(false);
			UMConfigure.setEncryptEnabled(false);

			// The channel argument is the name from getLanguageChannel, e.g. German on a device
			// whose default language is de.
			UMConfigure.init(activity, appKey, getLanguageChannel(), 1, null);
			UMGameAgent.init(activity);
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
		}
		catch (Exception ignore){}
	}

	/**
	 * A null id, a null map or an empty map is dropped even before the init check, so nothing is
	 * posted for it.
	 */
	public static void event(String eventId, HashMap<String, String> map) {
		if(eventId == null || map == null)
			return;

		if(!m_isInited)
			return;

		if(map.isEmpty())
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The posted task holds the caller's map object, so changes the caller
						// makes before the task runs on the UI thread are what gets sent.
						UMGameAgent.onEvent(activity, eventId, map);
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void exitLevel(final int level){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.startLevel("Level_Exit");
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void failLevel(final int level){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Level 12 is reported as Level_12; startLevel and finishLevel build their
						// names the same way.
						UMGameAgent.failLevel("Level_" + Integer.toString(level));
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void finishLevel(final int level){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.finishLevel("Level_" + Integer.toString(level));
					} catch (Exception ignore) {}
				}
			});
		}
	}

	/**
	 * Maps the default locale to a channel name: the language decides first, and the country only
	 * refines en and zh or, for any other language, picks India. For example, en-IN gives
	 * India_En, en-GB gives English_GB, zh-HK gives Chinese_TW, hi-IN gives India_Hi, and sv-SE
	 * falls through to Other.
	 */
	private static String getLanguageChannel(){
		String ret = "Other";
		try {
			String country = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();

			if(language == null || country == null)
				return ret;

			if(language.equals("en")){
				if(country.equals("IN"))
					return "India_En";
				if(country.equals("ID"))
					return "Indonesia_En";
				return "English_" + country;
			}else if(language.equals("in")){
				return "Indonesia";
			}else if(language.equals("fr")){
				return "French";
			}else if(language.equals("it")){
				return "Italian";
			}else if(language.equals("de")){
				return "German";
			}else if(language.equals("es")){
				return "Spanish";
			}else if(language.equals("nl")){
				return "Dutch";
			}else if(language.equals("ru")){
				return "Russian";
			}else if(language.equals("ko")){
				return "Korean";
			}else if(language.equals("ja")){
				return "Japanese";
			}else if(language.equals("hu")){
				return "Hungarian";
			}else if(language.equals("pt")){
				return "Portuguese";
			}else if(language.equals("ar")){
				return "Arabic";
			}else if(language.equals("zh")){
				if(country.equals("TW") || country.equals("HK") || country.equals("MO"))
					return "Chinese_TW";
				return "Chinese";
			}else if(country.equals("IN")) {
				if(language.equals("hi"))
					return "India_Hi";
				return "India";
			}
		}
		catch (Exception ignore){}
		return ret;
	}

	/**
	 * Checks the flag without waiting for the posted task to run; if BCAppActivity has no
	 * instance, nothing is scheduled and a later call can try again.
	 */
	public static void init(final String appKey){
		if(m_isInited)
			return;

		Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Guarded on the UI thread, so repeated init tasks register the lifecycle
					// callbacks only once.
					if(m_umengActivity == null){
						m_umengActivity = new UmengActivity();
						activity.getApplication().registerActivityLifecycleCallbacks(m_umengActivity);
					}

					doInitOnMainThread(appKey, activity);
				}
			});
		}
	}

	public static void onGameExit(){
		try
		{
			if(!m_isInited)
				return;

			UMGameAgent.onKillProcess(BCAppActivity.getInstance());
		}
		catch (Exception e)
		{}
	}

	/**
	 * Before init this does nothing, so pauses and resumes that happen earlier are not reported.
	 */
	public static void onPause(Context context)
	{
		try
		{
			if(!m_isInited)
				return;

			UMGameAgent.onPause(context);
		}
		catch (Exception e)
		{}
	}
	public static void onResume(Context context)
	{
		try
		{
			if(!m_isInited)
				return;

			UMGameAgent.onResume(context);
		}
		catch (Exception e)
		{}
	}

	public static void pay(final float money, final float price){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.pay(money, price, 1);
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void setUserLevel(final int level){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.setPlayerLevel(level);
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void startLevel(final int level){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.startLevel("Level_" + Integer.toString(level));
					} catch (Exception ignore) {}
				}
			});
		}
	}

	public static void use(final String item, final float price, final int amount){
		if(!m_isInited)
			return;

		final Activity activity = BCAppActivity.getInstance();
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMGameAgent.use(item, amount, price);
					} catch (Exception ignore) {}
				}
			});
		}
	}
}
