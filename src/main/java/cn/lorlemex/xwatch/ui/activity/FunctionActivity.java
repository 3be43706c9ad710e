/*
 * Shows the current device's functions in a three-column grid where a long press drags an item to
 * reorder it, and a tap opens the matching screen through onFuncBtnClick, which is static so the
 * home screen can call it too. Edit mode is switched by the title button, the back key or a
 * finished drag. Leaving it runs saveFuncList, which takes the edited list from FunctionAdapter,
 * stores it through DeviceManager and, when the adapter asks, posts the new order as Module.sort.
 * mFuncList keeps the last saved list so a failed request can restore it. A FuncObtainedEvent
 * refreshes the grid outside edit mode.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.FuncObtainedEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.DeviceConfig;
import cn.lorlemex.xwatch.model.Function;
import cn.lorlemex.xwatch.model.SafeGuard;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.adapter.FunctionAdapter;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.fragment.SafeAreaFragment;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsEvents;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.amap.api.maps.model.LatLng;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多功能：当前设备的全部功能。长按拖动排序，编辑状态下可删除非系统功能；
 * 完成编辑后保存到本地并同步到服务器。
 */
public class FunctionActivity extends BaseNavTitleActivity {

    private RecyclerView mRecyclerView;
    /**
     * The adapter with the edit logic; the grid shows it only through mWrappedAdapter.
     */
    private FunctionAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mDragDropManager;
    private Device mDevice;
    /**
     * 编辑前的功能列表，服务器保存失败时还原成它
     */
    private List<Function> mFuncList;
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_function);
        // The device is read once; later changes to DeviceManager.curDevice do not affect this
        // screen.
        mDevice = DeviceManager.curDevice;
        if (mDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            // Without a device nothing can be listed, so the activity finishes before building
            // views, and the return also skips EventBus registration.
            finish();
            return;
        }
        initTitle();
        initRecyclerView();
        // Registered after the grid exists, so an event can never reach a null mAdapter.
        EventBus.getDefault().register(this);
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.func_more));
        mTitleLayout.setRightTxtBtn("编辑");
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode; switching off saves through setEditing.
                setEditing(!isEditing);
            }
        });
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the left button also leaves edit mode, saving,
                // before it closes the screen.
                onBackPressed();
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // This list is also the pre-edit snapshot; a null result becomes an empty list so the
        // adapter and saveFuncList never get null.
        mFuncList = DeviceManager.getFuncListByDeviceId(mDevice.deviceId, false);
        if (mFuncList == null) {
            mFuncList = new ArrayList<>();
        }

        mAdapter = new FunctionAdapter(this);
        mAdapter.setFuncList(mFuncList);
        mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 编辑状态下点击不打开功能
                if (!isEditing) {
                    // getFunctionByIndex can yield null, and then the tap does nothing.
                    Function function = mAdapter.getFunctionByIndex(position);
                    if (function != null) {
                        onFuncBtnClick(FunctionActivity.this, function);
                    }
                }
            }
        });

        // 长按开始拖动
        mDragDropManager = new RecyclerViewDragDropManager();
        // Only a long press starts a drag, so moving a finger to scroll the grid does not pick up
        // an item.
        mDragDropManager.setInitiateOnLongPress(true);
        mDragDropManager.setInitiateOnMove(false);
        mDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // 拖动过就进入编辑状态，点完成后保存
                if (!isEditing && mAdapter.hasEdited()) {
                    setEditing(true);
                }
            }
        });
        // The drag manager wraps the adapter; the RecyclerView must get the wrapped adapter, which
        // onDestroy releases.
        mWrappedAdapter = mDragDropManager.createWrappedAdapter(mAdapter);

        // Three columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(new RefactoredDefaultItemAnimator());
        // Attached after the layout manager and adapter are in place.
        mDragDropManager.attachRecyclerView(mRecyclerView);
    }

    /**
     * 进入或退出编辑状态，退出时保存编辑结果
     */
    private void setEditing(boolean editing) {
        isEditing = editing;
        // The right button reads the finish string while editing and 编辑 otherwise.
        mTitleLayout.setRightTxtBtn(editing ? ResUtil.getString(R.string.finish) : "编辑");
        mAdapter.setIsEditing(editing);
        if (!editing) {
            // Saving runs before notifyDataSetChanged, so the redraw shows the saved list outside
            // edit mode.
            saveFuncList();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 编辑过才保存：先更新本地列表，需要时再把新顺序发给服务器
     */
    private void saveFuncList() {
        List<Function> editedFuncList = mAdapter.getEditedFuncList();
        // A null edited list means there was no edit, so neither local storage nor the server is
        // touched.
        if (editedFuncList == null) {
            return;
        }
        // The pre-edit list and the adapter's flags are captured before setFuncList hands the
        // adapter its new list.
        final List<Function> lastFuncList = mFuncList;
        final boolean needRecovered = mAdapter.isNeedRecovered();
        boolean needUpdateServer = mAdapter.isNeedUpdateServer();

        // Copied into a new ArrayList so mFuncList is not the same list object the adapter
        // returned.
        mFuncList = new ArrayList<>(editedFuncList);
        mAdapter.setFuncList(mFuncList);
        // Local storage changes at once, before the server answers.
        DeviceManager.updateFuncListAfterSort(mDevice.deviceId, mFuncList);

        if (needUpdateServer) {
            // 按新顺序排列的功能类型，其他安全区用区域 id
            List<String> sortList = new ArrayList<>();
            for (Function function : mFuncList) {
                // Entries of type safeguard are sent by their area id and all others by type, in
                // grid order; e.g. [lianxiren, safeguard with id 7] becomes ["lianxiren", "7"].
                sortList.add("safeguard".equals(function.type) ? function.getSafeguardId() : function.type);
            }
            // Copied into a final local so the callback can use it after this method returns.
            final String deviceId = mDevice.deviceId;
            JSONObject paramBuild = PosterUtil.getParamBuild2();
            try {
                paramBuild.put("cmd", "Module.sort");
                paramBuild.put("deviceId", deviceId);
                paramBuild.put("settingJson", GsonUtil.toJson(sortList));
            } catch (JSONException e) {
                // A JSONException only leaves a key out; the request is still sent.
                e.printStackTrace();
            }
            RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Object>() {
                @Override
                public void onSucceed(Object o) {
                }

                @Override
                public void onFailed(Throwable e) {
                    // 服务器没保存上，本地还原成编辑前的列表
                    if (needRecovered) {
                        // Only stored data is restored, and only when isNeedRecovered was true at
                        // save time; mFuncList and the grid keep the edited order.
                        DeviceManager.updateFuncListAfterSort(deviceId, lastFuncList);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press saves and stays on the screen; the next one closes it.
        if (isEditing) {
            setEditing(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (mDragDropManager != null) {
            // A drag still running is cancelled when the screen pauses, and the adapter is told to
            // pause as well.
            mDragDropManager.cancelDrag();
        }
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mDragDropManager != null) {
            // The drag manager is released before the wrapped adapter, and each is nulled after
            // release so it is not used again.
            mDragDropManager.release();
            mDragDropManager = null;
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        super.onDestroy();
    }

    public void onEventMainThread(FuncObtainedEvent event) {
        // 编辑中不刷新，以免打断拖动和删除
        if (!isEditing && mDevice.deviceId.equals(event.getDeviceId()) && event.getFunctionList() != null) {
            // Also replaces the snapshot, so a later failed save restores this list.
            mFuncList = event.getFunctionList();
            mAdapter.setFuncList(mFuncList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按功能类型打开对应的页面，首页的功能按钮也由这里打开
     */
    public static void onFuncBtnClick(BaseActivity activity, Function function) {
        // 未授权的设备不能使用功能
        if (DeviceManager.isCurDeviceUnauthorized()) {
            // Unauthorized devices get no reaction at all, not even a message.
            return;
        }
        String type = function.type;
        // Each known type logs a statistics event and opens its own screen; a type that matches
        // none of these and is not a safe area does nothing.
        if ("lianxiren".equals(type)) {
            StatisticsUtil.onEvent(activity, StatisticsEvents.WATCH_LIANXIREN);
            activity.startActivity(WatchContactActivity.class);
        } else if ("shoubiaoshezhi".equals(type)) {
            StatisticsUtil.onEvent(activity, StatisticsEvents.WATCH_SETTING);
            Intent intent = new Intent(activity, WatchSettingActivity.class);
            // 从首页打开时返回首页，从更多功能打开时返回更多功能
            intent.putExtra("isMainActivity", activity instanceof MainActivity);
            activity.startActivity(intent);
        } else if ("dingweimoshi".equals(type)) {
            StatisticsUtil.onEvent(activity, StatisticsEvents.LOCATION_MODE_CLICK);
            Intent intent = new Intent(activity, WatchLocationModeActivity.class);
            // 有缓存的定位模式时直接带过去，不用再请求
            DeviceConfig deviceConfig = function.getExtInfo() == null ? null : function.getExtInfo().getDeviceConfig();
            if (deviceConfig != null) {
                intent.putExtra("data", deviceConfig);
            }
            activity.startActivity(intent);
        } else if ("naozhong".equals(type)) {
            StatisticsUtil.onEvent(activity, StatisticsEvents.CLOCK_CLICK);
            activity.startActivity(AlarmClockActivity.class);
        } else if ("shangkejinyong".equals(type)) {
            StatisticsUtil.onEvent(activity, StatisticsEvents.SHANGKEJINYONG);
            activity.startActivity(ClassDisableActivity.class);
        } else if (Function.isSafeGuard(function)) {
            Bundle bundle = new Bundle();
            if ("home_safeguard".equals(type)) {
                StatisticsUtil.onEvent(activity, StatisticsEvents.HOME_SAFEAREA_CLICK);
            } else if ("school_safeguard".equals(type)) {
                StatisticsUtil.onEvent(activity, StatisticsEvents.SCHOOL_SAFEAREA_CLICK);
            } else {
                StatisticsUtil.onEvent(activity, StatisticsEvents.OTHER_SAFEAREA_CLICK);
            }
            // The category is always passed; the remaining keys depend on whether the area already
            // exists.
            bundle.putString(SafeAreaFragment.BundleKeyCategory, function.getSafeguardCategory());
            SafeGuard safeGuard = function.getSafeGuard();
            // An area counts as set only when it has a non-empty id.
            if (safeGuard != null && !TextUtils.isEmpty(safeGuard.id)) {
                // 已设置的区域：修改
                LatLng latLng = LatLngConvertUtil.getLatLng(safeGuard);
                bundle.putString(SafeAreaFragment.BundleKeySafeAreaId, safeGuard.id);
                bundle.putString(SafeAreaFragment.BundleKeySafeAreaName, safeGuard.name);
                bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaLatitude, latLng.latitude);
                bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaLongitude, latLng.longitude);
                if (!TextUtils.isEmpty(safeGuard.radius)) {
                    // The radius is text, e.g. "300" becomes 300.0; an empty radius adds no key,
                    // and a non-numeric one makes parseDouble throw NumberFormatException.
                    bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaRadius, Double.parseDouble(safeGuard.radius));
                }
                bundle.putString(SafeAreaFragment.BundleKeySafeAreaLocation, safeGuard.desc);
            } else {
                // 家、学校还没有设置区域：添加，名字先用功能名
                bundle.putString(SafeAreaFragment.BundleKeySafeAreaName, function.displayName);
            }
            // The same fragment serves both editing and adding; the bundle keys tell it which.
            activity.startFragment(SafeAreaFragment.class, bundle);
        }
    }
}
