// Stand-in for the UMeng analytics SDK's com.umeng.analytics.MobclickAgent. The statistics service
// can't be had, so each call is recorded as a line in getRecords() (for tests), e.g.
// "resume", "pageStart:MainFragment", "event:Share_App", "event:Buy_Watch:tag",
// "event:X:{a=1}", "eventValue:X:{a=1}:30".
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> sRecords = new ArrayList<>();

    private static synchronized void record(String line) {
        sRecords.add(line);
    }

    /** For tests: the recorded calls in order; the live list (clear it between tests). */
    public static List<String> getRecords() {
        return sRecords;
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    public static void onPageStart(String pageName) {
        record("pageStart:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd:" + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event:" + eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event:" + eventId + ":" + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("eventValue:" + eventId + ":" + map + ":" + value);
    }
}
