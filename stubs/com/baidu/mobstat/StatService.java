// Stand-in for the Baidu statistics SDK's com.baidu.mobstat.StatService. The statistics service
// can't be had, so each call is handed on to the UMeng analytics stand-in (MobclickAgent), which
// records it; a duration goes as the event's value, its label as the map key "label".
package com.baidu.mobstat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

public class StatService {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        MobclickAgent.onEventValue(context, eventId, Collections.singletonMap("label", label), (int) duration);
    }
}
