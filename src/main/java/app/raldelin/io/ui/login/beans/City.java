/*
 * Entry for an index-bar list. getTarget returns cityName, so the base bean indexes and sorts by
 * the name, while cityCode holds the dialing prefix.
 */
package app.raldelin.io.ui.login.beans;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * 国家/地区和它的电话区号 (如 "+86"), 按名称建索引
 */
public class City extends BaseIndexPinyinBean {
    private String cityName;
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public String getTarget() {
        return cityName;
    }
}
