/*
 * Opens SetGestureActivity from any context, passing the login entity as "data" and activityNum 2.
 */
package app.raldelin.io.lock;

import android.content.Context;
import android.content.Intent;

import app.raldelin.io.entity.Login;

public class MainLockUtils {
    public static void isMainLock(Context context, Login login) {
        Intent i = new Intent(context , SetGestureActivity.class);
        i.putExtra("data",login);
        i.putExtra("activityNum", 2);
        context.startActivity(i);
    }
}
