/*
 * Keeps app-wide settings in one eagerly created singleton, with each value held in a field and
 * backed by the default SharedPreferences. setApplication must run first, because it stores the
 * application context and loads every field from preferences, using defaults for keys never saved.
 * Getters read only the in-memory field, and each setter updates the field and then commits the
 * new value, so reads don't touch storage after startup.
 */
package com.ixtanix.together;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppHelper {
	
	/**
	 * Created when the class loads, so getInstance never returns null, but its fields stay empty
	 * until setApplication runs.
	 */
	private static final AppHelper instance = new AppHelper();
	
	/**
	 * Holds the application context rather than the caller's, so keeping it in a static singleton
	 * does not pin an Activity.
	 */
	Context context;
	
	/**
	 * Null until initApplicationParam runs; every setter uses it, so calling a setter before
	 * setApplication throws NullPointerException.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Each setting is a field plus the preference key it is stored under; if a key changes, values
	 * saved under the old key are no longer found.
	 */
	private boolean firstBoot;
	private String SETTING_FIRST_BOOT = "setting_first_boot";
	
	private boolean firstIn;
	private String SETTING_FIRST_IN = "setting_first_in";
	private boolean firstInHelp;
	private String SETTING_FIRST_IN_HELP = "setting_first_in_help";
	private boolean firstInFeedDetail;
	private String SETTING_FIRST_IN_FEED_DETAIL= "setting_first_in_feed_detail";//动态详情页面第一次进入帮助图显示
	private boolean firstInChosen;
	private String SETTING_FIRST_IN_CHSOEN= "setting_first_in_chsoen";//精选页面第一次进入帮助图显示
	private boolean firstInShareSave;
	private String SETTING_FIRST_IN_SHARESAVE= "setting_first_in_sharesave";//分享页面第一次进入帮助图显示
	private String homeStoreShowTime;
	private String HOME_STORE_SHOWTIME="home_store_show_time";
	private long homeADShowTime;
	private String HOME_AD_SHOWTIME="home_ad_show_time";
	private String ignoreVersion;
	private String IGNORE_VERSION="ignore_version";
	private boolean pushVoice;
	private String PUSH_VOICE="push_voice";
	private boolean openBluetooth;
	private String OPEN_BLUETOOTH="open_bluetooth";

	private boolean debugMode;
	private String DEBUGMODE="debug_mode";
	
	public static AppHelper getInstance() {
		return instance;
	}
	
	/**
	 * Calling this again reloads every field from storage, replacing the in-memory values with the
	 * last committed ones.
	 */
	public void setApplication(Application application) {
		context = application.getApplicationContext();
		initApplicationParam();
	}
	
	public Context getContext() {
		return context;
	}

	public boolean isFirstBoot() {
		return firstBoot;
	}

	public void setFirstBoot(boolean firstBoot) {
		this.firstBoot = firstBoot;
		// commit writes synchronously and returns only after the disk write, so it blocks the
		// calling thread; every setter below repeats this pattern.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_BOOT, firstBoot);
		editor.commit();
	}


	public boolean isFirstIn() {
		return firstIn;
	}

	public void setFirstIn(boolean firstIn) {
		this.firstIn = firstIn;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_IN, firstIn);
		editor.commit();
	}


	public boolean isFirstInHelp() {
		return firstInHelp;
	}

	public void setFirstInHelp(boolean firstInHelp) {
		this.firstInHelp = firstInHelp;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_IN_HELP, firstInHelp);
		editor.commit();
	}

	public boolean isFirstInFeedDetail() {
		return firstInFeedDetail;
	}

	public void setFirstInFeedDetail(boolean firstInFeedDetail) {
		this.firstInFeedDetail = firstInFeedDetail;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_IN_FEED_DETAIL, firstInFeedDetail);
		editor.commit();
	}

	public boolean isFirstInChosen() {
		return firstInChosen;
	}

	public void setFirstInChosen(boolean firstInChosen) {
		this.firstInChosen = firstInChosen;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_IN_CHSOEN, firstInChosen);
		editor.commit();
	}
	
	public boolean isFirstShareSave() {
		return firstInShareSave;
	}
	
	public void setFirstShareSave(boolean firstInShareSave) {
		this.firstInShareSave = firstInShareSave;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_FIRST_IN_SHARESAVE, firstInShareSave);
		editor.commit();
	}
	
	/**
	 * Returns the stored home store show time, which is empty when none was saved.
	 */
	public String getshowTime(){
		return homeStoreShowTime;
	}
	
	public void setHomeStoreShowTime(String time){
		this.homeStoreShowTime = time;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(HOME_STORE_SHOWTIME, time);
		editor.commit();
	}
	
	/**
	 * Zero until a time is saved; the unit is whatever callers pass to setHomeADShowTime.
	 */
	public long getADshowTime(){
		return homeADShowTime;
	}
	
	public void setHomeADShowTime(long time){
		this.homeADShowTime = time;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(HOME_AD_SHOWTIME, time);
		editor.commit();
	}
	
	public String getIgnoreVersion() {
		return ignoreVersion;
	}

	public void setIgnoreVersion(String ignoreVersion) {
		this.ignoreVersion = ignoreVersion;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(IGNORE_VERSION, ignoreVersion);
		editor.commit();
	}
	
	public boolean isPushVoice() {
		return pushVoice;
	}

	public void setPushVoice(boolean pushVoice) {
		this.pushVoice = pushVoice;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PUSH_VOICE, pushVoice);
		editor.commit();
	}
	
	public boolean isOpenBluetooth() {
		return openBluetooth;
	}

	public void setOpenBlueTooth(boolean openBluetooth) {
		this.openBluetooth = openBluetooth;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(OPEN_BLUETOOTH, openBluetooth);
		editor.commit();
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(DEBUGMODE, debugMode);
		editor.commit();
	}

	private void initApplicationParam(){
		// The first-visit flags, push voice and Bluetooth default to true, the two show times to
		// empty and zero, and debug mode to false, so a fresh install reads as a first run.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		firstBoot = preferences.getBoolean(SETTING_FIRST_BOOT, true);
		firstIn = preferences.getBoolean(SETTING_FIRST_IN, true);
		firstInHelp = preferences.getBoolean(SETTING_FIRST_IN_HELP, true);
		firstInFeedDetail = preferences.getBoolean(SETTING_FIRST_IN_FEED_DETAIL , true);
		firstInChosen = preferences.getBoolean(SETTING_FIRST_IN_CHSOEN , true);
		firstInShareSave = preferences.getBoolean(SETTING_FIRST_IN_SHARESAVE, true);
		homeStoreShowTime = preferences.getString(HOME_STORE_SHOWTIME, "");
		homeADShowTime = preferences.getLong(HOME_AD_SHOWTIME, 0);
		ignoreVersion = preferences.getString(IGNORE_VERSION, "");
		pushVoice = preferences.getBoolean(PUSH_VOICE, true);
		openBluetooth=preferences.getBoolean(OPEN_BLUETOOTH, true);
		debugMode=preferences.getBoolean(DEBUGMODE, false);
	}

}
