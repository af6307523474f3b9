/*
 * Detects the ROM that checkIsMiuiRom names by whether the system property ro.miui.ui.version.name
 * has a value, read by reflection on android.os.SystemProperties.
 */
package com.app.base.utils.permission.rom;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机系统
 */
public class RomUtils {

	public static boolean checkIsMiuiRom() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	static String getSystemProperty(String key) {
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method get = cls.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			// Any reflection failure yields null, which checkIsMiuiRom treats like an empty value.
			return null;
		}
	}
}
