/*
 * Shows the watch's alarm list, loaded as JSON from the server, and saves the list back only when
 * its JSON has changed. As the list helper's callback, payload builds the read request and
 * bindAdapterAndData takes the reply: it fills mAlarmClockItemList, marks the page loaded,
 * snapshots the JSON into preJson, sorts, and stores the device's next ring time. The add buttons
 * and item clicks pass the whole list to ModifyAlarmClockActivity, and its result replaces the
 * list. saveData runs on leaving and hands changed JSON to the presenter, after which setSucceed
 * recomputes the ring time; getNearestTime drives both the sort and that time.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.BaseRecyclerListHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.AlarmClockItem;
import cn.lorlemex.xwatch.model.BaseData;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.ui.adapter.AlarmClockAdapter;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.presenter.AlarmClockPresenter;
import cn.lorlemex.xwatch.ui.view.IAlarmClockView;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟页面，用json串进行数据的处理
 */
public class AlarmClockActivity extends BaseNavTitleActivity implements BaseRecyclerListHelper.HelperCallback<AlarmClockItem>, BaseRecyclerAdapter.OnRecyclerItemClickListener, IAlarmClockView {
    /**
     * Used for both add and edit launches; onActivityResult does not check the request code, so
     * any launch that ends with RESULT_OK replaces the list.
     */
    public static final int REQUEST_CODE_ADD = 2001; //添加
    public static final int REQUEST_CODE_MODIFY = 2002;//编辑
    /**
     * Becomes true only after the first reply reaches bindAdapterAndData. Until then both add
     * buttons show a hint, and saveData sends nothing.
     */
    public boolean isLoadedData = false;
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerView;
    @Bind(R.id.view_error_net)
    View mErrorNetView;
    ImageView mIvAdd;
    private AlarmClockAdapter mAdapter;
    private BaseRecyclerListHelper<BaseData> mRecyclerListHelper;
    /**
     * The single list shared by the adapter, the edit-screen extras and saveData's JSON. It is
     * only cleared and refilled in place, never reassigned, so the adapter keeps seeing the same
     * object.
     */
    private ArrayList<AlarmClockItem> mAlarmClockItemList = new ArrayList<AlarmClockItem>();
    private AlarmClockPresenter mPresenter = new AlarmClockPresenter(this);
    /**
     * JSON of the list as last loaded or returned from the edit screen; saveData sends only when
     * the current JSON differs. Its starting value "[]" is the same text saveData builds for an
     * empty list.
     */
    private String preJson = "[]";
    /**
     * Read once at creation, while payload reads DeviceManager.curDevice anew on each request.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_alarm_clock);

        ButterKnife.bind(this);

        initTitleView();

        mDevice = DeviceManager.curDevice;

        // With clipping off, rows can scroll through the padding; the top padding is the base
        // content offset less 44dp, and the bottom padding is 34dp.
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        mRecyclerView.getRecyclerView().setPadding(mRecyclerView.getRecyclerView().getPaddingLeft(), mContentViewPaddTop - DensityUtil.dip2px(44), mRecyclerView.getRecyclerView().getPaddingRight(), DensityUtil.dip2px(34));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getSwipeToRefresh().getLayoutParams();

        // Moves the swipe-refresh area 45dp down.
        layoutParams.topMargin = DensityUtil.dip2px(45);
        mRecyclerView.getSwipeToRefresh().setLayoutParams(layoutParams);

        mRecyclerView.requestLayout();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new AlarmClockAdapter(mAlarmClockItemList, this);
        // This activity is passed in as the helper's callback, so its payload and
        // bindAdapterAndData serve the helper's requests and replies.
        mRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(this, mRecyclerView, layoutManager, mAdapter, true, true, this) {
        };

        mAdapter.setOnRecyclerItemClickListener(this);

        // The add icon lives in the list's empty view. Unlike the title button, it does not count
        // open alarms before opening the edit screen.
        mIvAdd = (ImageView) mRecyclerView.getEmptyView().findViewById(R.id.iv_add);

        mRecyclerView.disableLoadingMore();
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadedData) {
                    ToastUtil.shortToast(R.string.alarm_clock_add_hint);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
                    // The type tells the edit screen to add an item or to edit one. The whole
                    // current list goes along in both cases.
                    intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.MODIFY_ALARM_CLOCK_TYPE_ADD);
                    intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
                    startActivityForResult(intent, REQUEST_CODE_ADD);
                }

            }
        });

        // Pull-to-refresh stays off until a load or an edit result leaves the list empty; the
        // error view stays hidden until onError or onResponseError.
        mRecyclerView.getSwipeToRefresh().setEnabled(false);
        mErrorNetView.setVisibility(View.GONE);
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.alarm_clock));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadedData) {
                    ToastUtil.shortToast(R.string.alarm_clock_add_hint);
                    return;
                }
                // Counts the alarms that IsOpenUtil reports as open; with five or more, for
                // example five open and two closed, adding is refused with a toast.
                int openCount = 0;
                // 标题右边的是添加按钮，所以要进行判断闹钟的响铃的最多五个时间
                for (AlarmClockItem item : mAlarmClockItemList) {
                    if (IsOpenUtil.isOpen(item.isOpen)) {
                        openCount++;
                    }
                }
                // 开启的闹钟时间有 五个时，就不能添加了
                if (openCount >= 5) {
                    ToastUtil.shortToast(R.string.add_open_item_out_size);
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
                //添加
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.MODIFY_ALARM_CLOCK_TYPE_ADD);
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
        // The title's add button stays hidden until a load or an edit result leaves at least one
        // alarm.
        mTitleLayout.hideRightBtn();
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so saveData still runs on this instance
                // afterwards.
                finish();
                saveData();
            }
        });
    }

    /**
     * 闹钟列表有变化时提交保存
     */
    private void saveData() {
        // Before a load the list is only the empty default, so nothing is sent.
        if (isLoadedData) {
            String json;
            if (mAlarmClockItemList.size() == 0) {
                json = "[]";
            } else {
                // Only @Expose-annotated fields are written, in list order, so the text also
                // changes when only the order of the items differs.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                json = gson.toJson(mAlarmClockItemList);
            }
            // 对json进行比对
            if (!json.equals(preJson)) {
                mPresenter.set(json);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the superclass call, as the title back button does: the activity is
        // finishing but can still hand the JSON to the presenter.
        saveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.iv_err_net)
    public void ivErrNetClick() {
        // Hides the error view and shows the spinner before the refresh, so a new failure can show
        // the error view again.
        mErrorNetView.setVisibility(View.GONE);
        mRecyclerView.getSwipeToRefresh().setRefreshing(true);
        mRecyclerListHelper.onRefresh();
    }


    @Override
    public JSONObject payload() {


        // Stays null when no device is selected; the toast and hideProgress then end the refresh
        // on screen.
        JSONObject paramBuild = null;
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            mRecyclerView.hideProgress();
        } else {
            // The base parameters come from PosterUtil, and cmd and deviceId select the
            // multi-alarm read for the current device. A JSONException is only printed, and the
            // partly filled object is still returned.
            paramBuild = PosterUtil.getParamBuild2();
            try {
                paramBuild.put("cmd", "Setting.getMultiAlarm");
                paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return paramBuild;
    }

    @Override
    public void bindAdapterAndData(JsonObject jsonObject) {

        // The reply text is parsed as a ResList of AlarmClockItem, and getDatas supplies the
        // alarms.
        ResList<AlarmClockItem> alarmClockResList = GsonUtil.fromJson(jsonObject.toString(), new TypeToken<ResList<AlarmClockItem>>() {
        }.getType());
        List<AlarmClockItem> datas = alarmClockResList.getDatas();

        isLoadedData = true;
        mAlarmClockItemList.clear();
        mAlarmClockItemList.addAll(datas);

        // isRepeat is derived from week: "0" or empty means a one-off alarm (0), and anything
        // else, such as "1,3,5", a repeating one (1). These are the same objects just added to the
        // list, so the list sees the change.
        for (AlarmClockItem alarmClockItem : datas) {
            if ("0".equals(alarmClockItem.week) || TextUtils.isEmpty(alarmClockItem.week)) {
                alarmClockItem.isRepeat = 0;
            } else {
                alarmClockItem.isRepeat = 1;
            }
        }


        // An empty list hides the title add button and leaves the empty view's icon; it also
        // enables pull-to-refresh. A non-empty list does the reverse.
        if (mAlarmClockItemList.size() == 0) {
            preJson = "[]";
            mTitleLayout.hideRightBtn();

            mRecyclerView.getSwipeToRefresh().setEnabled(true);
        } else {

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // The snapshot is taken before sorting, in the order the items were received.
            preJson = gson.toJson(mAlarmClockItemList);
            // 当闹钟数量大于0的时候就显示右边的添加按钮
            mTitleLayout.showRightBtn();

            mRecyclerView.getSwipeToRefresh().setEnabled(false);
        }
        // Sorting puts the soonest open alarm first, and the ring-time step below reads that item.
        toSortList(mAlarmClockItemList);

        mAdapter.setItemDataList(mAlarmClockItemList);
        // 进行下次的响铃时间设置
        try {


            if (mDevice != null && mAlarmClockItemList == null) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
            } else if (mDevice != null && mAlarmClockItemList.size() > 0) {

                // The head item is the soonest open alarm, or a closed one if none is open. A
                // closed alarm or an empty list stores 0; otherwise the stored value is
                // getNearestTime's minutes times 60, which is seconds on a minute boundary. A
                // malformed time only prints its exception.
                AlarmClockItem alarmClockItem = mAlarmClockItemList.get(0);

                if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
                } else {
                    try {

                        DeviceManager.setClockNextTime(mDevice.deviceId, getNearestTime(alarmClockItem) * 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (mDevice != null && mAlarmClockItemList.size() == 0) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
        mRecyclerListHelper.setHasNoMore(false);

    }

    /**
     * Orders open alarms before closed ones and open alarms by next ring minute, earliest first.
     * Two closed alarms compare equal, and Collections.sort is stable, so they keep their relative
     * order.
     */
    public void toSortList(ArrayList<AlarmClockItem> list) {
        //进行排序并按照时间的先后，开启闹钟的项目在最前面
        Collections.sort(list, new Comparator<AlarmClockItem>() {
            @Override
            public int compare(AlarmClockItem lhs, AlarmClockItem rhs) {
                // A time that fails to parse stays 0, so it sorts first among open alarms.
                // getNearestTime runs before the open checks and may set a past one-off alarm's
                // isOpen to "0" during the sort.
                long lClockTime = 0L;
                long rClockTime = 0L;
                try {
                    lClockTime = getNearestTime(lhs);
                } catch (Exception e) {

                }

                try {
                    rClockTime = getNearestTime(rhs);
                } catch (Exception e) {

                }

                if (lhs != null && rhs != null) {
                    if (!IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                        return 1;
                    } else if (IsOpenUtil.isOpen(lhs.isOpen) && !IsOpenUtil.isOpen(rhs.isOpen)) {
                        return -1;
                    } else if (IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                        if ((lClockTime - rClockTime) > 0) {
                            return 1;
                        } else if (lClockTime - rClockTime == 0) {
                            // When both alarms ring in the same minute, the one-off alarm
                            // (isRepeat 0) goes first; for example, both at minute 100 with the
                            // left one-off gives -1.
                            if (lhs.isRepeat == 0 && rhs.isRepeat == 1) {
                                return -1;
                            } else if (lhs.isRepeat == 1 && rhs.isRepeat == 0) {
                                return 1;
                            } else {

                                return 0;
                            }

                        } else {
                            return -1;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }

            }
        });
    }

    /**
     * 获取最小的下次响铃时间，这是获取的时间分钟时
     */
    public long getNearestTime(AlarmClockItem item) throws NumberFormatException {
        // Returns minutes since the epoch. For a one-off alarm, time holds epoch seconds, so
        // "3600" gives 3,600,000 ms and 60 minutes. For a repeating alarm, time is "HH:mm" and
        // week is a comma list of days from 1 (Monday) to 7 (Sunday).
        long nearestMinutes = 0;
        if (item.isRepeat == 0) {
            // 不是重复的闹钟,不会进行循环的
            long alarmTime = Long.valueOf(item.time) * 1000;
            // Once the current minute reaches the alarm's minute, an open one-off alarm is
            // switched off in place; the past time is still returned.
            if (System.currentTimeMillis()/60000 >= alarmTime/60000 ) {
                if ( IsOpenUtil.isOpen(item.isOpen)){
                    item.isOpen = "0";
                }
            }

            nearestMinutes = alarmTime / 60000;

        } else {
            try {
                // 当前闹钟是重复闹钟的时候
                Calendar curCalendar = Calendar.getInstance();
                long minDiffClockTime = 0L;
                long curDayOfYear = curCalendar.get(Calendar.DAY_OF_YEAR);
                int curYear = curCalendar.get(Calendar.YEAR);
                String[] strings = item.time.split(":");
                // 重置当前创建的日历的时间，重置成今天的
                curCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strings[0]));
                curCalendar.set(Calendar.MINUTE, Integer.valueOf(strings[1]));
                String weeks = item.week;
                String[] weekStr = weeks.split(",");
                // Converts Calendar's Sunday=1 to Saturday=7 numbering into Monday=1 to Sunday=7;
                // for example, Wednesday (4) becomes 3 and Sunday becomes 7.
                int curDayOfWeek = 7;
                if (curCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    curDayOfWeek = 7;
                } else {
                    curDayOfWeek = curCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                }

                if (weekStr.length == 0) {
                    throw new NumberFormatException();
                }
                for (String s : weekStr) {
                    // Each weekday starts again from today at the alarm's hour and minute, in this
                    // year even when an earlier weekday moved into the next.
                    curCalendar.set(Calendar.YEAR, curYear);
                    curCalendar.set(Calendar.DAY_OF_YEAR, (int) curDayOfYear);
                    int week = Integer.valueOf(s);
                    // A later weekday falls this week, today's weekday falls today unless its
                    // minute has passed (then a week on), and an earlier weekday falls next week.
                    // On Wednesday (3), week "1,5" moves Monday forward 5 days and Friday forward
                    // 2, so Friday is kept.
                    if (week - curDayOfWeek > 0) {
                        curCalendar.add(Calendar.DAY_OF_YEAR, week - curDayOfWeek);
                    } else if (week - curDayOfWeek == 0) {
                        if (curCalendar.getTimeInMillis() / 60000 < System.currentTimeMillis() / 60000) {
                            curCalendar.add(Calendar.DAY_OF_YEAR, week - curDayOfWeek + 7);
                        }
                    } else {
                        curCalendar.add(Calendar.DAY_OF_YEAR, week - curDayOfWeek + 7);
                    }

                    // 0 means no day has been found yet; after that the smallest time wins, and <=
                    // lets an equal minute replace the stored one.
                    if (minDiffClockTime == 0L) {
                        minDiffClockTime = curCalendar.getTimeInMillis();
                    } else {
                        if (curCalendar.getTimeInMillis() / 60000 <= minDiffClockTime / 60000) {
                            minDiffClockTime = curCalendar.getTimeInMillis();
                        }
                    }
                }
                nearestMinutes = minDiffClockTime / 60000;

            } catch (Exception e) {
                // Any failure, such as a time without ':' or a non-numeric day, becomes
                // NumberFormatException; each caller here catches it.
                throw new NumberFormatException();
            }
        }

        return nearestMinutes;
    }


    @Override
    public void onError(String errMsg) {
        try {
            if (mErrorNetView != null) {
                mErrorNetView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseError() {
        try {
            if (mErrorNetView != null) {
                mErrorNetView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseSuccess() {
        try {
            if (mErrorNetView != null) {
                mErrorNetView.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Opens the edit screen in modify mode with the full list and the clicked position; the
        // request code is the same as for adding.
        Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.MODIFY_ALARM_CLOCK_TYPE_MODIFY);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_MODIFY_POSITION, position);
        startActivityForResult(intent, REQUEST_CODE_ADD);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // The edit screen returns the whole new list under "data". A null list keeps the
            // current list, but the title button and the snapshot below are still refreshed from
            // it.
            ArrayList<AlarmClockItem> alarmClockItems = (ArrayList<AlarmClockItem>) data.getSerializableExtra("data");
            if (alarmClockItems != null) {
                mAlarmClockItemList.clear();
                mAlarmClockItemList.addAll(alarmClockItems);

                toSortList(mAlarmClockItemList);
                mAdapter.notifyDataSetChanged();
            }
            // preJson now equals the returned list, so saveData sends only changes made after this
            // point.
            if (mAlarmClockItemList.size() == 0) {
                preJson = "[]";
                mTitleLayout.hideRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(true);
            } else {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                preJson = gson.toJson(mAlarmClockItemList);

                mTitleLayout.showRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(false);
            }

        }
    }

    @Override
    public void setSucceed() {
        // Runs once the presenter reports a successful save. It re-sorts the list and stores the
        // device's next ring time in the same way bindAdapterAndData does.
        try {

            if (mDevice != null && mAlarmClockItemList == null) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
            } else if (mDevice != null && mAlarmClockItemList.size() > 0) {

                toSortList(mAlarmClockItemList);
                AlarmClockItem alarmClockItem = mAlarmClockItemList.get(0);

                if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
                } else {
                    try {

                        DeviceManager.setClockNextTime(mDevice.deviceId, getNearestTime(alarmClockItem) * 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (mDevice != null && mAlarmClockItemList.size() == 0) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed save changes nothing here; the list, preJson and the stored ring time stay as they
     * were.
     */
    @Override
    public void setFailure() {

    }
}
