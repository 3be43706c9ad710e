/*
 * Renders a list of alarm clocks, each row showing a time, a day label and an on/off switch, and
 * lets the switch change the item's open state in place. showData formats one-off alarms (isRepeat
 * 0) from epoch seconds and shows repeating ones as stored. It builds the label from the week
 * field, colours the row by the open flag, and closes a one-off alarm whose minute has passed.
 * Turning a switch on is refused once five items are open, and a past one-off alarm is moved
 * forward by whole days before it opens. Both paths edit the shared list items directly, so the
 * list itself carries every change.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.AlarmClockItem;
import cn.lorlemex.xwatch.ui.activity.AlarmClockActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * @文件 AlarmClockAdapter
 */

public class AlarmClockAdapter extends BaseRecyclerAdapter<AlarmClockItem> {
    private AlarmClockActivity alarmClockActivity;

    public AlarmClockAdapter(List dataList, AlarmClockActivity alarmClockActivity) {
        super(dataList);
        this.alarmClockActivity = alarmClockActivity;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_alarm_clock;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        // The holder can be cast to AlarmClockHolder because createViewHolder below only ever
        // returns that type.
        final AlarmClockItem alarmClock = mItemDataList.get(position);
        AlarmClockHolder holder = (AlarmClockHolder) viewHolder;
        // The listener is detached so setChecked further down, on a recycled row, does not run
        // onCheckedChanged, which would edit the item and could trip the five-open check; it is
        // reattached at the end.
        holder.mSwitchCompat.setOnCheckedChangeListener(null);
        if (alarmClock.isRepeat == 0) {
            try {
                // One-off alarms store time as epoch seconds; a non-numeric value throws here, and
                // the catch shows the raw string instead.
                long time = Long.valueOf(alarmClock.time) * 1000;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                int setHour = calendar.get(Calendar.HOUR_OF_DAY);
                int setMinute = calendar.get(Calendar.MINUTE);
                // Whole minutes are compared, so an open one-off alarm is closed once its minute
                // has come or passed, and that change is written into the list item, not just the
                // view.
                if (System.currentTimeMillis() / 60000 >= time / 60000 && IsOpenUtil.isOpen(alarmClock.isOpen)) {
                    alarmClock.isOpen = "0";
                }
                String showTime;
                // Hour and minute are zero-padded, so hour 7 and minute 5 give 07:05.
                if (setHour < 10) {
                    showTime = "0" + setHour + ":";
                } else {
                    showTime = "" + setHour + ":";
                }
                if (setMinute < 10) {
                    showTime = showTime + "0" + setMinute;
                } else {
                    showTime = showTime + setMinute;
                }
                holder.mTvTime.setText(showTime);

            } catch (Exception e) {
                holder.mTvTime.setText(alarmClock.time);
            }
        } else {
            // Repeating alarms show their time exactly as stored, with no parsing.
            holder.mTvTime.setText(alarmClock.time);
        }

        try {
            // A closed one-off alarm gets the generic alarm label, and an open one gets today,
            // tomorrow or nothing.
            if (alarmClock.isRepeat == 0) {
                if (!IsOpenUtil.isOpen(alarmClock.isOpen)) {
                    holder.mTvDate.setText(ResUtil.getString(R.string.alarm_clock));
                } else {
                    showOneOffDay(holder.mTvDate, alarmClock.time);
                }
            } else {
                StringBuffer buffer = new StringBuffer();
                if (!TextUtils.isEmpty(alarmClock.week)) {
                    // week is a comma list of 1 to 7 for Monday to Sunday; sorting the strings
                    // orders single digits by weekday, so 5,1,3 lists Monday, Wednesday, Friday,
                    // and any other entry adds nothing.
                    String[] split = alarmClock.week.split(",");
                    Arrays.sort(split);
                    for (String item : split) {
                        switch (item) {
                            case "1":
                                buffer.append(ResUtil.getString(R.string.monday) + "、");
                                break;
                            case "2":
                                buffer.append(ResUtil.getString(R.string.tuesday) + "、");
                                break;
                            case "3":
                                buffer.append(ResUtil.getString(R.string.wednesday) + "、");
                                break;
                            case "4":
                                buffer.append(ResUtil.getString(R.string.thursday) + "、");
                                break;
                            case "5":
                                buffer.append(ResUtil.getString(R.string.friday) + "、");
                                break;
                            case "6":
                                buffer.append(ResUtil.getString(R.string.saturday) + "、");
                                break;
                            case "7":
                                buffer.append(ResUtil.getString(R.string.sunday) + "、");
                                break;
                        }
                    }
                    // This test looks at the raw string for each digit, so 7,1,2,3,4,5,6 shows the
                    // every-day label instead of seven names.
                    if (alarmClock.week.contains("1") && alarmClock.week.contains("2") && alarmClock.week.contains("3")
                            && alarmClock.week.contains("4") && alarmClock.week.contains("5") && alarmClock.week.contains("6")
                            && alarmClock.week.contains("7")) {
                        holder.mTvDate.setText(ResUtil.getString(R.string.everyday));
                    } else {
                        // Each name ends with the separator, so the last character is dropped; an
                        // empty buffer, where no entry matched, leaves the label blank.
                        if (buffer.length() > 1) {
                            holder.mTvDate.setText(buffer.subSequence(0, buffer.length() - 1));
                        } else {
                            holder.mTvDate.setText("");
                        }
                    }
                } else {
                    holder.mTvDate.setText("");
                }
            }
        } catch (Exception e) {
            // Any failure while building the label blanks it, so a recycled row never keeps
            // another alarm's text.
            holder.mTvDate.setText("");
        }

        // This runs after the expiry check above, so an alarm closed there shows grey and
        // unchecked.
        if (IsOpenUtil.isOpen(alarmClock.isOpen)) {
            holder.mSwitchCompat.setChecked(true);
            holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
            holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
        } else {
            holder.mSwitchCompat.setChecked(false);
            holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
        }
        holder.mSwitchCompat.setOnCheckedChangeListener(holder);
    }

    /**
     * Labels an open one-off alarm, whose time is epoch seconds, today or tomorrow by DAY_OF_YEAR;
     * any other day, or a time that is not epoch seconds, gets no label.
     */
    private static void showOneOffDay(TextView tvDate, String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.valueOf(time) * 1000);
            int setDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            int curDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.DAY_OF_YEAR, 1);// tomorrow, across the new year too
            if (calendar.get(Calendar.DAY_OF_YEAR) == setDay) {
                tvDate.setText(ResUtil.getString(R.string.tomorrow));
            } else if (curDay == setDay) {
                tvDate.setText(ResUtil.getString(R.string.today));
            } else {
                tvDate.setText("");
            }
        } catch (Exception e) {
            tvDate.setText("");
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new AlarmClockHolder(view);
    }

    /**
     * Each row holder acts as its own switch listener and writes to the item at its position, so
     * the list item changes the moment the switch is flipped.
     */
    public class AlarmClockHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {
        public TextView mTvTime;
        public TextView mTvDate;
        public SwitchCompat mSwitchCompat;

        public AlarmClockHolder(View itemView) {
            super(itemView);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.switch_compat);
            // This first attachment lasts until showData detaches and reattaches the listener
            // around each bind.
            mSwitchCompat.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The count is taken before this item is marked open, which allows at most five
                // open items: with five already open, turning on a sixth is refused.
                int isOpenCount = 0;
                for (AlarmClockItem item : mItemDataList) {
                    if (IsOpenUtil.isOpen(item.isOpen)) {
                        isOpenCount++;
                    }
                }
                if (isOpenCount >= 5) {
                    //弹出提示框
                    mSwitchCompat.setChecked(false);
                    ToastUtil.shortToast(R.string.alarm_clock_open_item_out_size);
                } else {
                    if (mItemDataList.get(position).isRepeat == 0) {
                        try {
                            long time = Long.valueOf(mItemDataList.get(position).time) * 1000;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            // A one-off alarm whose minute has passed is moved on a day at a time
                            // until it lies ahead and stored back as epoch seconds, e.g. 1700000000
                            // becomes 1700086400. A parse failure leaves time unchanged.
                            while (System.currentTimeMillis() / 60000 >= calendar.getTimeInMillis() / 60000) {
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                                mItemDataList.get(position).time = "" + calendar.getTimeInMillis() / 1000;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The item is opened by storing the string "1"; the other branch stores "0",
                    // the value showData also writes.
                    mItemDataList.get(position).isOpen = "1";
                    mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
                    mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
                    // Only one-off alarms are relabelled, using the time that may have been moved
                    // forward above; repeating alarms keep their weekday text.
                    if (mItemDataList.get(position).isRepeat == 0) {
                        showOneOffDay(mTvDate, mItemDataList.get(position).time);
                    }
                }

            } else {
                // As in showData, a closed one-off alarm shows the generic alarm label, while a
                // repeating one keeps its days.
                if (mItemDataList.get(position).isRepeat == 0) {
                    mTvDate.setText(ResUtil.getString(R.string.alarm_clock));
                }
                mItemDataList.get(position).isOpen = "0";
                mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
                mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            }
        }
    }
}
