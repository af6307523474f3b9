/*
 * Checks runtime permissions and requests only the ones still missing. The system's answer comes
 * later in the activity's onRequestPermissionsResult with the same request code, and
 * verifyPermissions decides there whether everything was granted.
 */
package app.raldelin.io.call.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 检查是否已授予, 缺少的向系统申请, 结果在 onRequestPermissionsResult 中用 verifyPermissions 判断
 */
public class PermissionUtils {
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int REQUEST_CODE = 9999;

    /**
     * 全部已授予时为 true, 否则以请求码 9999 申请缺少的权限并返回 false
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        return checkPermission2(activity, permissions, REQUEST_CODE);
    }

    /**
     * 全部已授予时为 true, 否则以 requestCode 申请缺少的权限并返回 false
     */
    public static boolean checkPermission2(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so a partly granted set requests just the
            // rest, e.g. only coarse location when fine is already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        // false means a request was started, not that access was denied.
        return false;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted;
        // otherwise every entry must be granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
