/*
 * Application subclass that stores itself in a static field during onCreate, so getBaseIns returns
 * the running instance after that and null before it. logERtc writes each message to logcat at
 * error level and to a FileLogger. Several hook methods do nothing or return fixed values (true,
 * null).
 */
package com.app.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.app.base.utils.logger.FileLogger;

import java.util.Locale;

public class BaseApp extends MultiDexApplication {

	private static BaseApp instance;

	public static String testV = "v1";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApp getBaseIns() {
		return instance;
	}

	public void cancleCallRing() {

	}

	public void reportDebug(String _msg) {

	}

	public boolean mainIsExist() {
		return true;
	}

	public Activity getMainAct() {
		return null;
	}

	/**
	 * Created by the first logERtc call and reused by every later call.
	 */
	FileLogger toFileLogger2;

	public void logERtc(String _tag, String _logStr) {
		if (toFileLogger2 == null) {
			toFileLogger2 = new FileLogger(this);
		}
		Log.e(_tag, _logStr);
		// Only the file copy gets "-V7" appended to its tag: tag "Rtc" is written to file as
		// "Rtc-V7", while logcat keeps "Rtc".
		toFileLogger2.println(_tag + "-V7", _logStr);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//语言切换
	private void initI18(){
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		String currentLang = null;
		String country = null;
		// From API 24 the first entry of the locale list is read; older versions read the single
		// locale field.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			country = resources.getConfiguration().getLocales().get(0).getCountry();
			currentLang = resources.getConfiguration().getLocales().get(0).getLanguage();
		}else {
			currentLang = resources.getConfiguration().locale.getLanguage();
			country = resources.getConfiguration().locale.getCountry();
		}
		if("zh".equals(currentLang)){
			// zh-CN selects Locale.CHINA; any other Chinese region, such as zh-TW or zh-HK, falls
			// through to Locale.TAIWAN.
			if (country.equals("CN")) {//简体
				config.locale = Locale.CHINA;
				Log.e("BMapApiAPP123", "getLocalLanguage:" + "Locale.CHINA ");
			} else {//繁体
				config.locale = Locale.TAIWAN;
				Log.e("BMapApiAPP123", "getLocalLanguage:" + "Locale.TAIWAN ");
			}
			resources.updateConfiguration(config,dm);
		}
	}
}
