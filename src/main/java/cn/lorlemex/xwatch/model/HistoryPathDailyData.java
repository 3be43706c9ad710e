/*
 * Holds one day's track points and step count, and turns the step count into display text and
 * resource ids. The icon and share-text getters both switch on getLevel, so they always land in
 * the same tier. Laps, kilometres and calories are plain multiplications of step by the fixed
 * constants, then truncated or rounded for display. Empty server strings come back as "0" or ""
 * instead of null.
 */
package cn.lorlemex.xwatch.model;

import android.text.TextUtils;

import java.util.List;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.util.ResUtil;

/**
 * 一天的轨迹（按时间先后）和计步数据。
 */
public class HistoryPathDailyData {

    private static final float STEP_LENGTH_METER = 0.5f;// 儿童步长
    private static final float CALORIE_PER_STEP = 0.03f;// 千卡
    private static final int PLAYGROUND_METER = 400;// 一圈操场

    public List<LocationPoint> datas;

    public int goal;// 目标步数，0 为未设置

    public int step;

    public boolean stepOff;// 计步功能关闭

    private String distance;// 公里

    private String temperature;

    private String pm25;

    public boolean isNoData() {
        // A day counts as empty only when it has no points and step is zero or negative; a day
        // with steps but no points still has data.
        return (datas == null || datas.isEmpty()) && step <= 0;
    }

    public String getDistance() {
        return TextUtils.isEmpty(distance) ? "0" : distance;
    }

    public String getGoalStr() {
        return String.format(ResUtil.getString(R.string.xliff_tag_step), goal);
    }

    private int getLevel() {
        // Tiers: below 3000 is 1, 3000 to 7999 is 2, and 8000 or more is 3; e.g. 5000 steps gives
        // 2.
        if (step < 3000) {
            return 1;
        } else if (step < 8000) {
            return 2;
        }
        return 3;
    }

    public int getStepAsDescIcon() {
        switch (getLevel()) {
            case 1:
                return R.mipmap.icon_step_desc_1;
            case 2:
                return R.mipmap.icon_step_desc_2;
            default:
                return R.mipmap.icon_step_desc_3;
        }
    }

    public String getStepAsDescription() {
        // 6000 steps × 0.5 m = 3000 m, and 3000 / 400 = 7.5, which the int cast truncates to 7
        // laps.
        return "相当于绕操场走了" + (int) (step * STEP_LENGTH_METER / PLAYGROUND_METER) + "圈";
    }

    public String getStepAsDistance() {
        // Float division by 1000; 6000 steps gives 3.0 km, printed with one decimal.
        return String.format("约%.1f公里", step * STEP_LENGTH_METER / 1000);
    }

    public String getStepAsCalorific() {
        // 6000 × 0.03 = 180 kcal; the int cast drops any fraction, so 99 steps give 2.
        return "消耗" + (int) (step * CALORIE_PER_STEP) + "千卡";
    }

    public int getShareStepDescription() {
        switch (getLevel()) {
            case 1:
                return R.string.share_step_desc_1;
            case 2:
                return R.string.share_step_desc_2;
            default:
                return R.string.share_step_desc_3;
        }
    }

    public String getTemperature() {
        return TextUtils.isEmpty(temperature) ? "" : temperature;
    }

    public String getPM25() {
        return TextUtils.isEmpty(pm25) ? "" : pm25;
    }
}
