/*
 * Holds a picked location. All four values are strings, including latitude and longitude, are set
 * only in the constructor and have no setters.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 选中的位置: 名称(城市)、地址、纬度、经度
 */
public class MapInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ctiy;
    private String addr;
    private String lat;
    private String lng;

    public MapInfo(String ctiy, String addr, String lat, String lng) {
        this.ctiy = ctiy;
        this.addr = addr;
        this.lat = lat;
        this.lng = lng;
    }

    public String getCtiy() {
        return ctiy;
    }

    public String getAddr() {
        return addr;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public String toString() {
        // Prints every field, including coordinates, under the names used in the class.
        return "MapInfo{ctiy='" + ctiy + "', addr='" + addr + "', lat='" + lat + "', lng='" + lng + "'}";
    }
}
