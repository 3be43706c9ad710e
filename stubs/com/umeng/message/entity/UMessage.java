// Stand-in for the UMeng push SDK's com.umeng.message.entity.UMessage: one pushed message, with the
// public fields the app reads. The backend stand-in builds one and hands it to PushAgent.deliver.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    /** display_type of a message handed to the app only (dealWithCustomMessage) */
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    /** display_type of a message shown as a notification (dealWithNotificationMessage) */
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    /** the payload of a custom message */
    public String custom;
    /** key/value extras, e.g. deviceId, msgType, SOS */
    public Map<String, String> extra = new HashMap<>();
    /** "go_app", "go_activity", ... : what a click on the notification opens */
    public String after_open;
    /** the class name opened when after_open is "go_activity" */
    public String activity;
    /** true when the notification was clicked, false when it was dismissed */
    public boolean clickOrDismiss;

    public UMessage() {
    }
}
