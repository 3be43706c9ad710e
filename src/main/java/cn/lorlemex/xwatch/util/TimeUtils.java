/*
 * Formats watch timer entries for display and converts between "HH:mm" strings and epoch times.
 * For one-off entries (isRepeat 0) showTimeText and showWeekText read from and to as epoch seconds
 * held in strings; for repeating entries they show the raw strings and a weekday list built from a
 * comma-separated week string of digits 1 to 7. The conversion helpers attach a clock time to
 * today's date in the default time zone. getTimeByLong keeps one SimpleDateFormat in a static
 * field reused across calls.
 */
package cn.lorlemex.xwatch.util;

import android.text.TextUtils;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Created on the first getTimeByLong call and reused by every later call.
     */
    private static SimpleDateFormat simpleDateFormat;

    public static void showTimeText(TextView tvTime, String from, String to, int isRepeat) {
        if (tvTime != null) {
            try {
                // One-off entries hold epoch seconds, multiplied by 1000 and read back as local
                // hour and minute; repeating entries show from and to unchanged.
                if (isRepeat == 0) {
                    Calendar calendar = Calendar.getInstance();
                    long fromTime = Long.valueOf(from) * 1000;
                    calendar.setTimeInMillis(fromTime);
                    int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int fromMinute = calendar.get(Calendar.MINUTE);

                    long toTime = Long.valueOf(to);
                    calendar.setTimeInMillis(toTime * 1000);
                    int toHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int toMinute = calendar.get(Calendar.MINUTE);
                    String showTime = "";
                    // Each field is zero-padded to two digits, e.g. 8:05 to 21:30 yields "08:05 -
                    // 21:30".
                    if (fromHour < 10) {
                        showTime += "0" + fromHour + ":";
                    } else {
                        showTime += fromHour + ":";
                    }

                    if (fromMinute < 10) {
                        showTime += "0" + fromMinute;
                    } else {
                        showTime += fromMinute;
                    }

                    if (toHour < 10) {
                        showTime += " - " + "0" + toHour + ":";
                    } else {
                        showTime += " - " + toHour + ":";
                    }

                    if (toMinute < 10) {
                        showTime += "0" + toMinute;
                    } else {
                        showTime += toMinute;
                    }
                    tvTime.setText(showTime);
                } else {
                    tvTime.setText(from + " - " + to);
                }
            } catch (Exception e) {
                // A non-numeric from or to makes Long.valueOf throw NumberFormatException, and the
                // raw strings are shown instead.
                tvTime.setText(from + " - " + to);
            }
        }
    }

    public static void showWeekText(TextView tvDate, String week, String from, String to, int isRepeat, String isOpen) {
        if (isRepeat == 0) {
            // Whatever isOpen is, a one-off entry shows today when its end minute is not later
            // than 23:59 of the current day, otherwise tomorrow.
            if (!IsOpenUtil.isOpen(isOpen)) {
                try {
                    long fromMillis = Long.valueOf(from) * 1000;
                    long toMillis = Long.valueOf(to) * 1000;
                    Calendar calendar = Calendar.getInstance();
                    // Only hour and minute are moved to 23:59, leaving today's seconds and millis;
                    // dividing both sides by 60000 compares whole minutes so those leftovers don't
                    // matter, e.g. an end at 23:59:30 today still counts as today and 00:10 the
                    // next day as tomorrow.
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    if (toMillis / 60000 <= calendar.getTimeInMillis() / 60000) {
                        tvDate.setText(ResUtil.getString(R.string.today));
                    } else {
                        tvDate.setText(ResUtil.getString(R.string.tomorrow));
                    }
                } catch (Exception e) {
                    // Unparseable times clear the label rather than showing stale text.
                    tvDate.setText("");
                }
            } else {
                try {
                    long fromMillis = Long.valueOf(from) * 1000;
                    long toMillis = Long.valueOf(to) * 1000;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    if (toMillis / 60000 <= calendar.getTimeInMillis() / 60000) {
                        tvDate.setText(ResUtil.getString(R.string.today));
                    } else {
                        tvDate.setText(ResUtil.getString(R.string.tomorrow));
                    }
                } catch (Exception e) {
                    tvDate.setText("");
                }
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(week)) {
                // Tokens such as "5,1,3" are sorted as strings, which for single digits gives
                // "1,3,5"; each known digit appends its day name and a "、" separator, and any
                // other token is skipped.
                String[] split = week.split(",");
                Arrays.sort(split);
                for (String item : split) {
                    switch (item) {
                        case "1":
                            buffer.append(ResUtil.getString(R.string.monday) + "、");
                            break;
                        case "2":
                            buffer.append(ResUtil.getString(R.string.tuesday)+ "、");
                            break;
                        case "3":
                            buffer.append(ResUtil.getString(R.string.wednesday)+ "、");
                            break;
                        case "4":
                            buffer.append(ResUtil.getString(R.string.thursday)+ "、");
                            break;
                        case "5":
                            buffer.append(ResUtil.getString(R.string.friday)+ "、");
                            break;
                        case "6":
                            buffer.append(ResUtil.getString(R.string.saturday)+ "、");
                            break;
                        case "7":
                            buffer.append(ResUtil.getString(R.string.sunday) + "、");
                            break;
                        default:
                            break;
                    }
                }
                // These checks test the raw week string for each digit, so order and separators
                // don't matter; "1,2,3,4,5" shows working days, while adding 6 alone falls through
                // to the listed names.
                if (week.contains("1") && week.contains("2") && week.contains("3") && week.contains("4") &&
                        week.contains("5") && week.contains("6") && week.contains("7")) {
                    tvDate.setText(ResUtil.getString(R.string.everyday));
                } else if (week.contains("1") && week.contains("2") && week.contains("3") && week.contains("4") &&
                        week.contains("5") && !week.contains("6") && !week.contains("7")) {
                    tvDate.setText(ResUtil.getString(R.string.working_day));
                } else {
                    // Drops the trailing "、"; when no token matched the buffer is empty and the
                    // label is cleared.
                    if (buffer.length() > 1) {
                        tvDate.setText(buffer.subSequence(0, buffer.length() - 1));
                    } else {
                        tvDate.setText("");
                    }
                }
            } else {
                tvDate.setText("");
            }
        }
    }

    /**
     * 根据时间long转time
     *
     * @param time
     * @return
     */
    public static String getTimeByLong(long time) {
        // Formats epoch millis as "HH:mm" in the default time zone; on any exception the trace is
        // printed and "" is returned.
        String result = "";
        try {
            if (simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            }
            result = simpleDateFormat.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 将用户输入的时间string转成long
     *
     * @param user_time 用户输入的时间  17:00
     * @return 转成periodTime里面的时间 1541949000
     */
    public static String getTime(String user_time) {
        // Joins today's date with a clock time such as "17:00" and parses the result in the
        // default time zone; returns null when parsing fails.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        String times = date + " " + user_time;
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(times);
            long millis = d.getTime();
            // Keeps the first 10 digits of the millisecond value, turning a 13-digit value like
            // 1700000000123 into epoch seconds "1700000000".
            re_time = String.valueOf(millis).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }


    /**
     * Same anchoring to today as getTime but returns milliseconds and lets ParseException reach
     * the caller; a null parse result maps to 0.
     */
    public static long stringToLong(String strTime) throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        Date date1 = stringToDate(date + " " + strTime, "yyyy-MM-dd HH:mm"); // String类型转成date类型
        if (date1 == null) {
            return 0;
        } else {
            return dateToLong(date1);
        }
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // A new formatter per call with the given pattern; input not matching it throws
        // ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }
}
