/*
 * On MIUI ROMs this calls MiuiUtils.canBackgroundStart and ignores its result; hasBackgroundUi
 * returns true in every case.
 */
package com.app.base;

import android.content.Context;

import com.app.base.utils.permission.rom.MiuiUtils;
import com.app.base.utils.permission.rom.RomUtils;

public class PermissionUtils {
    public static boolean hasBackgroundUi(Context context) {
        if (RomUtils.checkIsMiuiRom()) {
            MiuiUtils.canBackgroundStart(context);
        }
        return true;
    }
}
