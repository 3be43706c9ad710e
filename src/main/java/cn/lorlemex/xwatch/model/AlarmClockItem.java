/*
 * Models a watch alarm sent to the server, where only exposed fields are serialized.
 */
package cn.lorlemex.xwatch.model;

import com.google.gson.annotations.Expose;

/**
 * 手表闹钟。week 为 "0" 时是单次闹钟，time 为秒级时间戳；否则 week 为 "1,3,7"（周一=1），time 为 "HH:mm"。
 * 只有 @Expose 的字段会发给服务器。
 */
public class AlarmClockItem extends BaseData {

    @Expose
    public String time;

    @Expose
    public String week;

    @Expose
    public String isOpen;// "1" 开 / "0" 关

    @Expose
    public int isRepeat;

    public String showText;

    /**
     * Equality uses time, week and isRepeat only; id, isOpen and showText are ignored, so an alarm
     * switched on or off still equals its earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlarmClockItem)) return false;
        AlarmClockItem that = (AlarmClockItem) o;
        return isRepeat == that.isRepeat
                && (time != null ? time.equals(that.time) : that.time == null)
                && (week != null ? week.equals(that.week) : that.week == null);
    }

    /**
     * Built from the same three fields as equals, so equal items always share a hash.
     */
    @Override
    public int hashCode() {
        int result = time != null ? time.hashCode() : 0;
        result = 31 * result + (week != null ? week.hashCode() : 0);
        return 31 * result + isRepeat;
    }
}
