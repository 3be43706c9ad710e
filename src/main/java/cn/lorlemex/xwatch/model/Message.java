/*
 * Carries one watch or app message as parsed from the server, plus an optional snapshot of the
 * watch's position in ExtInfoEntity. Only time has a setter, so callers can replace the timestamp
 * text; every other field is set only by parsing. No logic here reads templateId or sendFrom.
 */
package cn.lorlemex.xwatch.model;

import java.io.Serializable;

/**
 * 手表消息。templateId："1"~"3" 文字，"4"~"8" 文字加地址，"9" 语音（content 为语音地址），
 * "sos" / "call_miss" / "called_succ" 手表事件。sendFrom："D" 手表，"A" App。time 为秒级时间戳。
 */
public class Message extends BaseData {

    private String deviceId;

    private String templateId;

    private String sendFrom;

    private String content;

    private int duration;// 语音时长，秒

    /**
     * Stored as a string, so any conversion of the seconds timestamp happens in the caller.
     */
    private String time;

    private ExtInfoEntity extInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getSendFrom() {
        return sendFrom;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ExtInfoEntity getExtInfo() {
        return extInfo;
    }

    /**
     * 消息发生时手表的位置
     */
    public static class ExtInfoEntity implements Serializable {

        private String addr;

        private String inGuard;

        private double lat;

        private double lon;

        private int locatePrecision;// 米

        public String getAddr() {
            return addr;
        }

        public String getInGuard() {
            return inGuard;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getLocatePrecisionStr() {
            // Same rule as LocationPoint: zero or negative precision gives an empty string.
            return locatePrecision > 0 ? "精度约" + locatePrecision + "米" : "";
        }
    }
}
