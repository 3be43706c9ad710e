// Stand-in for the Baidu statistics SDK's com.baidu.mobstat.StatService. The statistics service
// can't be had, so each call is recorded as a line in getRecords() (for tests), e.g.
// "resume", "pageStart:MainFragment", "event:Share_App:" (empty label), "eventDuration:X:a,b:30".
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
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

    public static void onPageStart(Context context, String pageName) {
        record("pageStart:" + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("pageEnd:" + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event:" + eventId + ":" + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        record("eventDuration:" + eventId + ":" + label + ":" + duration);
    }
}
