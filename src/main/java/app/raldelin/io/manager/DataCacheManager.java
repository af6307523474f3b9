/*
 * Eagerly created singleton that loads the ring settings once and then hands out the same object.
 */
package app.raldelin.io.manager;

import com.app.base.edgeless.sp.RingSpBean;

/**
 * 常用设置的内存缓存
 */
public class DataCacheManager {
    private static final DataCacheManager instance = new DataCacheManager();
    private RingSpBean settingRingsBean;

    public static DataCacheManager getInstance() {
        return instance;
    }

    /**
     * 铃声设置, 第一次使用时从 SharedPreferences 读取
     */
    public synchronized RingSpBean getSettingRingsBean() {
        // Synchronized so that two first calls cannot both load; nothing here clears the field, so
        // every later call returns the first loaded object.
        if (settingRingsBean == null) {
            settingRingsBean = RingSpBean.loadRingSp();
        }
        return settingRingsBean;
    }
}
