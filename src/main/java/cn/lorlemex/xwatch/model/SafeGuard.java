/*
 * Describes one geofence with its category, radius text, address, centre coordinates and whether
 * the watch is inside it now. copySafeguard overwrites every field of this object, including the
 * inherited id, from another instance, so an existing object can be refreshed in place.
 */
package cn.lorlemex.xwatch.model;

/**
 * 安全区域（电子围栏）：家、学校或其他。radius 为整数米数的字符串。
 */
public class SafeGuard extends BaseData {

    /**
     * Values expected in category.
     */
    public static final String TYPE_SAFEGUARD_HOME = "home";
    public static final String TYPE_SAFEGUARD_SCHOOL = "school";
    public static final String TYPE_SAFEGUARD_OTHER = "other";

    public String name;

    public String category;

    public String radius;

    public String desc;// 地址

    private double lat;

    private double lon;

    private boolean inGuard;// 手表现在是否在区域内

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isInGuard() {
        return inGuard;
    }

    /**
     * 复制另一个区域的内容，复制了返回 true
     */
    public boolean copySafeguard(SafeGuard safeGuard) {
        // A null source leaves this object untouched and returns false.
        if (safeGuard == null) {
            return false;
        }
        // id comes from BaseData and is copied too, so this object takes on the source's identity.
        id = safeGuard.id;
        name = safeGuard.name;
        category = safeGuard.category;
        radius = safeGuard.radius;
        desc = safeGuard.desc;
        lat = safeGuard.lat;
        lon = safeGuard.lon;
        inGuard = safeGuard.inGuard;
        return true;
    }
}
