/*
 * Runs the real application for each Robolectric test, but first points its server settings at the
 * local test server, then wipes the static singletons and flags that outlive a test. onCreate
 * keeps a fixed order: redirect, start the app, restore the host's crash handler, then reset the
 * user, the token and each singleton by reflection through get and clear. afterTest runs when a
 * test finishes and cuts the push socket and every local-broadcast registration, so late callbacks
 * reach no screen of the next test. A class or field name that no longer exists becomes an
 * IllegalStateException, which fails the start instead of leaving old state behind.
 */
package app.raldelin.io;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (robolectric.properties): BMapApiApp itself, with its server settings
 * ("config_dev_app") pointed at the replacement server on this machine before it starts. Each test gets
 * a new application, but classes keep their static singletons: the ones that hold the previous test's
 * user or files are cleared here.
 */
public class TestApp extends BMapApiApp implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Must run before super.onCreate, because the app reads its server settings while it
        // starts.
        AppTestSupport.pointAppAtServer(this);
        // Saved before super.onCreate installs the app's own handler, so that it can be put back
        // right after.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        // the app's crash handler ends the process: in the tests' host a crash fails its test instead
        Thread.setDefaultUncaughtExceptionHandler(host);
        // Drops the previous test's user id, so the new test starts with nobody set.
        ResearchCommon.setUid(null);
        ResearchCommon.setFcmToken(""); // the push token a test handed to app.raldelin.io.fcm.FcmReceiver
        // Each clear nulls the static field holding the class's single instance, so the previous
        // test's instance is no longer reachable through it.
        clear("app.raldelin.io.DB.DBHelper", "mInstance");
        clear("app.raldelin.io.task.TaskManager", "taskManager");
        // the push socket of the previous test's user is closed; the receiving side forgets that user and app
        if (get("app.raldelin.io.service.socket.SocketManager", "ins") != null) {
            app.raldelin.io.service.socket.SocketManager.getIns().closeRelease();
        }
        clear("app.raldelin.io.service.socket.SocketManager", "ins");
        clear("app.raldelin.io.service.NotifyChatMessage", "ins");
        clear("app.raldelin.io.service.ChatMessageNotifiy", "chatNotify");
        // the screens of earlier tests stay subscribed to the event bus: a new bus leaves them behind
        clear("com.app.base.rxbus2.RxBus", "instance");
        clear("app.raldelin.io.utils.DownloadAppUtils", "downloadAppUtils");
        clear("app.raldelin.io.ui.ipphone.socket.SocketUtils", "mSocketUtils"); // the IP-call session of the previous test
        // receivers of the previous test's screens (e.g. a main screen that would send a forward again)
        clear("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
        // the previous test's preferences file, and the gesture screens' listeners and mode
        clear("app.raldelin.io.storage.sp.DeviceSpInfo", "deviceSpInfo");
        clear("app.raldelin.io.storage.sp.UserCountMsg", "ins"); // its preferences file: balances, rates, badge counts
        // These two statics are reset to a fresh holder and a zero count rather than cleared to
        // null.
        app.raldelin.io.lock.SetGestureActivity.statusChange = new app.raldelin.io.lock.StatusChange();
        app.raldelin.io.lock.SetGestureActivity.activityNum = 0;
    }

    /**
     * Required by TestLifecycleApplication; the per-test setup all happens in onCreate, so nothing
     * is needed here.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The test's push socket closes with it, and its screens stop listening to local broadcasts, so that an answer
     * that arrives late (e.g. a session check still on its way) reaches no screen of the next test.
     */
    @Override
    public void afterTest(Method method) {
        if (get("app.raldelin.io.service.socket.SocketManager", "ins") != null) {
            app.raldelin.io.service.socket.SocketManager.getIns().closeRelease();
        }
        Object broadcasts = get("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
        if (broadcasts != null) {
            // The manager's private tables are reached through AppTestSupport.field. All three are
            // emptied while holding mReceivers, the monitor the manager itself takes when it
            // registers receivers and sends broadcasts.
            java.util.Map<?, ?> receivers = (java.util.Map<?, ?>) AppTestSupport.field(broadcasts, "mReceivers");
            synchronized (receivers) {
                receivers.clear();
                ((java.util.Map<?, ?>) AppTestSupport.field(broadcasts, "mActions")).clear();
                ((java.util.List<?>) AppTestSupport.field(broadcasts, "mPendingBroadcasts")).clear();
            }
        }
    }

    /**
     * Reads a static field of a class named by a string, private or not; Field.get with a null
     * target works only because the field is static.
     */
    private static Object get(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets a static field to null. A renamed class or field turns into an IllegalStateException,
     * so the whole run fails loudly.
     */
    private static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
