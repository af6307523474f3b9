/*
 * Place picked from a search. Place id, full address and primary name are fixed at construction,
 * and coordinates are filled in later through setLat and setLng once details are fetched. It is
 * Serializable with a fixed serialVersionUID, so serialized copies stay readable while the fields
 * remain compatible.
 */
package app.raldelin.io.googlemap.entity;

import java.io.Serializable;

/**
 * 搜索到的地点: placeId、完整地址、主名称, 取到详情后设置经纬度
 */
public class TargetEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String placeId;
    private String address;
    private String primary;
    /**
     * Stays 0.0 until setLat is called, so a 0.0 pair can also mean details were never loaded.
     */
    private double lat;
    private double lng;

    public TargetEntity(String placeId, String address, String primary) {
        this.placeId = placeId;
        this.address = address;
        this.primary = primary;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAddress() {
        return address;
    }

    public String getPrimary() {
        return primary;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "TargetEntity{placeId='" + placeId + "', address='" + address + "', primary='" + primary
                + "', lat=" + lat + ", lng=" + lng + "}";
    }
}
