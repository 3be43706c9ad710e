/*
 * Converts dp to pixels and reads the screen size in pixels from the display metrics, using the
 * application context when no context is given.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;

import cn.lorlemex.xwatch.AppApplication;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DensityUtil {

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(float dpValue) {
        float scale = AppApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values, e.g. 3dp at density 1.5 is 4.5 +
        // 0.5 = 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getDisplayWidth() {
        return getDisplayWidth(AppApplication.getInstance());
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
