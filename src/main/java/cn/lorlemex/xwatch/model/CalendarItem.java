/*
 * One cell of a month calendar. setData stores the instant and formats showDate, and the other
 * methods compare against that string or re-derive values from the stored instant.
 */
package cn.lorlemex.xwatch.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 历史轨迹日历里的一天。showDate 为 yyyyMMdd。
 */
public class CalendarItem {

    public boolean isThisMonth;// 是否属于显示的月份

    public String showDate;

    private long timeInMillis;

    /**
     * Must run before the other methods; until then showDate is null.
     */
    public void setData(long timeInMillis, boolean isThisMonth) {
        this.timeInMillis = timeInMillis;
        this.isThisMonth = isThisMonth;
        this.showDate = format(timeInMillis);
    }

    private static String format(long timeInMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(timeInMillis));
    }

    /**
     * Fixed-width yyyyMMdd strings sort in date order, so a plain string comparison against
     * today's formatted date decides the order.
     */
    public boolean isAfterToday() {
        return showDate.compareTo(format(System.currentTimeMillis())) > 0;
    }

    public boolean isCurDay() {
        return showDate.equals(format(System.currentTimeMillis()));
    }

    public String getDay() {
        return String.valueOf(getCalendar().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 每月 1 号下面标出月份
     */
    public String getIndicatorDateParent() {
        Calendar calendar = getCalendar();
        // Calendar months are 0-based, hence the +1; only the first day of a month gets a label.
        return calendar.get(Calendar.DAY_OF_MONTH) == 1 ? (calendar.get(Calendar.MONTH) + 1) + "月" : "";
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }
}
