/*
 * Plain mutable holder for one nearby place in the map picker: name, vicinity text, coordinates
 * and a selection flag. Values are set either through the full constructor or through the
 * no-argument constructor followed by the setters.
 */
package app.raldelin.io.googlemap;

/**
 * 地图选点列表中的一个地点: 名称、地址、经纬度、是否选中
 */
public class GoogleDataEntity {
    private String name;
    private String vicinity;
    private double lat;
    private double lng;
    /**
     * Starts false with the no-argument constructor and changes only through setSelet or the full
     * constructor.
     */
    private boolean selet;

    public GoogleDataEntity() {
    }

    public GoogleDataEntity(String name, String vicinity, double lat, double lng, boolean selet) {
        this.name = name;
        this.vicinity = vicinity;
        this.lat = lat;
        this.lng = lng;
        this.selet = selet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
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

    public void setSelet(boolean selet) {
        this.selet = selet;
    }
}
