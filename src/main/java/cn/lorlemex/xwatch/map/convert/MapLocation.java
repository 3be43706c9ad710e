/*
 * Holds one phone fix already converted to map coordinates. LocationHelper stamps the time with
 * the current clock when it builds the object, and getCachedLocation compares that stamp to decide
 * freshness.
 */
package cn.lorlemex.xwatch.map.convert;

/**
 * 手机的一次定位结果（高德坐标），地址和城市来自逆地理编码，可能为空
 */
public class MapLocation {
    private double latitude;
    private double longitude;
    private float bearing;
    private long time;// 定位时间，毫秒
    /**
     * Address and city start as empty strings, so a fix that was never reverse geocoded reads as
     * empty; the setters store whatever they are given.
     */
    private String address = "";
    private String city = "";

    public MapLocation(double latitude, double longitude, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 手机朝向，正北为0，顺时针的角度 */
    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
