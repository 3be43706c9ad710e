/*
 * Represents one watch location sample and formats its time, stay length, safe-area text, battery
 * band and precision for display. Times arrive in seconds, and getSampleTimeInMills converts them
 * once to milliseconds for both the Calendar check and the date formatting. The LEVEL_STAY_TIME
 * constants are icon scale factors only; nothing in this class chooses among them.
 */
package cn.lorlemex.xwatch.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.lorlemex.xwatch.R;

/**
 * 手表的一个定位点（高德坐标）。sampleTime、residenceTime 的单位是秒。
 */
public class LocationPoint extends BaseData {

    /**
     * 轨迹点图标按停留时长缩放的倍数（停留越久越大）
     */
    public static final float LEVEL_STAY_TIME_1 = 0.6f;
    public static final float LEVEL_STAY_TIME_2 = 0.8f;
    public static final float LEVEL_STAY_TIME_3 = 1.0f;
    public static final float LEVEL_STAY_TIME_4 = 1.2f;
    public static final float LEVEL_STAY_TIME_5 = 1.4f;

    public String deviceId;

    private double lat;

    private double lon;

    public long sampleTime;// 定位时间，秒

    public long residenceTime;// 停留时长，秒

    public String inGuard;// 所在安全区域的描述，不在时为空

    private int battery;// 电量 0~100

    private int locatePrecision;// 定位精度，米

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isInGuard() {
        return !TextUtils.isEmpty(inGuard);
    }

    public long getSampleTimeInMills() {
        // sampleTime is a long, so the multiplication runs in long arithmetic and cannot overflow
        // int for current timestamps.
        return sampleTime * 1000;
    }

    /**
     * 今天的只显示时分，其他日子带上日期
     */
    public String getSampleTimeInMillsStr() {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(getSampleTimeInMills());
        Calendar now = Calendar.getInstance();
        // Same day means same year and same day-of-year in the default time zone; today's date one
        // year earlier fails the year check and gets the date prefix.
        boolean isToday = sample.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && sample.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        String pattern = isToday ? "HH:mm" : "MM-dd HH:mm";
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(getSampleTimeInMills()));
    }

    /**
     * 停留时长，不足一分钟时为空
     */
    public String getStayTime() {
        // Integer division drops leftover seconds: 3725 s is 62 minutes, and anything under 60 s
        // gives 0 and an empty string.
        long minutes = residenceTime / 60;
        if (minutes <= 0) {
            return "";
        }
        long hours = minutes / 60;
        if (hours > 0) {
            // 62 minutes becomes 1 hour and 62 % 60 = 2 minutes; an exact hour still prints 0
            // minutes.
            return "停留" + hours + "小时" + (minutes % 60) + "分钟";
        }
        return "停留" + minutes + "分钟";
    }

    public String getHistoryInGuardStr() {
        return TextUtils.isEmpty(inGuard) ? "" : inGuard;
    }

    /**
     * 头像外圈的电量图
     */
    public int getBatteryLevelBgResId() {
        // Each threshold is an inclusive upper bound: up to 20, 21 to 50, 51 to 80, above 80;
        // values outside 0 to 100 fall into the first or last band.
        if (battery <= 20) {
            return R.mipmap.icon_battery_1;
        } else if (battery <= 50) {
            return R.mipmap.icon_battery_2;
        } else if (battery <= 80) {
            return R.mipmap.icon_battery_3;
        }
        return R.mipmap.icon_battery_4;
    }

    public String getLocatePrecisionStr() {
        // Zero or negative precision is treated as unknown and gives an empty string.
        return locatePrecision > 0 ? "精度约" + locatePrecision + "米" : "";
    }
}
