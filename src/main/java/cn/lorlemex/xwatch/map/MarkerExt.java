package cn.lorlemex.xwatch.map;

/**
 * 地图Marker的附加信息，通过Marker.setObject保存在Marker上。
 * type 区分Marker所属的覆盖物：5 安全区，15 历史轨迹点，25 头像，35 POI搜索结果。
 */
public class MarkerExt {
    public int type;
    /** 在所属覆盖物中的下标（历史轨迹点） */
    public int index;
    /** 对应的数据：SafeGuard、LocationPoint、定位精度文字或SearchPoiInfo */
    public Object extModel;

    public MarkerExt(int type) {
        this.type = type;
    }
}
