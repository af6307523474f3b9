package app.raldelin.io;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties): BMapApiApp itself, with its server settings
 * ("config_dev_app") pointed at the replacement server on this machine before it starts. Each test gets
 * a new application, but classes keep their static singletons: the ones that hold the previous test's
 * user or files are cleared here.
 */
public class TestApp extends BMapApiApp {

    @Override
    public void onCreate() {
        AppTestSupport.pointAppAtServer(this);
        super.onCreate();
        ResearchCommon.setUid(null);
        clear("app.raldelin.io.DB.DBHelper", "mInstance");
    }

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
