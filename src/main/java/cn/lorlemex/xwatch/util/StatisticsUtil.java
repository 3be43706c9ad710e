/*
 * Forwards lifecycle, page and custom-event calls to two analytics SDKs, Baidu Mobile Stat
 * (StatService) and Umeng (MobclickAgent), so each call reports to both services. Callers are
 * expected to pair onStatResume with onStatPause and onPageStart with onPageEnd using the same
 * context or page name. Events tagged with a map go to Umeng whole, while Baidu receives only the
 * map's keys joined into one string.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    /**
     * 对整个应用而言，请将此方法放在MainActivity的onResume()方法中，
     * 对于一个或者多个统计个体（例如Activity、Fragment等）而言，必须放在该统计个体的onResume()方法中。
     */
    public static void onStatResume(Context context) {
        StatService.onResume(context);
        MobclickAgent.onResume(context);
    }

    /**
     * 对整个应用而言，请将此方法放在MainActivity的onPause()方法中，
     * 对于一个或者多个统计个体（例如Activity、Fragment等）而言，必须放在该统计个体的onPause()方法中
     */
    public static void onStatPause(Context context) {
        StatService.onPause(context);
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(Context context, String activityName) {
        StatService.onPageStart(context, activityName);
        MobclickAgent.onPageStart(activityName);
    }

    public static void onPageEnd(Context context, String activityName) {
        StatService.onPageEnd(context, activityName);
        MobclickAgent.onPageEnd(activityName);
    }

    public static void onEvent(Context context, String eventId) {
        // Baidu's event call takes a label argument, so an empty string stands in when the caller
        // gave no tag.
        StatService.onEvent(context, eventId, "");
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String tag) {
        StatService.onEvent(context, eventId, tag);
        MobclickAgent.onEvent(context, eventId, tag);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> tagsMap) {
        // Only the keys reach Baidu and the values are dropped, e.g. {a=1, b=2} becomes "a,b" in
        // the map's key-set order; a null map throws NullPointerException here before either SDK
        // is called.
        String tagsStr = TextUtils.join(",", tagsMap.keySet());
        StatService.onEvent(context, eventId, tagsStr);
        MobclickAgent.onEvent(context, eventId, tagsMap);
    }

    /**
     * 带时长的事件；百度只接收由Map的key拼接成的字符串
     */
    public static void onEventDuration(Context context, String eventId, Map<String, String> tagsMap, int duration) {
        String tagsStr = TextUtils.join(",", tagsMap.keySet());
        StatService.onEventDuration(context, eventId, tagsStr, duration);
        // Umeng gets the full map with the duration passed as the event's numeric value.
        MobclickAgent.onEventValue(context, eventId, tagsMap, duration);
    }

    /**
     * 应用启动来源，目前不上报任何事件
     */
    public static void appStartType(Context context, String startType) {
    }
}
