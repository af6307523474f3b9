/*
 * Stores the chosen app Locale in SharedPreferences and applies it to resources; an empty language
 * means follow the system. The choice is cached in static fields. attachBaseContext reloads it
 * from preferences each time before wrapping a context, and getAppLocal loads it once, lazily,
 * through BaseApp. changeAppLanguage with persistence writes both the preferences and the cache.
 */
package com.app.base.utils.local;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.app.base.BaseApp;

import java.util.Locale;

/**
 * 应用内语言: 选中的 Locale 存在 SharedPreferences, 空语言表示跟随系统
 */
public class MultiLanguageUtil {
	private static final String SP_NAME = "multi_language";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_COUNTRY = "country";

	private static Locale appLocale;
	private static boolean loaded;

	/**
	 * Application 与 Activity 的 attachBaseContext 中包装 Context, 使资源使用选中的语言
	 */
	public static Context attachBaseContext(Context context) {
		load(context);
		// When following the system, no wrapping is needed, so the context is returned as is.
		if (appLocale == null) {
			return context;
		}
		// A copy of the configuration is changed, and createConfigurationContext returns a new
		// context that uses it.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(appLocale);
		return context.createConfigurationContext(config);
	}

	/**
	 * 选中的语言, 跟随系统时为 null
	 */
	public static Locale getAppLocal() {
		if (!loaded && BaseApp.getBaseIns() != null) {
			load(BaseApp.getBaseIns());
		}
		return appLocale;
	}

	/**
	 * 把 locale 用到 context 与 Application 的资源上; persistence 为 true 时保存选择
	 */
	@SuppressWarnings("deprecation")
	public static void changeAppLanguage(Context context, Locale locale, boolean persistence) {
		// An empty language uses the system's first locale for resources now, but the empty value
		// is what gets saved, so later loads read null.
		Locale use = TextUtils.isEmpty(locale.getLanguage())
				? Resources.getSystem().getConfiguration().getLocales().get(0) : locale;
		updateResources(context.getResources(), use);
		// The Application's resources are updated too, unless context already is the Application.
		if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
			updateResources(context.getApplicationContext().getResources(), use);
		}
		if (persistence) {
			context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_LANGUAGE, locale.getLanguage())
					.putString(KEY_COUNTRY, locale.getCountry())
					.apply();
			appLocale = TextUtils.isEmpty(locale.getLanguage()) ? null : locale;
			loaded = true;
		}
	}

	/**
	 * Activity 当前使用的语言是否与选中的相同(跟随系统时总是相同)
	 */
	public static boolean isSameWithSetting(Activity activity) {
		Locale locale = getAppLocal();
		if (locale == null) {
			return true;
		}
		Locale current = activity.getResources().getConfiguration().getLocales().get(0);
		// Compares language and country only, so en_US and en_GB count as different.
		return locale.getLanguage().equals(current.getLanguage()) && locale.getCountry().equals(current.getCountry());
	}

	private static void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String language = sp.getString(KEY_LANGUAGE, "");
		// The country defaults to empty.
		appLocale = TextUtils.isEmpty(language) ? null : new Locale(language, sp.getString(KEY_COUNTRY, ""));
		loaded = true;
	}

	@SuppressWarnings("deprecation")
	private static void updateResources(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
