/*
 * Maps calendar days and months to zero-based indexes counted from the fixed start day of the
 * history calendar, and back again, so pages and cells can be addressed by plain integers. The
 * index methods compare against the fresh start that getStartCalendar returns on each call.
 */
package cn.lorlemex.xwatch.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具. 历史轨迹日历从 2015年1月1日 开始: 月索引、日索引都从这一天算起
 */
public class DateUtil {

    private static final long MILLIS_OF_DAY = 24 * 60 * 60 * 1000L;

    public static String format(Date date, String pattern) {
        // Builds a new formatter on each call, using the default locale and time zone, so no
        // SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * 日历起始日 2015-01-01 00:00:00, 每次返回新的实例
     */
    public static Calendar getStartCalendar() {
        Calendar start = Calendar.getInstance();
        start.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        // set(...) leaves the current milliseconds in place, so they are cleared here to make the
        // start an exact midnight.
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * 第一个可显示的日期, yyyyMMdd
     */
    public static String getStartShowDate() {
        return format(getStartCalendar().getTime(), "yyyyMMdd");
    }

    /**
     * calendar 所在日距起始日的天数, 例如 2015-02-01 -> 31
     */
    public static int calculateDayIndex(Calendar calendar) {
        // Cloned so the caller's calendar keeps its time of day.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // 夏令时会让一天不是整 24 小时, 所以四舍五入
        return (int) Math.round((double) (day.getTimeInMillis() - getStartCalendar().getTimeInMillis()) / MILLIS_OF_DAY);
    }

    /**
     * calendar 所在月距起始月的月数, 即日历 ViewPager 的页码, 例如 2016年3月 -> 14
     */
    public static int calculateMonthIndex(Calendar calendar) {
        // Counts whole months from the year and month fields only, e.g. March 2016 gives
        // (2016-2015)*12 + 2 - 0 = 14; dates before the start give negative pages.
        Calendar start = getStartCalendar();
        return (calendar.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }

    /**
     * 起始日之后第 daysNum 天
     */
    public static Calendar getCalendarByDaysNum(int daysNum) {
        Calendar calendar = getStartCalendar();
        // add, unlike roll, carries into later years, so 365 gives 2016-01-01; this is the inverse
        // of calculateDayIndex.
        calendar.add(Calendar.DAY_OF_YEAR, daysNum);
        return calendar;
    }
}
