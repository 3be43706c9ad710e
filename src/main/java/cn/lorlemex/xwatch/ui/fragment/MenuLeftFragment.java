/*
 * Left-hand menu that lists the user's devices and is driven by EventBus events. The events for
 * device list obtained, failed or no network, and for login succeeded, each set deviceList and
 * call refreshDeviceListView. That method debounces through a shared Handler and then creates or
 * updates the DeviceListAdapter. Tapping a device posts LeftMenuCloseEvent and a DeviceClickEvent,
 * and the button handlers close the menu or open other activities. Bus registration lasts from
 * onCreate to onDestroy, but views exist only from onCreateView to onDestroyView, so the handlers
 * check the bound views for null.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedNoNetEvent;
import cn.lorlemex.xwatch.event.LeftMenuCloseEvent;
import cn.lorlemex.xwatch.event.LoginSucceedEvent;
import cn.lorlemex.xwatch.event.RefreshAfterErrNetEvent;
import cn.lorlemex.xwatch.event.RefreshLeftMenuListEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.activity.LoginActivity;
import cn.lorlemex.xwatch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.xwatch.ui.activity.PeelingActivity;
import cn.lorlemex.xwatch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.xwatch.ui.adapter.DeviceListAdapter;
import cn.lorlemex.xwatch.ui.base.BaseFragment;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.util.StatisticsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 左边菜单栏
 */

public class MenuLeftFragment extends BaseFragment {
    @Bind(R.id.list_left_menu)
    SuperRecyclerView mSRCCategories;
    /**
     * Set to null by the failure and no-network events, and handed to the adapter as it is.
     */
    private List<Device> deviceList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Shared by every debounced update; onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Created once and reused, so removeCallbacks can find and cancel the pending instance.
     */
    private Runnable initRCRunnable; // 刷新设备列表runnable
    @Bind(R.id.iv_err_net)
    ImageView mIVErrNet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. Events delivered between onDestroyView
        // and onDestroy find the bound views null and leave the view alone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The @Bind fields are null until this runs on the root view the superclass built.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSRCCategories.setLayoutManager(new LinearLayoutManager(getContext()));

        // 更改加载中的动画
        mSRCCategories.setRefreshingColorResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        mSRCCategories.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The returned list is discarded here; the shown list changes only through the
                // event handlers below.
                DeviceManager.getDeviceList(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The adapter was set on this view's list; the next view's list gets a new one.
        deviceListAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes every pending runnable, so a queued update can't run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left_menu;
    }

    /**
     * Debounced: each call cancels the pending update and reschedules it 500 ms later. Events
     * arriving within 500 ms produce one update, using whatever deviceList holds when it runs. The
     * error icon is hidden at once. Without a view (after onDestroyView) nothing is shown.
     */
    private void refreshDeviceListView() {
        // mIVErrNet being null stands for "no view": after onDestroyView nothing is scheduled.
        if (mIVErrNet == null) return;
        mIVErrNet.setVisibility(View.INVISIBLE);

        if (null == initRCRunnable) {
            initRCRunnable = new Runnable() {
                @Override
                public void run() {
                    // The view may have been destroyed during the 500 ms delay.
                    if (mSRCCategories == null) return;
                    // The adapter is null on the first run after each view creation, because
                    // onDestroyView clears it.
                    if (deviceListAdapter == null) {
                        deviceListAdapter = new DeviceListAdapter(deviceList);
                        deviceListAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The item is read by its adapter position when the tap happens.
                                Device changeDevice = deviceListAdapter.getDataByIndex(position);
                                if (DeviceManager.curDevice != null && changeDevice.deviceId.equals(DeviceManager.curDevice.deviceId)) {
                                    EventBus.getDefault().post(new LeftMenuCloseEvent()); // 关闭自己
                                    EventBus.getDefault().post(new DeviceClickEvent(deviceListAdapter.getDataByIndex(position)));
                                } else {
                                    EventBus.getDefault().post(new LeftMenuCloseEvent()); // 关闭自己
                                    EventBus.getDefault().post(new DeviceClickEvent(deviceListAdapter.getDataByIndex(position)));
                                }
                            }
                        });
                        mSRCCategories.setAdapter(deviceListAdapter);
                    } else {
                        // After a failure event this passes a null list to the existing adapter.
                        deviceListAdapter.setItemDataList(deviceList);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        handler.removeCallbacks(initRCRunnable);
        handler.postDelayed(initRCRunnable, 500);
    }

    @OnClick(R.id.btn_add_device)
    void addNewDevice() {
        EventBus.getDefault().post(new LeftMenuCloseEvent());

        // Logged-in users go to QR scanning, and everyone else goes to login.
        if (UserManager.isLogin()) {
            ScanQRCodeActivity.start(MenuLeftFragment.this);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.tv_setting)
    void setting() {
        startActivity(MobilePhoneSetActivity.class);
        StatisticsUtil.onEvent(getContext(), "pv_setting");
    }

    @OnClick(R.id.tv_peeling)
    void peeling() {
        startActivity(PeelingActivity.class);
    }

    // 重新获取设备列表
    @OnClick(R.id.iv_err_net)
    void refresh() {
        EventBus.getDefault().post(new LeftMenuCloseEvent());
        EventBus.getDefault().post(new RefreshAfterErrNetEvent());
    }

    public void onEventMainThread(DeviceObtainedEvent deviceObtainedEvent) {
        deviceList = DeviceManager.getDeviceList(false);
        refreshDeviceListView();
    }

    public void onEventMainThread(DeviceObtainedFailedEvent deviceObtainedFailedEvent) {
        // The refresh hides the error icon at once, so it must run before the icon is made visible
        // again below.
        deviceList = null;
        refreshDeviceListView();

        if (mIVErrNet != null) mIVErrNet.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(DeviceObtainedNoNetEvent deviceObtainedNoNetEvent) {
        deviceList = null;
        refreshDeviceListView();

        if (mIVErrNet != null) mIVErrNet.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(LoginSucceedEvent event) {
        deviceList = DeviceManager.getDeviceList(true);
        refreshDeviceListView();
    }

    public void onEventMainThread(RefreshLeftMenuListEvent event) {
        // This only redraws the existing data. It does nothing before the first debounced update
        // has built an adapter, or after the view is destroyed.
        if (null != deviceListAdapter) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }
}
