/*
 * Read-only holder for a country and its area list, filled by reflection-based parsing because the
 * fields are private with getters only. Each ChinaBean carries its own areaid and its parent's in
 * parentid, so cities group under a province by matching parentid to areaid.
 */
package app.raldelin.io.entity.mine;

import java.io.Serializable;
import java.util.List;

/**
 * 国家/地区; china 为其下的省市列表 (parentid 为 0 的是省)
 */
public class CountryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String country;
    private String englishName;
    private String parentid;
    /**
     * Stays null when the JSON has no china array.
     */
    private List<ChinaBean> china;

    public String getCountry() {
        return country;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getParentid() {
        return parentid;
    }

    public List<ChinaBean> getChina() {
        return china;
    }

    /**
     * 省或市: areaid, 上级的 parentid, 名称
     */
    public static class ChinaBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String areaid;
        private String parentid;
        private String name;

        public String getAreaid() {
            return areaid;
        }

        public String getParentid() {
            return parentid;
        }

        public String getName() {
            return name;
        }
    }
}
