// Stand-in for the Alibaba feedback SDK's com.alibaba.sdk.android.feedback.impl.FeedbackAPI. The
// feedback service can't be had, so openFeedbackActivity shows the plain FeedbackActivity and the
// feedback sent there is kept here (getFeedbacks, for tests).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {
    private static Context sContext;
    private static final List<String> sFeedbacks = new ArrayList<>();

    public static void init(Application application, String appKey) {
        sContext = application;
    }

    /** 打开反馈界面；须先 init */
    public static void openFeedbackActivity() {
        Intent intent = new Intent(sContext, FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    static synchronized void send(String content) {
        sFeedbacks.add(content);
    }

    /** For tests: the feedback sent, in order; the live list. */
    public static List<String> getFeedbacks() {
        return sFeedbacks;
    }
}
