/*
 * Pages a ViewPager through one month per page, from January 2015 to the current month, and
 * refreshes the month grids when the selected day changes. Until setIsDataPrepared(true) is called
 * the pager has a single loading page. After that, each page inflates its layout, binds its
 * weekday bar and grid into this adapter's own fields, builds that month's data and attaches a new
 * CalendarGVAdapter. Weak references to those grid adapters, indexed by page, let
 * setSelectedDayIndex notify only the months around the old and new selected day.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.listener.OnCalendarItemClickListener;
import cn.lorlemex.xwatch.model.CalendarItem;
import cn.lorlemex.xwatch.util.DateUtil;
import cn.lorlemex.xwatch.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class CalendarPagerAdapter extends PagerAdapter {
    @Bind(R.id.ll_calendar_weekday)
    LinearLayout mLLCalendarWeekday;
    @Bind(R.id.gv_calendar)
    GridView mGVCalendar;

    /**
     * Day offset from DateUtil.getStartCalendar(), starting at 0; it is static, so all instances
     * share it and getSelectedDayIndex reads it without an instance.
     */
    private static int selectedDayIndex;

    /**
     * One slot per page position; a slot whose adapter has been collected returns null from get()
     * and is skipped by the refresh loops.
     */
    final WeakReference<CalendarGVAdapter>[] mGridAdapterRefs;
    private final int GV_NUM_COLUMNS = 7;
    private Context mContext;

    //设置为总页数
    private int COUNT = 1200;
    /**
     * Chooses between the loading page and the month pages; setting it does not notify the pager,
     * so the caller must trigger a pager refresh for the new count to apply.
     */
    private boolean isDataPrepared;
    private OnCalendarItemClickListener onCalendarItemClickListener;
    private List<String> hasDataDateList;

    public CalendarPagerAdapter(Context context, OnCalendarItemClickListener listener) {
        mContext = context;
        onCalendarItemClickListener = listener;

        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        Calendar start = Calendar.getInstance();
        start.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        // Months from January 2015 through the current month inclusive: in March 2017 this is
        // (2017 - 2015) * 12 + 2 + 1 = 27, so pages 0 to 26; the +1 is needed because
        // Calendar.MONTH is zero-based.
        COUNT = ( ( now.get(Calendar.YEAR) - start.get(Calendar.YEAR) ) * 12 ) + now.get(Calendar.MONTH) + 1;
        // getCount never exceeds COUNT, so every position handed to instantiateItem fits this
        // array.
        mGridAdapterRefs = new WeakReference[COUNT];
    }

    @Override
    public int getCount() {
        return isDataPrepared ? COUNT : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (isDataPrepared) {
            view = View.inflate(mContext, R.layout.item_vp_calendar, null);
            // Binds into this adapter's fields, so mLLCalendarWeekday and mGVCalendar refer to the
            // page last instantiated with data and are used only within this call.
            ButterKnife.bind(CalendarPagerAdapter.this, view);
            if (mLLCalendarWeekday != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLLCalendarWeekday.getLayoutParams();
                // The weekday bar's top margin is 66dp below KitKat and 91dp from KitKat on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    params.setMargins(0, DensityUtil.dip2px(66), 0, 0);
                } else {
                    params.setMargins(0, DensityUtil.dip2px(91), 0, 0);
                }
                mLLCalendarWeekday.setLayoutParams(params);
            }

            mGVCalendar.setBackgroundResource(0);
            mGVCalendar.setNumColumns(GV_NUM_COLUMNS);
            Calendar calendar = Calendar.getInstance();
            calendar.set(2015, Calendar.JANUARY, 1);
            // A position is a month offset from January 2015: position 14 gives March 2016. The
            // day is set to the 1st, so adding months never rolls over a short month.
            calendar.add(Calendar.MONTH, position);
            List<CalendarItem> calendarItemList = CalendarGVAdapter.createMonthData(calendar);
            CalendarGVAdapter calendarGVAdapter = new CalendarGVAdapter(mContext, CalendarPagerAdapter.this, calendarItemList, hasDataDateList);
            calendarGVAdapter.setOnCalendarItemClickListener(onCalendarItemClickListener);
            mGVCalendar.setAdapter(calendarGVAdapter);
            // Replaces any earlier reference for this position when the page is recreated.
            mGridAdapterRefs[position] = new WeakReference<>(calendarGVAdapter);
        } else {
            view = View.inflate(mContext, R.layout.progress_loading, null);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            // The weak-reference slot for this position stays; once its adapter is collected, the
            // slot is skipped.
            container.removeView((View) object);
        }
    }

    public void setSelectedDayIndex(Calendar calendar) {
        setSelectedDayIndex(DateUtil.calculateDayIndex(calendar));
    }

    /**
     * 设置被选中日期的索引
     */
    public void setSelectedDayIndex(int dayIndex) {

        // An equal index does nothing, including a first call with 0, the initial value.
        if (selectedDayIndex != dayIndex) {
            //上一条历史的月份索引 历史日
            Calendar historyCalendar = DateUtil.getStartCalendar();
            // Rebuilds the previously selected date from its offset to find which month page held
            // it.
            historyCalendar.add(Calendar.DAY_OF_YEAR, selectedDayIndex);
            int historyMonthIndex = DateUtil.calculateMonthIndex(historyCalendar);
            //现在选择的月份索引 现在选择的日
            Calendar nowCalendar = DateUtil.getStartCalendar();
            nowCalendar.add(Calendar.DAY_OF_YEAR, dayIndex);
            int nowMonthIndex = DateUtil.calculateMonthIndex(nowCalendar);
            // Stored before any grid is notified, so a grid that reads getSelectedDayIndex while
            // refreshing sees the new day.
            selectedDayIndex = dayIndex;

            //历史日所在月份及相邻月份
            int lastMonthIndex = historyMonthIndex;
            // Dates 1 to 6 also refresh the previous month's page, and the check below adds the
            // next month when fewer than six days remain. For 28 January, 31 - 28 = 3 < 6, so
            // February is refreshed too; for 25 January the gap is 6 and it is not.
            if (historyCalendar.get(Calendar.DATE) < 7) {
                lastMonthIndex -= 1;
            }
            int nextMonthIndex = historyMonthIndex;
            if (historyCalendar.getActualMaximum(Calendar.DATE) - historyCalendar.get(Calendar.DATE) < 6) {
                nextMonthIndex += 1;
            }
            for (int i = lastMonthIndex; i <= nextMonthIndex; i++) {
                // The index is -1 when the old day is in the first six days of the first month;
                // such indices are skipped.
                if (i < 0) {
                    continue;
                }
                // An index past the array, an unset slot and a collected adapter are each skipped,
                // so only pages with a live grid adapter are notified.
                if (mGridAdapterRefs.length > i && mGridAdapterRefs[i] != null && mGridAdapterRefs[i].get() != null)
                    mGridAdapterRefs[i].get().notifyDataSetChanged();
            }
            if (mGridAdapterRefs.length > historyMonthIndex && mGridAdapterRefs[historyMonthIndex] != null && mGridAdapterRefs[historyMonthIndex].get() != null)
                mGridAdapterRefs[historyMonthIndex].get().notifyDataSetChanged();
            //判断是否跟上一条是同一月则不再刷新
            if (nowMonthIndex == lastMonthIndex || nowMonthIndex == historyMonthIndex || nowMonthIndex == nextMonthIndex) {
                return;
            }

            //现在选择的日所在月份及相邻月份
            lastMonthIndex = nowMonthIndex;
            // The same neighbour rule applies to the newly selected date.
            if (nowCalendar.get(Calendar.DATE) < 7) {
                lastMonthIndex -= 1;
            }
            nextMonthIndex = nowMonthIndex;
            if (nowCalendar.getActualMaximum(Calendar.DATE) - nowCalendar.get(Calendar.DATE) < 6) {
                nextMonthIndex += 1;
            }
            for (int i = lastMonthIndex; i <= nextMonthIndex; i++) {
                if (i < 0) {
                    continue;
                }
                if (mGridAdapterRefs.length > i && mGridAdapterRefs[i] != null && mGridAdapterRefs[i].get() != null)
                    mGridAdapterRefs[i].get().notifyDataSetChanged();
            }
        }
    }

    public static int getSelectedDayIndex() {
        return selectedDayIndex;
    }

    public void setIsDataPrepared(boolean isDataPrepared) {
        this.isDataPrepared = isDataPrepared;
    }

    /**
     * The list is passed to each grid adapter created afterwards; pages already built keep the
     * list they were given.
     */
    public void setHasDataDateList(List<String> hasDataDateList) {
        this.hasDataDateList = hasDataDateList;
    }

    /**
     * Affects only grid adapters created after this call; existing pages keep their listener.
     */
    public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
        this.onCalendarItemClickListener = onCalendarItemClickListener;
    }
}
