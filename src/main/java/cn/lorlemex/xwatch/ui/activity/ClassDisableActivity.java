/*
 * Shows a device's class-time disable periods in a list. A list helper builds its request from
 * payload and delivers the JSON reply to bindAdapterAndData; saveData sends changes through the
 * presenter. One ArrayList is shared with the adapter and changed in place. preJson holds an
 * Expose-only Gson snapshot of that list, and saveData sends a request only when the current JSON
 * differs from it. Switch toggles and back presses call saveData, while the add buttons and item
 * clicks open ModifyClassDisableActivity, whose returned list replaces the current one.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.BaseRecyclerListHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.BaseData;
import cn.lorlemex.xwatch.model.ClassDisableItem;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.ui.adapter.ClassDisableAdapter;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.presenter.ClassDisablePresenter;
import cn.lorlemex.xwatch.ui.view.IClassDisableView;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.TimeUtils;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDisableActivity extends BaseNavTitleActivity implements BaseRecyclerListHelper.HelperCallback<ClassDisableItem>,
        BaseRecyclerAdapter.OnRecyclerItemClickListener, IClassDisableView {
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerView;
    @Bind(R.id.tv_hint)
    TextView           mTvHint;

    @Bind(R.id.view_error_net)
    View mErrorNetView;

    /**
     * Built in initView over mClassDisableItemList, the same list object this activity clears and
     * refills, so notifyDataSetChanged is enough to show changes.
     */
    private ClassDisableAdapter              mAdapter;
    private BaseRecyclerListHelper<BaseData> mBaseRecyclerListHelper;

    //数据
    private ArrayList<ClassDisableItem> mClassDisableItemList = new ArrayList<>();

    /**
     * Found inside the recycler's empty view in initView, so it can only be reached when the list
     * is empty; the title bar's right button covers the non-empty case.
     */
    private ImageView mIvAdd; //添加班级禁用按钮

    /**
     * Expose-only JSON of the list as last loaded, returned or saved; it starts as "[]", the same
     * string saveData uses for an empty list.
     */
    private String                  preJson    = "[]";//原始数据
    private ClassDisablePresenter   mPresenter = new ClassDisablePresenter(this);

    /**
     * Read from DeviceManager.curDevice once in onCreate and used by isInClassTime, whereas
     * payload reads curDevice afresh on every load.
     */
    private Device                               mDevice;

    /*数据是否已加载*/
    private boolean isLoadedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_class_disable);
        // Binding must come before initTitleView and initView, which use the bound views, and
        // setListener must come after initView, which looks up mIvAdd.
        ButterKnife.bind(this);
        initTitleView();
        initView();
        setListener();

        mDevice = DeviceManager.curDevice;
    }

    private void setListener() {
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLoadedData){
                    ToastUtil.shortToast(R.string.class_disable_add_hint);
                    return;
                }
                toModifySchoolHoursActivity();
            }
        });
    }


    @Override
    public void bindAdapterAndData(JsonObject data) {
        // The reply is parsed as a ResList of ClassDisableItem, and its datas replace the shared
        // list's contents without replacing the list object.
        ResList<ClassDisableItem> classDisableItemResList = GsonUtil.fromJson(data.toString(),
                new TypeToken<ResList<ClassDisableItem>>() {
                }.getType());
        List<ClassDisableItem> datas = classDisableItemResList.getDatas();
        isLoadedData = true;
        mClassDisableItemList.clear();
        mClassDisableItemList.addAll(datas);
        // With no items, swipe-to-refresh is enabled so the user can reload from the empty view,
        // and the title add button is hidden; with items, refresh is off and the title button is
        // shown.
        if (mClassDisableItemList.size() == 0) {
            preJson = "[]";//原始数据
            mTitleLayout.hideRightBtn();
            mTvHint.setVisibility(View.GONE);
            mRecyclerView.getSwipeToRefresh().setEnabled(true);
        } else {
            mTvHint.setVisibility(View.GONE);
            //给 preJson 赋值
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // The snapshot is taken before toSortList, which may switch expired open items to "0"
            // in place.
            preJson = gson.toJson(mClassDisableItemList);
            mTitleLayout.showRightBtn();
            mRecyclerView.getSwipeToRefresh().setEnabled(false);
        }

        toSortList(mClassDisableItemList);

        mAdapter.setItemDataList(mClassDisableItemList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public JSONObject payload() {
        JSONObject json = null;

        // With no device selected, this shows a toast, stops the progress spinner and returns null
        // instead of request parameters.
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            mRecyclerView.hideProgress();
            return json;
        }

        json = PosterUtil.getParamBuild2();
        // A JSONException from put is only printed, so the partly filled object is still returned.
        try {
            json.put("cmd", "Setting.getMultiClassTime");
            json.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is handled whatever the request code, since both the add and modify paths
        // use 1001. The returned list becomes the new baseline: preJson is reset from it, so
        // saveData will not resend it unchanged.
        if (RESULT_OK == resultCode) {//修改成功
            ArrayList<ClassDisableItem> dataList = (ArrayList<ClassDisableItem>) data.getSerializableExtra("data");
            if (dataList != null) {
                mClassDisableItemList.clear();
                mClassDisableItemList.addAll(dataList);
                //修改后重新排序
                toSortList(mClassDisableItemList);
                mAdapter.notifyDataSetChanged();
            }

            // Runs even when no list came back, redoing the empty or non-empty UI state from
            // whatever the shared list now holds.
            if (mClassDisableItemList.size() == 0) {
                mTvHint.setVisibility(View.GONE);
                preJson = "[]"; //原始数据
                mTitleLayout.hideRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(true);
            } else {
                mTvHint.setVisibility(View.GONE);
                //给 preJson 赋值
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                preJson = gson.toJson(mClassDisableItemList);
                mTitleLayout.showRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(false);
            }
        }
    }

    /**
     * 排序:打开的在前,按开始时间、再按结束时间排序;已过期的打开项会被关闭
     */
    public void toSortList(ArrayList<ClassDisableItem> classDisableItems) {
        //排序
        Collections.sort(classDisableItems, new Comparator<ClassDisableItem>() {
            // Open items come first. For two open items, expiry is checked first, then the start
            // time of day, then the raw end value. Two closed items, or a pair with a null,
            // compare as 0.
            @Override
            public int compare(ClassDisableItem lhs, ClassDisableItem rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    //如过关闭的放在最后面
                    if (!IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                        result = 1;
                    } else if (IsOpenUtil.isOpen(lhs.isOpen) && !IsOpenUtil.isOpen(rhs.isOpen)) {
                        result = -1;
                    } else if (IsOpenUtil.isOpen(lhs.isOpen)) {//如果两个都是打开的.
                        try {
                            // to is in seconds, and both sides are cut to whole minutes, so an
                            // item closes once the current minute reaches its end minute. Example:
                            // to = 600 gives 600000 ms, which is minute 10, so at minute 10 or
                            // later isOpen becomes "0". A non-numeric to is printed and the item
                            // stays open.
                            if (Long.valueOf(lhs.to) * 1000 / 60000 <= System.currentTimeMillis() / 60000) {
                                lhs.isOpen = "0";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (Long.valueOf(rhs.to) * 1000 / 60000 <= System.currentTimeMillis() / 60000) {
                                rhs.isOpen = "0";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This is re-checked after the expiry pass, so an item that just closed
                        // goes after one still open.
                        if (IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                            // Start times are compared as zero-padded HH:mm strings in local time,
                            // so only the time of day counts: "08:05" sorts before "09:00"
                            // whatever their dates.
                            String leftFrom = getFormatTiem(lhs.from);
                            String rigthFrom = getFormatTiem(rhs.from);
                            //开始时间相同,就比较结束时间
                            if (leftFrom.compareTo(rigthFrom) == 0) {
                                String leftTo = lhs.to;
                                String rightTo = rhs.to;
                                // Equal start times fall back to comparing the raw to strings
                                // lexicographically; for digit strings of equal length this
                                // matches numeric order.
                                result = leftTo.compareTo(rightTo);
                            } else {
                                result = leftFrom.compareTo(rigthFrom);
                            }
                        } else {
                            // Reached when the expiry pass just closed at least one side: the side
                            // still open sorts first, and two closed sides tie.
                            result = IsOpenUtil.isOpen(lhs.isOpen) ? -1 : (IsOpenUtil.isOpen(rhs.isOpen) ? 1 : 0);
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Turns a seconds value into local-time HH:mm; if the input does not parse as a long, it is
     * returned unchanged and the stack trace is printed.
     */
    private String getFormatTiem(String longTime) {
        String formatTime = longTime;
        try {
            long millsTime = Long.valueOf(longTime) * 1000;
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(millsTime);
            formatTime = df.format(mCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(mCalendar.get(Calendar.MINUTE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Two-digit zero padding, so 7 formats as "07" and the string order of HH:mm matches time
     * order.
     */
    NumberFormat df = new DecimalFormat("00");


    @Override
    public void onItemClick(int position) {
        if (mClassDisableItemList == null) {
            return;
        }
        if (mClassDisableItemList.size() == 0) {
            return;
        }
        // A position equal to the size is ignored, which covers a trailing extra row; the modify
        // screen receives the whole list plus the index to edit.
        if (mClassDisableItemList.size() == position) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ModifyClassDisableActivity.class);
        intent.putExtra("datas", mClassDisableItemList);
        intent.putExtra("modifyIndex", position);
        // TYPE_MODIFY is sent together with modifyIndex. The add path sends TYPE_ADD and no index.
        intent.putExtra("type", ModifyClassDisableActivity.TYPE_MODIFY);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onError(String errMsg) {
        // mErrorNetView can be null after onDestroy unbinds it, so a late network callback is
        // guarded.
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


    /*跳转到添加页面*/
    private void toModifySchoolHoursActivity() {
        if(!isLoadedData){
            ToastUtil.shortToast(R.string.class_disable_add_hint);
            return;
        }
        // Only open items count toward the limit: adding is refused once 5 or more are open, so 4
        // open and 3 closed still allows an add.
        int count = 0;
        for(ClassDisableItem item : mClassDisableItemList){
            if(IsOpenUtil.isOpen(item.isOpen)){
                count ++;
            }
        }
        if(count >= 5 ){
            ToastUtil.shortToast(R.string.add_open_class_disable_item_out_size);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ModifyClassDisableActivity.class);
        intent.putExtra("type", ModifyClassDisableActivity.TYPE_ADD);
        intent.putExtra("datas", mClassDisableItemList);
        startActivityForResult(intent, 1001);
    }


    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.class_disable));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        mTitleLayout.hideRightBtn();
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toModifySchoolHoursActivity();
            }
        });
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new ClassDisableAdapter(mClassDisableItemList, this);
        mBaseRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(this, mRecyclerView, layoutManager, mAdapter, true, this) {
        };
        mAdapter.setOnRecyclerItemClickListener(this);
        // With clipping off, a top padding of the content offset minus 44dp and a bottom padding
        // of 34dp let rows scroll into the padded areas instead of being cut at them.
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        mRecyclerView.getRecyclerView().setPadding(
                mRecyclerView.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44),
                mRecyclerView.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));
        // Pushes the swipe-refresh layout down by 45dp; the cast assumes its layout params are
        // margin params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getSwipeToRefresh().getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(45);
        mRecyclerView.getSwipeToRefresh().setLayoutParams(layoutParams);
        mRecyclerView.requestLayout();
        mRecyclerView.disableLoadingMore();
        mRecyclerView.getSwipeToRefresh().setEnabled(false);
        mIvAdd = (ImageView) mRecyclerView.getEmptyView().findViewById(R.id.iv_add);

        //隐藏网络背景
        mErrorNetView.setVisibility(View.GONE);
        // Every switch toggle saves at once, so the list is compared after each change and sent if
        // it differs.
        mAdapter.set_onSwitchCheck(new ClassDisableAdapter.OnSwitchCheck() {
            @Override
            public void onChange() {
                saveData();
            }
        });
    }


    private void saveData() {
        // Before the first load there is no baseline, so nothing is sent.
        if (!isLoadedData) {
            return;
        }
        String curJson = "[]";
        if (mClassDisableItemList.size() == 0) {
            curJson = "[]";
        } else {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            curJson = gson.toJson(mClassDisableItemList);
        }
        // A request goes out only when the list differs from the last loaded, returned or saved
        // state.
        // Both sides use the same Expose-only Gson, so changes in fields without @Expose are never
        // noticed. An empty list compares as "[]" on both sides.
        if (!curJson.equals(preJson)) {
            mPresenter.set(curJson);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveData();
    }

    /*加载点击事件*/
    @OnClick(R.id.iv_err_net)
    public void ivErrNetClick() {
        // Retry for the network error view: the view is hidden and the spinner shown before the
        // helper reloads, so the user sees progress instead of the error.
        mErrorNetView.setVisibility(View.GONE);
        mRecyclerView.getSwipeToRefresh().setRefreshing(true);
        mBaseRecyclerListHelper.onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void setFailure() {

    }

    @Override
    public void setSucceed() {
        // After a successful save, the list as it now stands is the saved state, and the in-class
        // flag is recomputed from it.
        preJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(mClassDisableItemList);
        isInClassTime();
    }


    /*上课时间段及禁用时刻判断----*/
    private void isInClassTime() {
        try {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY) {
                day = 8;
            }
            day -= 1;
            Device device = mDevice;
            if (device != null) {
                List<ClassDisableItem> classDisableItemList = mClassDisableItemList;

                if (classDisableItemList == null) {
                    DeviceManager.setIsInClassTime(device.deviceId, false);
                } else {
                    //false表示不在禁用时间段内
                    boolean isInClassTime = false;
                    // The device counts as in class if any open item spans the current minute;
                    // closed items are skipped.
                    for (ClassDisableItem classDisableItem : classDisableItemList) {
                        if (IsOpenUtil.isOpen(classDisableItem.isOpen)) {
                            //仅判断分钟,忽略秒
                            long offTime = Long.valueOf(TimeUtils.getTime(classDisableItem.to)) / 60;
                            long onTime = Long.valueOf(TimeUtils.getTime(classDisableItem.from)) / 60;
                            if (onTime < System.currentTimeMillis() / 60000 && System.currentTimeMillis() / 60000 < offTime) {
                                isInClassTime = true;
                            }
                        }
                    }
                    // The flag is stored per device id; a parse failure above jumps to the catch
                    // and leaves the stored flag unchanged.
                    DeviceManager.setIsInClassTime(device.deviceId, isInClassTime);
                }
            }
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
}
