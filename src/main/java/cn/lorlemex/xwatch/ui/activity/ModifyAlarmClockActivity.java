/*
 * Lets the user add or edit one alarm in a list of alarms, then sends the whole list as JSON
 * through AlarmClockPresenter and returns it to the caller. onCreate reads the mode, the list and
 * the edit position from the intent, keeps a copy of the edited item, and sets the screen up for
 * add or modify. The hour and minute wheels, the repeat switch and the weekday rows feed
 * getAlarmClockItem, which builds the item; in modify mode every change reruns it to decide
 * whether Save is enabled. Saving merges the item into the static list, asks about or closes an
 * extra open alarm beyond five, and holds isRunningSet until setSucceed or setFailure ends the
 * request.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.TimeSelectorHelper;
import cn.lorlemex.xwatch.model.AlarmClockItem;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.AlarmClockPresenter;
import cn.lorlemex.xwatch.ui.view.IAlarmClockView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.TimeWheelView;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Weekdays are coded 1 for Monday to 7 for Sunday throughout. Which days are chosen is held only
 * in the visibility of the seven check images.
 */
public class ModifyAlarmClockActivity extends BaseNavTitleActivity implements IAlarmClockView {
    /**
     * Mode values for the EXTRA_KEY_TYPE extra; a missing extra means add.
     */
    public static final int MODIFY_ALARM_CLOCK_TYPE_ADD = 1001;
    public static final int MODIFY_ALARM_CLOCK_TYPE_MODIFY = 1002;

    @Bind(R.id.wheel_view_hour)
    TimeWheelView mWheelViewHour;
    @Bind(R.id.wheel_view_minute)
    TimeWheelView mWheelViewMinute;
    @Bind(R.id.iv_monday)
    ImageView mIvMonday;
    @Bind(R.id.iv_tuesday)
    ImageView mIvTuesday;
    @Bind(R.id.iv_wednesday)
    ImageView mIvWednesday;
    @Bind(R.id.iv_thursday)
    ImageView mIvThursday;
    @Bind(R.id.iv_friday)
    ImageView mIvFriday;
    @Bind(R.id.iv_saturday)
    ImageView mIvSaturday;
    @Bind(R.id.iv_sunday)
    ImageView mIvSunday;
    @Bind(R.id.tv_delete)
    TextView mTvDelete;
    @Bind(R.id.ll_week)
    LinearLayout mLlWeek;
    @Bind(R.id.switch_compat_repeat)
    SwitchCompat mSwitchCompatRepeat;

    private TimeSelectorHelper mTimeSelectorHelper;
    private int mCurrentType;
    private AlarmClockItem mModifyItem;
    /**
     * Static, so all instances share it, and each onCreate replaces it. This is the list that gets
     * edited, serialized and handed back in the result.
     */
    public static ArrayList<AlarmClockItem> mAlarmClockItems;
    public static String EXTRA_KEY_TYPE = "type";
    public static String EXTRA_KEY_DATAS = "data";
    public static String EXTRA_KEY_MODIFY_POSITION = "modifyPosition";
    /**
     * Index of the edited item in mAlarmClockItems, or -1 when none was passed.
     */
    private int mModifyPosition;
    /**
     * getAlarmClockItem writes straight into mModifyItem, so only this separate copy still holds
     * the stored values that changeRunable compares against.
     */
    private AlarmClockItem mBefModifyItem;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_alarm_clock);
        // Read once here. setSucceed stores the next ring time for this device and skips that when
        // it is null.
        mDevice = DeviceManager.curDevice;
        // Must run before initView and addListener, which use the bound views.
        ButterKnife.bind(this);
        initTitleView();
        initView();
        addListener();

        mCurrentType = getIntent().getIntExtra(EXTRA_KEY_TYPE, MODIFY_ALARM_CLOCK_TYPE_ADD);
        mAlarmClockItems = (ArrayList<AlarmClockItem>)getIntent().getSerializableExtra(EXTRA_KEY_DATAS);
        if (mAlarmClockItems == null)
            mAlarmClockItems = new ArrayList<>();
        mModifyPosition = getIntent().getIntExtra(EXTRA_KEY_MODIFY_POSITION, -1);
        //!!!!!!!!用于modifyType时对于重复的内容的判断，不要去掉~~~~~~~~~~~~~~~~
        if (mAlarmClockItems != null && mModifyPosition != -1  && mModifyPosition < mAlarmClockItems.size()) {
            mModifyItem = mAlarmClockItems.get(mModifyPosition);
            if (mModifyItem != null) {
                mBefModifyItem = new AlarmClockItem();
                mBefModifyItem.time = mModifyItem.time;
                mBefModifyItem.isRepeat = mModifyItem.isRepeat;
                mBefModifyItem.week = mModifyItem.week;
                mBefModifyItem.isOpen = mModifyItem.isOpen;
                mBefModifyItem.showText = mModifyItem.showText;
            }
        }
        // An unknown mode value leaves the form as initView set it, showing the current time.
        switch (mCurrentType) {
            case MODIFY_ALARM_CLOCK_TYPE_ADD:
                toAddType();
                break;
            case MODIFY_ALARM_CLOCK_TYPE_MODIFY:
                toModifyType();
                break;
        }
    }

    /**
     * Created at construction, before onCreate runs, with this activity as its view.
     */
    private AlarmClockPresenter mPresenter = new AlarmClockPresenter(this);
    /**
     * Sets up a new alarm: no delete button, repeat on, and only today's weekday checked.
     */
    private void toAddType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_alarm_clock));
        mTvDelete.setVisibility(View.GONE);
        //默认重复设置为打开
        Calendar calendar = Calendar.getInstance();
        mSwitchCompatRepeat.setChecked(false);
        // Calendar counts Sunday as 1 and Saturday as 7, so Sunday becomes 8 before one is
        // subtracted. On a Wednesday DAY_OF_WEEK is 4 and "3" is checked; on a Sunday 8 - 1 gives
        // "7".
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SUNDAY) {
            week = 8;
        }
        mLlWeek.setVisibility(View.VISIBLE);
        // When the switch changes state, the listener from addListener also shows the week row and
        // calls onChange, which does nothing in add mode.
        mSwitchCompatRepeat.setChecked(true);
        showWeekView(String.valueOf(week - 1));
        //周日比较特殊，他是1，导致week-1等于0，所以要判断
    }

    /**
     * Fills the form from mModifyItem and disables Save until the form differs from the stored
     * item. Delete removes the item and sends the remaining list.
     */
    private void toModifyType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modify_alarm_clock));
        changeUi();

        if (mModifyItem != null) {
            // Save starts disabled and drawn in color_66FFFFFF; changeRunable turns it back on
            // once something changes.
            mTitleLayout.getRightArea().setEnabled(false);
            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
        }
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningSet)
                    ToastUtil.shortToast(R.string.changing);
                else {
                    if (mAlarmClockItems != null) {
                        // remove(Object) drops the first entry equal to mModifyItem, so it depends
                        // on AlarmClockItem.equals.
                        mAlarmClockItems.remove(mModifyItem);
                        String result;
                        if (mAlarmClockItems.size() == 0) {
                            result = "[]";
                        } else {
                            // Only fields marked @Expose are written, the same as in set().
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            result = gson.toJson(mAlarmClockItems);
                        }
                        showFinishableDialog();
                        mPresenter.set(result);
                        isRunningSet = true;
                    } else {
                        ToastUtil.shortToast(R.string.please_select_alarm_clock);
                    }
                }
            }
        });
    }

    /**
     * Copies mModifyItem into the form: checks each day in its week list, sets the repeat switch
     * and week row, and puts its time on the wheels.
     */
    private void changeUi() {
        if (mModifyItem != null) {
            if (mModifyItem.week != null) {
                // week is a comma list such as "1,5". A value outside 1 to 7, including the "0"
                // kept for one-shot alarms, matches no case in showWeekView and checks nothing.
                String[] weeks = mModifyItem.week.split(",");
                Arrays.sort(weeks);
                for (String item : weeks) {
                    showWeekView(item);
                }
            }
            if (mModifyItem.isRepeat == 0) {
                mSwitchCompatRepeat.setChecked(false);
                mLlWeek.setVisibility(View.GONE);
            } else {
                mSwitchCompatRepeat.setChecked(true);
                mLlWeek.setVisibility(View.VISIBLE);
            }
            //这是对于设置的时间默认加入到控件上，在判断有改变后取消高亮font
            if (mModifyItem.time != null) {
                //兼容新旧UI，防止崩溃
                try{
                    // One-shot alarms store epoch seconds, read here in local time. Repeating ones
                    // store "H:M", which fails Long.valueOf and falls through to the parse below.
                    Long timeLong = Long.valueOf(mModifyItem.time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeLong * 1000L);
                    int setHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int setMinute = calendar.get(Calendar.MINUTE);
                    mTimeSelectorHelper.setLeftHourDefault(setHour);
                    mTimeSelectorHelper.setLeftMinuteDefault(setMinute);
                }catch (Exception e 	){
                    try {
                        // Handles the "H:M" form. A part that will not parse leaves its wheel at
                        // the current time set in initView.
                        String []times = mModifyItem.time.split(":");
                        if(times.length > 0)
                            mTimeSelectorHelper.setLeftHourDefault(Integer.valueOf(times[0]));
                        if(times.length > 1)
                            mTimeSelectorHelper.setLeftMinuteDefault(Integer.valueOf(times[1]));
                    }catch (Exception ex){
                    }
                }

            }
        }
    }

    /**
     * Shows the check image for a weekday code; any other string is ignored.
     */
    private void showWeekView(String item) {
        switch (item) {
            case "1":
                mIvMonday.setVisibility(View.VISIBLE);
                break;
            case "2":
                mIvTuesday.setVisibility(View.VISIBLE);
                break;
            case "3":
                mIvWednesday.setVisibility(View.VISIBLE);
                break;
            case "4":
                mIvThursday.setVisibility(View.VISIBLE);
                break;
            case "5":
                mIvFriday.setVisibility(View.VISIBLE);
                break;
            case "6":
                mIvSaturday.setVisibility(View.VISIBLE);
                break;
            case "7":
                mIvSunday.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initTitleView() {
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.save));
    }

    private void initView() {
        // Both wheels start at the current time, and changeUi may move them to the stored time
        // afterwards.
        mTimeSelectorHelper = new TimeSelectorHelper(mWheelViewHour, mWheelViewMinute, null, null);
        Calendar calendar = Calendar.getInstance();
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        mWheelViewHour.setDefault(currentHour);
        mWheelViewMinute.setDefault(currentMinute);
        mTimeSelectorHelper.setItemNumber(5);
    }


    /**
     * Connects every control that can change the alarm to onChange, and the title's right button
     * to the save flow.
     */
    private void addListener() {
        mSwitchCompatRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mLlWeek.setVisibility(View.VISIBLE);
                else
                    mLlWeek.setVisibility(View.GONE);
                onChange();
            }
        });

        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a request is running, a tap on Save only shows a toast.
                if (isRunningSet) {
                    if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_ADD)
                        ToastUtil.shortToast(R.string.being_added);
                    else
                        ToastUtil.shortToast(R.string.changing);
                } else {

                    //处理闹钟时间和传过来的列表重复
                    final AlarmClockItem alarmClockItem = getAlarmClockItem();
                    // getAlarmClockItem has already shown its own toast when it returns null: in
                    // modify mode with no item, or with repeat on and no day checked.
                    if (alarmClockItem == null) {
                        return;
                    }
                    // Copy of the list taken before the merge, so Cancel in the add-mode dialog
                    // can put the list back.
                    final ArrayList<AlarmClockItem> itemsBefore = new ArrayList<>(mAlarmClockItems);
                    if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_ADD) {
                        // Add mode: an entry equal to the new item under AlarmClockItem.equals is
                        // replaced at its own index; otherwise the item is appended.
                        if (mAlarmClockItems.contains(alarmClockItem)) {
                            int index = mAlarmClockItems.indexOf(alarmClockItem);
                            mAlarmClockItems.remove(alarmClockItem);
                            mAlarmClockItems.add(index, alarmClockItem);
                        } else {
                            mAlarmClockItems.add(alarmClockItem);
                        }
                    } else {
                        // Modify mode: the item is mModifyItem itself and is already in the list.
                        // Every equal entry is removed and the item goes back once at the first
                        // index found, so duplicates collapse into one.
                        if (mAlarmClockItems.contains(alarmClockItem)) {
                            int index = mAlarmClockItems.indexOf(alarmClockItem);
                            while (mAlarmClockItems.contains(alarmClockItem)) {
                                mAlarmClockItems.remove(alarmClockItem);
                            }
                            mAlarmClockItems.add(index, alarmClockItem);
                        } else {
                            mAlarmClockItems.add(alarmClockItem);
                        }
                    }

                    // Counts open alarms after the merge. The new or edited item always counts,
                    // because getAlarmClockItem sets isOpen to "1".
                    int isOpenCount = 0;
                    for (AlarmClockItem item : mAlarmClockItems) {
                        if (IsOpenUtil.isOpen(item.isOpen))
                            isOpenCount++;
                    }
                    //如果超过5个，刚刚添加的自动关闭
                    if (isOpenCount > 5) {
                        // In add mode the user chooses: confirm saves the new item closed, cancel
                        // restores the list and saves nothing. In modify mode the edited item is
                        // closed and saved without asking.
                        if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_ADD)
                            DialogHelper.showChooseHintDialog(ModifyAlarmClockActivity.this, ResUtil.getString(R.string.add_open_item_out_size), new DialogHelper.OnChooseListener() {
                                @Override
                                public void onChooseConfirm() {
                                    alarmClockItem.isOpen = "0";
                                    set();
                                }

                                @Override
                                public void onChooseCancel() {
                                    // The list goes back to how it was before this save.
                                    mAlarmClockItems.clear();
                                    mAlarmClockItems.addAll(itemsBefore);
                                }
                            }, false, false);
                        else {
                            alarmClockItem.isOpen = "0";
                            set();
                        }
                    } else
                        set();
                }
            }
        });

        // Only the end of a scroll calls onChange; each step while selecting is ignored.
        mWheelViewHour.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        mWheelViewMinute.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
    }


    /**
     * Builds the item from the form. In add mode it is a new object; in modify mode it is
     * mModifyItem changed in place, so every call, including the one from changeRunable, edits the
     * list entry.
     */
    @Nullable
    private AlarmClockItem getAlarmClockItem() {
        final AlarmClockItem alarmClockItem;
        if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_ADD) {
            alarmClockItem = new AlarmClockItem();
        } else {
            if (mModifyItem != null)
                alarmClockItem = mModifyItem;
            else {
                ToastUtil.shortToast(R.string.please_select_alarm_clock);
                return null;
            }
        }
        // Starts as "hour:minute" from the helper. For a one-shot alarm it is then replaced by
        // epoch seconds.
        alarmClockItem.time = mTimeSelectorHelper.getLeftHour() + ":" + mTimeSelectorHelper.getLeftMinute();
        alarmClockItem.isRepeat = (mSwitchCompatRepeat.isChecked() == true ? 1 : 0);
        // Every item built here starts open.
        alarmClockItem.isOpen = "1";
        String weekString = getWeekString();
        //是否重复
        if (alarmClockItem.isRepeat == 0) {
            Calendar calendar = Calendar.getInstance();
            int currentMinute = calendar.get(Calendar.MINUTE);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int setHour = Integer.valueOf(mTimeSelectorHelper.getLeftHour());
            int setMinute = Integer.valueOf(mTimeSelectorHelper.getLeftMinute());
            calendar.set(Calendar.HOUR_OF_DAY, setHour);
            calendar.set(Calendar.MINUTE, setMinute);

            // Picks the next time this alarm can ring: a time at or before the current minute
            // moves to tomorrow. At 14:30, both 09:00 and 14:30 go to tomorrow, while 14:31 stays
            // today.
            if (currentHour > setHour) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                alarmClockItem.time = "" + (calendar.getTimeInMillis() / 1000);
            } else if (currentHour == setHour) {
                if (currentMinute >= setMinute) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    alarmClockItem.time = "" + (calendar.getTimeInMillis() / 1000);
                } else {
                    alarmClockItem.time = "" + (calendar.getTimeInMillis() / 1000);
                }
            } else {
                alarmClockItem.time = "" + (calendar.getTimeInMillis() / 1000);
            }
            // One-shot alarms carry week "0".
            alarmClockItem.week = "0";
        } else {
            //判断是否有选择周几
            if (weekString.length() == 0) {
                ToastUtil.shortToast(R.string.alarm_clock_repeat_error);
                return null;
            }
            if (weekString.length() > 0) {
                alarmClockItem.week = weekString;
            }
        }
        return alarmClockItem;
    }

    /**
     * Modify mode only: rebuilds the item and enables Save in white unless it equals the copy in
     * mBefModifyItem. A null item, from repeat with no day checked, leaves the button unchanged.
     */
    private Runnable changeRunable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_MODIFY) {
                AlarmClockItem curAlarmClockItem = getAlarmClockItem();
                if (curAlarmClockItem != null) {
                    if (mBefModifyItem != null && curAlarmClockItem.equals(mBefModifyItem)) {
                        mTitleLayout.getRightArea().setEnabled(false);
                        mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
                    } else {
                        mTitleLayout.getRightArea().setEnabled(true);
                        mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                    }
                }
            }
        }
    };

    private void onChange() {
        //因为所有的监听setVisibility都在主线程中，所以一定能执行到执行方法后的此方法
        AppApplication.runUiThread(changeRunable);
    }

    /**
     * Joins the checked days in Monday-to-Sunday order. Monday and Friday give "1,5,", cut to
     * "1,5" when the trailing comma is dropped; no checked day gives "".
     */
    @NonNull
    private String getWeekString() {
        StringBuilder weekSb = new StringBuilder();
        if (mIvMonday.getVisibility() == View.VISIBLE)
            weekSb.append("1,");
        if (mIvTuesday.getVisibility() == View.VISIBLE)
            weekSb.append("2,");
        if (mIvWednesday.getVisibility() == View.VISIBLE)
            weekSb.append("3,");
        if (mIvThursday.getVisibility() == View.VISIBLE)
            weekSb.append("4,");
        if (mIvFriday.getVisibility() == View.VISIBLE)
            weekSb.append("5,");
        if (mIvSaturday.getVisibility() == View.VISIBLE)
            weekSb.append("6,");
        if (mIvSunday.getVisibility() == View.VISIBLE)
            weekSb.append("7,");
        return (weekSb.length() == 0 ? "" : weekSb.substring(0, weekSb.length() - 1));
    }

    private void set() {
        String result;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        result = gson.toJson(mAlarmClockItems);
        showFinishableDialog();
        mPresenter.set(result);
        isRunningSet = true;
    }

    /**
     * Toggles the check image inside the tapped weekday row. That visibility is the selection that
     * getWeekString reads.
     */
    @OnClick({R.id.rl_monday, R.id.rl_thursday, R.id.rl_tuesday, R.id.rl_wednesday, R.id.rl_friday, R.id.rl_saturday, R.id.rl_sunday})
    public void onClick(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ImageView) {
                    ImageView childView = (ImageView) viewGroup.getChildAt(i);
                    if (childView.getVisibility() == View.VISIBLE)
                        childView.setVisibility(View.GONE);
                    else
                        childView.setVisibility(View.VISIBLE);
                }
            }
        }
        onChange();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Ends a failed request: closes the dialog and allows another save. In add mode the last entry
     * of the list is removed.
     */
    @Override
    public void setFailure() {
        dismissDialog();
        isRunningSet = false;
        if (mCurrentType == MODIFY_ALARM_CLOCK_TYPE_ADD)
            mAlarmClockItems.remove(mAlarmClockItems.size() - 1);
    }

    /**
     * True from set() or a delete until setSucceed or setFailure clears it. Save and delete only
     * show a toast while it is set.
     */
    boolean isRunningSet = false;

    /**
     * After a successful request: sorts the list, stores the next ring time for the current
     * device, and returns the list in the result under "data".
     */
    @Override
    public void setSucceed() {
        try {
            if (mAlarmClockItems != null)
                toSortList(mAlarmClockItems);
            if (mDevice != null && mAlarmClockItems == null) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
            } else if (mDevice != null && mAlarmClockItems.size() > 0) {
                // After sorting, the first entry is the soonest open alarm. If even that one is
                // closed, no alarm is open, and the next time is stored as 0.
                final AlarmClockItem alarmClockItem = mAlarmClockItems.get(0);
                if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
                } else {
                    try {
                        // getNearestTime returns minutes since the epoch; multiplying by 60 gives
                        // seconds.
                        DeviceManager.setClockNextTime(mDevice.deviceId, getNearestTime(alarmClockItem) * 60);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                }
            } else {
                if (mDevice != null && mAlarmClockItems.size() == 0) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissDialog();
        isRunningSet = false;

        Intent intent = new Intent();
        intent.putExtra("data", mAlarmClockItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Puts open alarms first, ordered by next ring time, with a non-repeating alarm ahead of a
     * repeating one on a tie. Closed alarms compare equal, and Collections.sort is stable, so they
     * keep their order.
     */
    public void toSortList(ArrayList<AlarmClockItem> mAlarmClockItemList) {
        Collections.sort(mAlarmClockItemList, new Comparator<AlarmClockItem>() {
            @Override
            public int compare(AlarmClockItem lhs, AlarmClockItem rhs) {
                // Both times are worked out before the open checks. getNearestTime closes a
                // one-shot alarm whose minute has passed, so such an item already sorts as closed.
                // A parse failure leaves 0, which sorts ahead of the other open alarms.
                long lNearestTime = 0;
                try {
                    lNearestTime = getNearestTime(lhs);
                } catch (Exception e) {
                }

                long rNearestTime = 0;
                try {
                    rNearestTime = getNearestTime(rhs);
                } catch (Exception e) {
                }

                if (lhs == null || rhs == null) {
                    return 0;
                }
                if (!IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                    return 1;
                }
                if (IsOpenUtil.isOpen(lhs.isOpen) && !IsOpenUtil.isOpen(rhs.isOpen)) {
                    return -1;
                }
                if (IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                    if (lNearestTime - rNearestTime > 0) {
                        return 1;
                    } else if (lNearestTime - rNearestTime == 0) {
                        if (lhs.isRepeat == 0 && rhs.isRepeat == 1)
                            return -1;
                        else if (lhs.isRepeat == 1 && rhs.isRepeat == 0)
                            return 1;
                        else
                            return 0;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Returns the next ring time in minutes since the epoch. Throws NumberFormatException when the
     * item's time or week cannot be parsed.
     */
    public long getNearestTime(AlarmClockItem alarmClockItem) throws NumberFormatException {
        long resultLong = 0;
        if (alarmClockItem.isRepeat == 0) {
            // One-shot: time holds epoch seconds. If that minute is now or already past, the alarm
            // is marked closed, but its time is still returned.
            long time = Long.valueOf(alarmClockItem.time) * 1000;
            if (System.currentTimeMillis() / (1000 * 60) >= time / (1000 * 60)) {
                if (IsOpenUtil.isOpen(alarmClockItem.isOpen))
                    alarmClockItem.isOpen = "0";
            }
            resultLong = time / (1000 * 60);
        } else {
            try {
                Calendar calendar = Calendar.getInstance();
                long nearestTime = 0;
                int current = calendar.get(Calendar.DAY_OF_YEAR);
                int currentYear = calendar.get(Calendar.YEAR);
                String[] times = alarmClockItem.time.split(":");
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
                calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
                String[] split = alarmClockItem.week.split(",");
                // Converts to this screen's code, Monday 1 to Sunday 7.
                int currentDayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1);
                if (split.length == 0) {
                    throw new NumberFormatException();
                }
                for (String curWeek : split) {
                    // Resets to today on each pass because the previous pass may have moved the
                    // calendar forward, into the next year too.
                    calendar.set(Calendar.YEAR, currentYear);
                    calendar.set(Calendar.DAY_OF_YEAR, current);
                    int curWeekInt = Integer.valueOf(curWeek);
                    // A day later this week is added directly. Today counts only if its minute has
                    // not passed; otherwise it moves a week on. An earlier day goes to next week.
                    // On a Thursday (4), "1,5" gives Monday in 4 days and Friday in 1, so Friday
                    // wins.
                    if (curWeekInt - currentDayOfWeek > 0) {
                        calendar.add(Calendar.DAY_OF_YEAR, curWeekInt - currentDayOfWeek);
                    } else if (curWeekInt - currentDayOfWeek == 0) {
                        if (calendar.getTimeInMillis() / (1000 * 60) < System.currentTimeMillis() / (1000 * 60))
                            calendar.add(Calendar.DAY_OF_YEAR, curWeekInt - currentDayOfWeek + 7);
                    } else
                        calendar.add(Calendar.DAY_OF_YEAR, curWeekInt - currentDayOfWeek + 7);
                    // Keeps the earliest candidate, compared by the minute.
                    if (nearestTime == 0 || calendar.getTimeInMillis() / (1000 * 60) <= nearestTime / (1000 * 60)) {
                        nearestTime = calendar.getTimeInMillis();
                    }
                }
                resultLong = nearestTime / (1000 * 60L);
            } catch (Exception e) {
                // Any parse error, including an empty or null week, is reported as
                // NumberFormatException.
                throw new NumberFormatException();
            }
        }
        return resultLong;
    }
}
