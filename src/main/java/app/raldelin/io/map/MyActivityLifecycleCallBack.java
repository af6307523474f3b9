/*
 * Provides activity lifecycle callbacks whose only active hook enforces the language chosen in the
 * app: when an activity is created while an app locale is set and the activity's configuration
 * does not match it, the locale is applied and the activity is recreated. All other callbacks are
 * empty, so a subclass can override just the hooks it needs.
 */
package app.raldelin.io.map;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.base.utils.local.MultiLanguageUtil;

import java.util.Locale;

public class MyActivityLifecycleCallBack implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // With no app locale nothing changes, and only the activity's class name is logged.
        Locale appLocal = MultiLanguageUtil.getAppLocal();
        if (appLocal != null) {

            if (!MultiLanguageUtil.isSameWithSetting(activity)) {
                Log.e("onActivityCreated", "local:not Same:" + appLocal.getDisplayLanguage() + "," + appLocal.getCountry());
                // The locale is applied before recreate, so the recreated activity loads its
                // resources in that language.
                MultiLanguageUtil.changeAppLanguage(activity, appLocal, false);
                activity.recreate();
            } else {
                Log.e("onActivityCreated", "local:is Same:"
                        + appLocal.getDisplayLanguage() + "," + appLocal.getCountry()
                        + "," + appLocal.getLanguage() + "," + appLocal.getDisplayCountry());
            }
        }else {
            Log.e("onActivityCreated", "local:null:"+activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
