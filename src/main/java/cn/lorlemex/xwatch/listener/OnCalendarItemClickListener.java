/*
 * Callback that receives the CalendarItem of the day the user tapped.
 */
package cn.lorlemex.xwatch.listener;

import cn.lorlemex.xwatch.model.CalendarItem;

/**
 * 历史轨迹日历: 点击某一天 (今天及以前)
 */
public interface OnCalendarItemClickListener {
    void onClickDay(CalendarItem calendarItem);
}
