/*
 * Lets the user add a new start–end time period to a list of class-time disable periods, or edit
 * or delete one entry of that list, and then sends the whole list as JSON through
 * ClassDisablePresenter. The list arrives in the launching Intent. Four TimeWheelViews, wrapped by
 * TimeSelectorHelper, pick the start and end hour and minute. Saving runs set() →
 * initClassDisableItem() → list merge and open-count check → post(). The presenter answers through
 * setSucceed() or setFailure(), and both clear the in-flight flag. Success also works out whether
 * the device is inside an open period now, then finishes with the updated list as the result.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.TimeSelectorHelper;
import cn.lorlemex.xwatch.model.ClassDisableItem;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.ClassDisablePresenter;
import cn.lorlemex.xwatch.ui.view.IClassDisableView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.TimeWheelView;
import cn.lorlemex.xwatch.util.DateUtil;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.TimeUtils;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;

public class ModifyClassDisableActivity extends BaseNavTitleActivity implements IClassDisableView{
    /**
     * Launch modes are read from EXTRA_KEY_TYPE. onCreate falls back to TYPE_ADD when the extra is
     * absent, and any other value leaves the screen in neither mode.
     */
    public static final int TYPE_ADD = 10001;
    public static final int TYPE_MODIFY = 10002;

    /**
     * Intent extra keys shared by startAdd/startModify and onCreate.
     */
    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_DATAS = "datas";
    public static final String EXTRA_MODIFY_INDEX = "modifyIndex";

    @Bind(R.id.wheel_view_left_hour)
    TimeWheelView mWheelViewLeftHour;
    @Bind(R.id.wheel_view_left_minute)
    TimeWheelView mWheelViewLeftMinute;
    @Bind(R.id.wheel_view_right_hour)
    TimeWheelView mWheelViewRightHour;
    @Bind(R.id.wheel_view_right_minute)
    TimeWheelView mWheelViewRightMinute;
    @Bind(R.id.tv_delete)
    TextView mTvDelete;

    private TimeSelectorHelper mTimeSelectorHelper;

    private ArrayList<ClassDisableItem> mClassDisableItemList;
    /**
     * The entry being edited, taken from the list at EXTRA_MODIFY_INDEX. It stays null in add mode
     * or when the index is out of range, and set() and onDelete both check for that.
     */
    private ClassDisableItem mModifyClassDisableItem;

    /**
     * Edit buffer that initClassDisableItem rebuilds from the wheels on each wheel change and on
     * save. This same instance is the one inserted into the list.
     */
    private ClassDisableItem mClassDisableItem = new ClassDisableItem();
    /**
     * Created with this activity as its view, so results come back through setSucceed and
     * setFailure.
     */
    private ClassDisablePresenter mClassDisablePresenter = new ClassDisablePresenter(this);

    private int mCurrentType;
    private int mCurrentModifyIndex;

    /**
     * Device that was current when the screen opened. isInClassTime updates the flag for its
     * deviceId.
     */
    private Device mDevice;

    /**
     * True from post() until the presenter answers, so a second save or delete in the meantime
     * only shows a toast.
     */
    private boolean isRunningSet = false;

    /**
     * Opens the screen to add a new period to datas. A null activity is ignored.
     */
    public static void startAdd(Activity activity,ArrayList<ClassDisableItem> datas){
        if(activity == null){
            return;        }
        Intent intent = new Intent(activity,ModifyClassDisableActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE,TYPE_ADD);
        intent.putExtra(EXTRA_KEY_DATAS,datas);
        activity.startActivity(intent);
    }
    /**
     * Opens the screen to edit datas[modifyIndex].
     */
    public static void startModify(Activity activity,ArrayList<ClassDisableItem> datas,int modifyIndex){
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity,ModifyClassDisableActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE,TYPE_MODIFY);
        intent.putExtra(EXTRA_KEY_DATAS,datas);
        intent.putExtra(EXTRA_MODIFY_INDEX,modifyIndex);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_class_disable);
        // Binding must come before initView, which hands the bound wheels to TimeSelectorHelper.
        // initView must come before toModifyType, which sets wheel defaults through that helper.
        ButterKnife.bind(this);
        mDevice = DeviceManager.curDevice;

        initTitleView();
        initView();
        addListener();
        mCurrentType = getIntent().getIntExtra(EXTRA_KEY_TYPE,TYPE_ADD);
        mClassDisableItemList = (ArrayList<ClassDisableItem>) getIntent().getSerializableExtra(EXTRA_KEY_DATAS);
        mCurrentModifyIndex = getIntent().getIntExtra(EXTRA_MODIFY_INDEX,0);
        // An index at or beyond the list size leaves mModifyClassDisableItem null. Modify mode
        // then shows the default wheels, and set() refuses to save with a toast.
        if(mClassDisableItemList != null && mCurrentModifyIndex < mClassDisableItemList.size()){
            mModifyClassDisableItem = mClassDisableItemList.get(mCurrentModifyIndex);
        }
        switch (mCurrentType){
            case TYPE_ADD:
                toAddType();
                break;
            case TYPE_MODIFY:
                toModifyType();
                break;
        }
    }

    /***
     * 修改已经存在的上下学禁用
     */
    private void toModifyType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modify_class_disable));
        if(mModifyClassDisableItem != null){
            // Save starts dimmed and disabled. changeRunable enables it once the wheels differ
            // from the stored entry.
            mTitleLayout.getRightArea().setEnabled(false);
            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
            try {
                // The stored times are first read as epoch seconds and turned into a local hour
                // and minute. A value such as "08:30" makes Long.valueOf throw, which falls
                // through to the colon parsing below.
                Long fromLong = Long.valueOf(mModifyClassDisableItem.from);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(fromLong * 1000);
                int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
                int fromMinute = calendar.get(Calendar.MINUTE);
                mTimeSelectorHelper.setLeftHourDefault(fromHour);
                mTimeSelectorHelper.setLeftMinuteDefault(fromMinute);

                Long toLong = Long.valueOf(mModifyClassDisableItem.to);
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(toLong * 1000);
                int toHour = calendar.get(Calendar.HOUR_OF_DAY);
                int toMinute = calendar.get(Calendar.MINUTE);
                mTimeSelectorHelper.setRightHourDefault(toHour);
                mTimeSelectorHelper.setRightMinuteDefault(toMinute);
            } catch (Exception e) {
                try {
                    // Fallback for "HH:mm" strings: "08:30" splits into hour 8 and minute 30. A
                    // missing part leaves that wheel at its default, and a non-number is only
                    // logged.
                    String[] fromTimes = mModifyClassDisableItem.from.split(":");
                    if(fromTimes.length > 0){
                        mTimeSelectorHelper.setLeftHourDefault(Integer.valueOf(fromTimes[0]));
                    }
                    if(fromTimes.length > 1){
                        mTimeSelectorHelper.setLeftMinuteDefault(Integer.valueOf(fromTimes[1]));
                    }
                    String[] toTimes = mModifyClassDisableItem.to.split(":");
                    if(toTimes.length > 0){
                        mTimeSelectorHelper.setRightHourDefault(Integer.valueOf(toTimes[0]));
                    }
                    if(toTimes.length > 1){
                        mTimeSelectorHelper.setRightMinuteDefault(Integer.valueOf(toTimes[1]));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /***
     * 添加上下学禁用
     */
    private void toAddType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_class_disable));
        // New periods default to 08:00–17:00.
        mWheelViewLeftHour.setDefault(8);
        mWheelViewLeftMinute.setDefault(0);
        mWheelViewRightHour.setDefault(17);
        mWheelViewRightMinute.setDefault(0);
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){

        }
        // There is nothing to delete when adding.
        mTvDelete.setVisibility(View.GONE);
    }

    private void initTitleView() {
        // The right title button is the save button. Its click handler is set in addListener.
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.save));
    }

    private void set() {
        // The checks below compare from and to as strings, e.g. "08:00" against "17:00". Equal
        // times give error1, and an end that sorts before the start gives error2.
        initClassDisableItem();
        if(mClassDisableItem.to != null && mClassDisableItem.to.equals(mClassDisableItem.from)){
            ToastUtil.shortToast(ResUtil.getString(R.string.error1));
        }else if(mClassDisableItem.to != null && mClassDisableItem.to.compareTo(mClassDisableItem.from) <= 0){
            ToastUtil.shortToast(ResUtil.getString(R.string.error2));
        }else if(mCurrentType == TYPE_MODIFY &&  mModifyClassDisableItem == null){
            ToastUtil.shortToast(R.string.please_select_class_disable);
        }else if(mClassDisableItemList != null){
            // Snapshot so that cancelling the over-limit dialog can restore the list.
            final ArrayList<ClassDisableItem> itemsBefore = new ArrayList<>(mClassDisableItemList);
            // Removes every entry equal to the new one (by ClassDisableItem.equals), so the new
            // entry appears only once after the add below.
            while (mClassDisableItemList.contains(mClassDisableItem)){
                mClassDisableItemList.remove(mClassDisableItem);
            }
            // In modify mode the new entry takes the old entry's place. With [A, B, C] and index
            // 1, B is removed to give [A, C], and the new entry is inserted at 1 to give [A, new,
            // C]. If earlier removals shrank the list to the index or below, it is appended
            // instead.
            if(mCurrentType == TYPE_MODIFY){
                mClassDisableItemList.remove(mModifyClassDisableItem);
            }
            if(mCurrentType == TYPE_MODIFY && mCurrentModifyIndex < mClassDisableItemList.size()){
                mClassDisableItemList.add(mCurrentModifyIndex,mClassDisableItem);
            }else {
                mClassDisableItemList.add(mClassDisableItem);
            }
            /***
             * 检查打开的禁用时间段个数是否超过5
             */
            mClassDisableItem.isOpen = "1";
            // The count includes the new entry, which was just marked open. More than five open
            // entries triggers the limit handling below.
            int isOpenCount = 0;
            for(ClassDisableItem item : mClassDisableItemList){
                if(IsOpenUtil.isOpen(item.isOpen)){
                    isOpenCount ++ ;
                }
            }
            if(isOpenCount > 5){
                // Adding over the limit asks first. Confirming saves the new entry closed, and
                // cancelling restores the snapshot and sends nothing.
                if(mCurrentType == TYPE_ADD){
                    DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.add_open_class_disable_item_out_size), new DialogHelper.OnChooseListener() {
                        @Override
                        public void onChooseConfirm() {
                            mClassDisableItem.isOpen = "0";
                            // Only fields marked @Expose are written to the JSON.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            post(gson.toJson(mClassDisableItemList));
                        }

                        @Override
                        public void onChooseCancel() {
                            // The list goes back to how it was before this save.
                            mClassDisableItemList.clear();
                            mClassDisableItemList.addAll(itemsBefore);
                        }
                    },false,false);
                }else {
                    // Editing over the limit saves the edited entry closed without asking.
                    mClassDisableItem.isOpen = "0";
                    mClassDisableItem.isRepeat = 1;
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    post(gson.toJson(mClassDisableItemList));
                }
            }else {
                // Within the limit the new entry stays open.
                mClassDisableItem.isRepeat = 1;
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                post(gson.toJson(mClassDisableItemList));
            }
        }
    }

    private void post(String result) {
        if (isRunningSet) {
            ToastUtil.shortToast(R.string.changing);
        } else {
            // The dialog stays up until the presenter answers through setSucceed or setFailure.
            showFinishableDialog();
            mClassDisablePresenter.set(result);
            isRunningSet = true;
        }
    }

    @Override
    public void setFailure() {
        // Clears the flag so the user can try again. The list keeps whatever changes set() or
        // onDelete made.
        isRunningSet = false;
        dismissDialog();
    }

    @Override
    public void setSucceed() {
        // Recomputes the in-period flag from the saved list before returning that list under
        // "data" with RESULT_OK.
        isInClassTime();
        dismissDialog();
        isRunningSet = false;
        Intent intent = new Intent();
        intent.putExtra("data",mClassDisableItemList);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
    /***
     * 设置上下学禁用后，判断当前是否在禁用时间段
     */
    private void isInClassTime() {
        try {
            int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (week == Calendar.SUNDAY) {
                week = 8;
            }
            int index = week - 1;

            // With no device nothing is updated. With no list, the device is marked as not in a
            // period.
            if (mDevice != null) {
                if (mClassDisableItemList == null) {
                    DeviceManager.setIsInClassTime(mDevice.deviceId, false);
                } else {

                    boolean isInClassTime = false;

                    for (ClassDisableItem classDisableItem : mClassDisableItemList) {
                        if (IsOpenUtil.isOpen(classDisableItem.isOpen)) {
                            // Each open entry's times go through TimeUtils.getTime, are divided by
                            // 60, and are compared with the current milliseconds divided by 60000.
                            // The current time must lie strictly between from and to, and any one
                            // such entry sets the flag.
                            long to = (Long.valueOf(TimeUtils.getTime(classDisableItem.to))) / 60L;
                            long from = (Long.valueOf(TimeUtils.getTime(classDisableItem.from))) / 60L;

                            if (from < System.currentTimeMillis() / 60000
                                    && System.currentTimeMillis() / 60000 < to) {
                                isInClassTime = true;
                            }
                        }
                    }

                    DeviceManager.setIsInClassTime(mDevice.deviceId, isInClassTime);
                }
            }

        } catch (Exception e) {
            // Any parse failure leaves the device flag as it was.
            e.printStackTrace();
        }
    }

    /**
     * Only reachable in modify mode, since toAddType hides the view. It sends the list without the
     * edited entry and, on success, finishes the same way as a save.
     */
    @OnClick(R.id.tv_delete)
    public void onDelete(View view){
        if(mClassDisableItemList != null && mModifyClassDisableItem != null){
            mClassDisableItemList.remove(mModifyClassDisableItem);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            post(gson.toJson(mClassDisableItemList));
        }
    }

    private void onChange(){
        // Each finished wheel scroll re-runs changeRunable through AppApplication.runUiThread.
        AppApplication.runUiThread(changeRunable);
    }

    private Runnable changeRunable = new Runnable() {
        @Override
        public void run() {
            // Add mode keeps save enabled throughout. In modify mode save is enabled only while
            // the wheels describe an entry not equal to the original: moving the end from 17:00 to
            // 17:30 enables it, and moving back disables it.
            if(mCurrentType == TYPE_MODIFY){
                initClassDisableItem();
                if(mModifyClassDisableItem == null || !mModifyClassDisableItem.equals(mClassDisableItem)){
                    mTitleLayout.getRightArea().setEnabled(true);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                }else {
                    mTitleLayout.getRightArea().setEnabled(false);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
                }
            }
        }
    };

    private void initClassDisableItem() {
        // Chooses which branch sets the times by comparing these two helper-built strings as text.
        String from = mTimeSelectorHelper.getLeftHour() + ":" + mTimeSelectorHelper.getLeftMinute();
        String to = mTimeSelectorHelper.getRightHour() + ":" + mTimeSelectorHelper.getRightMinute();
        Calendar calendar = Calendar.getInstance();
        if(to.compareTo(from) >= 0){ //比如 1:30-5:30 表示今天或明天的1:30到5:30
            // End sorts at or after the start: the calendar is set to the end time today and moved
            // on a day if that minute has already passed, then the start time is set on the same
            // day. Only hour and minute reach the stored strings.
            calendar.set(Calendar.HOUR_OF_DAY,mWheelViewRightHour.getSelected());
            calendar.set(Calendar.MINUTE,mWheelViewRightMinute.getSelected());
            //结束时间已过则顺延到明天
            if(System.currentTimeMillis() / 60000L >= calendar.getTimeInMillis() / 60000L ){
                calendar.add(Calendar.DAY_OF_YEAR,1);
            }
            mClassDisableItem.to = DateUtil.format(calendar.getTimeInMillis(),"HH:mm");

            calendar.set(Calendar.HOUR_OF_DAY,mWheelViewLeftHour.getSelected());
            calendar.set(Calendar.MINUTE,mWheelViewLeftMinute.getSelected());
            mClassDisableItem.from = DateUtil.format(calendar.getTimeInMillis(),"HH:mm");
            mClassDisableItem.isOpen = "1";
        }else {  // 比如 18:30-7:30 表示跨天的时间段
            // End sorts before the start, such as 18:30–7:30 overnight: start and end are both set
            // on today's date.
            calendar.set(Calendar.HOUR_OF_DAY,mWheelViewLeftHour.getSelected());
            calendar.set(Calendar.MINUTE,mWheelViewLeftMinute.getSelected());
            mClassDisableItem.from = DateUtil.format(calendar.getTimeInMillis(),"HH:mm");

            calendar.set(Calendar.HOUR_OF_DAY,mWheelViewRightHour.getSelected());
            calendar.set(Calendar.MINUTE,mWheelViewRightMinute.getSelected());
            mClassDisableItem.to = DateUtil.format(calendar.getTimeInMillis(),"HH:mm");
            mClassDisableItem.isOpen = "1";
        }
    }

    private void initView() {
            // Wraps the four bound wheels. toModifyType and initClassDisableItem read and set
            // times through it.
            mTimeSelectorHelper = new TimeSelectorHelper(mWheelViewLeftHour,mWheelViewLeftMinute,mWheelViewRightHour,mWheelViewRightMinute);
            mTimeSelectorHelper.setItemNumber(5);

    }

    private void addListener() {

        // Only the end of a scroll (endSelect) refreshes the save button. The selecting calls
        // during a scroll are ignored.
        mWheelViewLeftHour.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        mWheelViewLeftMinute.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        mWheelViewRightHour.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        mWheelViewRightMinute.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                onChange();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        // The save button runs set().
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the five view fields through the generated ViewBinder.
        ButterKnife.unbind(this);
    }
}
