/*
 * Fills one month's grid of day cells. createMonthData builds the list of CalendarItems padded out
 * to whole Sunday-to-Saturday weeks. getView greys future and other-month days, marks today, and
 * highlights the cell that matches the selected day. That day is the start calendar plus
 * CalendarPagerAdapter's static selected index, which every grid shares. Clicking a day that is
 * not in the future updates that index and tells the optional listener.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.listener.OnCalendarItemClickListener;
import cn.lorlemex.xwatch.model.CalendarItem;
import cn.lorlemex.xwatch.util.DateUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @文件 CalendarGVAdapter 日历 gv 适配器
 */
public class CalendarGVAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<CalendarItem> mCalendarItemList;
    /**
     * Entries are matched to CalendarItem.showDate with equals; a null or empty list shows no
     * dots.
     */
    protected List<String> hasDataDateList;//有数据的列表
    private CalendarPagerAdapter calendarPagerAdapter;

    public CalendarGVAdapter(Context context) {
        mContext = context;
    }

    public CalendarGVAdapter(Context context, CalendarPagerAdapter calendarPagerAdapter, List<CalendarItem> dataList, List<String> hasDataDateList) {
        this(context);
        mCalendarItemList = dataList;
        this.hasDataDateList = hasDataDateList;
        this.calendarPagerAdapter = calendarPagerAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells reuse the holder kept in the view's tag, so only new views are inflated
        // and bound.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_calendar_day, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final CalendarItem calendarItem = mCalendarItemList.get(position);
        // The base text colour is set first and the selected-day branch below overrides it with
        // white.
        if (calendarItem.isAfterToday() || !calendarItem.isThisMonth) {
            holder.mTVDay.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
        } else {
            holder.mTVDay.setTextColor(ResUtil.getColor(calendarItem.isCurDay() ? R.color.color_9CD20A : R.color.color_787878));
        }
        holder.mTVDay.setText(calendarItem.getDay());
        if (isSelectedDay(calendarItem.showDate)) {
            //选中
            holder.mIVBg.setVisibility(View.VISIBLE);
            holder.mTVDay.setTextColor(ResUtil.getColor(R.color.white));
        } else {
            holder.mIVBg.setVisibility(View.INVISIBLE);
        }
        // The dot is reset on every bind because a recycled cell keeps the visibility it had for
        // its previous date.
        holder.mIVIndicatorDot.setVisibility(View.INVISIBLE);
        if (hasDataDateList != null && hasDataDateList.size() > 0) {
            for (String date : hasDataDateList) {
                if (date.equals(calendarItem.showDate)) {
                    holder.mIVIndicatorDot.setVisibility(View.VISIBLE);
                }
            }
        }
        holder.mTVIndicatorDateParent.setText(calendarItem.getIndicatorDateParent());

        // A fresh listener is set on each bind so the click acts on this position's item, not on
        // the item a recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarItem.isAfterToday()) {
                    ToastUtil.longToast(R.string.toast_after_today);
                } else {
                    if (calendarPagerAdapter != null) {
                        calendarPagerAdapter.setSelectedDayIndex(calendarItem.getCalendar());
                    }
                    if (onCalendarItemClickListener != null) {
                        onCalendarItemClickListener.onClickDay(calendarItem);
                    }
                }
            }
        });

        return convertView;
    }


    /**
     * Rebuilds the selected date on each call as start calendar plus the shared index in days and
     * compares it as yyyyMMdd, so showDate must use that format; an empty showDate is never
     * selected.
     */
    public boolean isSelectedDay(String showDate) {
        if (TextUtils.isEmpty(showDate)) {
            return false;
        }
        Calendar startCalendar = DateUtil.getStartCalendar();
        startCalendar.add(Calendar.DAY_OF_YEAR, CalendarPagerAdapter.getSelectedDayIndex());
        return DateUtil.format(startCalendar.getTime(), "yyyyMMdd").equals(showDate);
    }

    /**
     * A null list is allowed and gives a count of zero.
     */
    public void setDatas(List<CalendarItem> datas) {
        mCalendarItemList = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCalendarItemList == null ? 0 : mCalendarItemList.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        // Returns null instead of throwing when there is no list or the position lies past its
        // end.
        return mCalendarItemList == null || mCalendarItemList.size() <= position ? null : mCalendarItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 生成日历中的日期数据
     *
     * @param month 要重置成的月
     * @return 当前月日期的集合
     */
    public static List<CalendarItem> createMonthData(Calendar month) {
        if (month == null) {
            return null;
        }
        // The Calendar passed in is moved: first to day one, and after the loop past the last
        // cell, so callers should not reuse it as their month.
        month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
        long millis = month.getTimeInMillis();

        List<CalendarItem> rtnDatas = new ArrayList<>();
        int currMonthFirst = month.get(Calendar.DAY_OF_WEEK);
        // With Sunday as 1, this is minus the number of leading days from the previous month; a
        // month starting on Wednesday (4) gives -3.
        int startDay = Calendar.SUNDAY - currMonthFirst;
        int currMonthLast = month.getActualMaximum(Calendar.DAY_OF_MONTH);

        month.set(Calendar.DAY_OF_MONTH, currMonthLast);
        // This is the zero-based offset of the Saturday closing the last week. For a 30-day month
        // starting Wednesday and ending Thursday (5), 30 + 2 - 1 = 31, so offsets -3 to 31 make 35
        // cells, five full weeks.
        int endDay = currMonthLast + (Calendar.SATURDAY - month.get(Calendar.DAY_OF_WEEK)) - 1;
        month.setTimeInMillis(millis);
        month.add(Calendar.DAY_OF_MONTH, startDay);
        for (int i = startDay; i <= endDay; i++) {
            CalendarItem item = new CalendarItem();
            // i is the offset from the first of the month, so a cell belongs to this month only
            // for 0 <= i < currMonthLast.
            item.setData(month.getTimeInMillis(), !(i < 0 || i + 1 > currMonthLast));
            month.add(Calendar.DAY_OF_MONTH, 1);

            rtnDatas.add(item);
        }
        return rtnDatas;
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor through the matching
     * ViewBinder.
     */
    static class ViewHolder {

        @Bind(R.id.iv_bg)
        ImageView mIVBg;
        @Bind(R.id.tv_day)
        TextView mTVDay;
        @Bind(R.id.iv_indicator_dot)
        ImageView mIVIndicatorDot;
        @Bind(R.id.tv_indicator_date_parent)
        TextView mTVIndicatorDateParent;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The listener may stay null; the click handler checks for null before calling it.
     */
    public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
        this.onCalendarItemClickListener = onCalendarItemClickListener;
    }

    private OnCalendarItemClickListener onCalendarItemClickListener;
}
