/*
 * Thin static wrapper around FeedbackAPI: init registers the application with a fixed app key and
 * does nothing for null, and start opens the SDK's feedback screen.
 */
package cn.lorlemex.feedback;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

public class FeedbackHelper {

    private FeedbackHelper(){

    }

    public static void init(Application application) {
        if (application != null) {
            FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");
        }
    }

    public static void start() {
        FeedbackAPI.openFeedbackActivity();
    }

}
