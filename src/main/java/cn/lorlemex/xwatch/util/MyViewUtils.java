/*
 * Inflates layouts with the application context and no parent, so the root's layout_ attributes
 * are ignored and the activity theme is not applied.
 */
package cn.lorlemex.xwatch.util;

import android.view.LayoutInflater;
import android.view.View;

import cn.lorlemex.xwatch.AppApplication;

/**
 * View 工具
 */
public class MyViewUtils {

    /**
     * 用应用 context 加载布局, 不挂到父布局上
     */
    public static View inflate(int layoutId) {
        return LayoutInflater.from(AppApplication.getInstance()).inflate(layoutId, null);
    }
}
