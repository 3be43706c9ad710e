/*
 * Drives the home screen for the selected watch, held in the inherited device field. It chooses
 * that device from the device list, then shows its portrait, current location on the map, function
 * shortcuts and unread message count. When the user is unauthorized for the device, most of the
 * screen is dimmed. initView(boolean) fans out to the location, function, contact and message
 * requests, and their Retrofit callbacks update the views later. EventBus events, registered from
 * onCreate until onDestroy, switch devices, refill functions and trigger new location or message
 * fetches.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.AddDeviceHintEvent;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedNoNetEvent;
import cn.lorlemex.xwatch.event.FuncObtainedEvent;
import cn.lorlemex.xwatch.event.LeftMenuCloseEvent;
import cn.lorlemex.xwatch.event.LeftMenuOpenEvent;
import cn.lorlemex.xwatch.event.LocationUpdateEvent;
import cn.lorlemex.xwatch.event.MessageEvent;
import cn.lorlemex.xwatch.event.NewContactEvent;
import cn.lorlemex.xwatch.event.RefreshAfterErrNetEvent;
import cn.lorlemex.xwatch.event.RefreshLeftMenuListEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocateTransferAddressHelper;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.map.BaseMapFragment;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.OnMapClickListener;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.Function;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.activity.FunctionActivity;
import cn.lorlemex.xwatch.ui.activity.LocationShowActivity;
import cn.lorlemex.xwatch.ui.activity.LoginActivity;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;
import cn.lorlemex.xwatch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.xwatch.ui.activity.WatchSettingActivity;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.FunctionItem;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.ui.widget.NewMessagePopupWindow;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.RoleUtils;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class MainFragment extends BaseMapFragment {
    /**
     * Preference key, stored per user, for the id of the last device shown; the
     * DeviceObtainedEvent handler falls back to it when choosing a device.
     */
    private static final String KEY_LAST_DEVICE_ID = "lastDeviceId";
    private static final String KEY_LAST_LOCATE_TIME = "lastLocateTime";
    private long lastLocateTimeInMills;
    /**
     * Request code for MessageActivity; onActivityResult matches it to hide the unread badge after
     * the user returns.
     */
    private final static int REQUEST_CODE_MESSAGE = 10001;

    @Bind(R.id.container)
    View mContainer;
    @Bind(R.id.tv_title_location)
    TextView mTvTitleLocation;
    @Bind(R.id.tv_info_location)
    TextView mTvInfoLocation;
    @Bind(R.id.iv_msg)
    ImageView mIvMsg;

    @Bind(R.id.prl_device)
    PercentRelativeLayout mPrlDevice;
    @Bind(R.id.rl_no_device)
    RelativeLayout mRLNoDevice;
    @Bind(R.id.sd_device_portrait)
    SimpleDraweeView mSdDevicePortrait;
    @Bind(R.id.ll_unauthorized_del)
    LinearLayout mLLUnauthorizedDel;
    @Bind(R.id.prl_guide_bg)
    PercentRelativeLayout mPrlGuideBg;
    @Bind(R.id.tv_new_message_count)
    TextView mTvNewMessageCount;
    @Bind(R.id.tv_un_authorized_map)
    TextView mTvUnAuthorizedMap;
    @Bind(R.id.v_bg_title_location)
    View mVBgTitleLocation;
    @Bind(R.id.v_bg_content_location)
    View mVBgContentLocation;
    @Bind(R.id.iv_fix_watch_location)
    ImageView mIvFixWatchLocation;
    @Bind(R.id.tv_un_authorized_portrait)
    TextView mTvUnAuthorizedPortrait;
    @Bind(R.id.rl_err_net)
    View mRLErrNet;
    @Bind(R.id.func_item1)
    FunctionItem mFuncItem1;
    @Bind(R.id.func_item2)
    FunctionItem mFuncItem2;
    @Bind(R.id.func_item3)
    FunctionItem mFuncItem3;
    @Bind(R.id.func_item4)
    FunctionItem mFuncItem4;
    @Bind(R.id.root_func_menu)
    FunctionItem mFuncMore;
    @Bind(R.id.func_item5)
    FunctionItem mFuncItem5;

    /**
     * Last location shown for the selected device. makeBabyPhotoOnMap draws nothing while it is
     * null, and resumeWatchInfoView redisplays it.
     */
    private LocationPoint deviceCurLocation;
    /**
     * The first initView call only shows the loading dialog and hides both device panels; device
     * content is rendered from the next call on.
     */
    private boolean isFirstInitView = true;
    /**
     * The first onResume only records the theme; later resumes compare against it to detect a
     * theme change.
     */
    private boolean isFirstResume = true;
    /**
     * Makes the first requestFuncList pass true to getFuncListByDeviceId; later calls pass true
     * only for user actions.
     */
    private boolean isFirstInitFunc = true;
    private boolean isPandaTheme;
    private boolean isShowAddDeviceHint = false;
    /**
     * Device ids with a Location.getCurrentLoc request in flight. Each request adds its id once,
     * so an id can appear twice, and removal drops one occurrence at a time.
     */
    private List<String> locatingDeviceIdList;

    /**
     * Handles to the in-flight message-count and contact-count requests. They are unsubscribed
     * before a new request and in onStop, so a stale response cannot update the views.
     */
    private Subscription mHasNewRequest;
    private Subscription mHasNewContactRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the event handlers active while
        // the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fixed "more" entry is set once per view creation. Its false flag matches items 1, 3,
        // 4 and 5; only item 2 receives true in initFuncView.
        mFuncMore.setFunction(new Function(ResUtil.getString(R.string.func_more), R.mipmap.btn_home_more), false);
        mIvMsg.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                // Unauthorized users get no reaction from the message icon. The request code lets
                // onActivityResult clear the badge afterwards.
                if (!DeviceManager.isCurDeviceUnauthorized()) {
                    StatisticsUtil.onEvent(getActivity(), "Right_Message_Click");
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MESSAGE);
                }
            }
        });
        // With gestures disabled the map cannot be panned or zoomed here. A tap opens
        // locationDetails instead, which returns early when there is no device or the role is
        // unauthorized.
        mMapUiSettings.setAllGesturesEnabled(false);
        mMap.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                locationDetails();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MainFragment", "onStart");
        // initView runs on every start, re-rendering the current device. The next
        // requestHasNewMessage unsubscribes any count request initView started, so only one stays
        // active.
        initView();
        requestHasNewMessage();
        // The guide overlay shows once. The show_add_guide flag is consumed by writing false and
        // recording showed_add_guide, and isShowedAddGuide blocks a second show within this
        // instance.
        if (PreferenceManager.getInstance(getActivity(), "config").getSharedBoolean("show_add_guide", false)
                && !isShowedAddGuide) {
            isShowedAddGuide = true;
            PreferenceManager.getInstance(getActivity(), "config").putSharedBoolean("showed_add_guide", true);
            PreferenceManager.getInstance(getActivity(), "config").putSharedBoolean("show_add_guide", false);
            mPrlGuideBg.setVisibility(View.VISIBLE);
            mPrlGuideBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPrlGuideBg.setVisibility(View.GONE);
                }
            });
            mPrlGuideBg.setOnTouchListener(new View.OnTouchListener() {
                private int downX;
                private int downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int moveX = (int) event.getX();
                            int moveY = (int) event.getY();
                            // Dismisses the guide when the finger moves more than 8 px right or
                            // down from touch-down; for example, down at x=100 and move to x=110
                            // gives 10 > 8. Moves left or up do not dismiss it. Returning false
                            // still lets the click listener see a plain tap.
                            if (moveX - downX > 8) {
                                mPrlGuideBg.setVisibility(View.GONE);
                            }
                            if (moveY - downY > 8) {
                                mPrlGuideBg.setVisibility(View.GONE);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        // isShowAddDeviceHint is set by AddDeviceHintEvent, possibly while the fragment is
        // stopped. It is shown as a toast at the next start and then cleared.
        if (isShowAddDeviceHint) {
            ToastUtil.shortToast(ResUtil.getString(R.string.add_device_hint));
            isShowAddDeviceHint = false;
        }
    }

    private boolean isShowedAddGuide = false;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with false, so only the first call forces true, through
        // isFirstInitFunc.
        requestFuncList(false);
        if (isFirstResume) {
            isPandaTheme = ThemeHelper.isPanderTheme();
            isFirstResume = false;
        } else {
            if (device != null) {
                makeBabyPhotoOnMap();
                // Re-locates only when the per-user key deviceId + "_lastLocateTime" is more than
                // 60 * 1000 = 60000 ms old. A locate 30 s ago is skipped; one 90 s ago triggers
                // requestCurPosition(true). The key is written in requestCurPosition's success
                // callback, and a missing key reads as 0, which always qualifies.
                if (!RoleUtils.isUnauthorizedUser(device.role)
                        && System.currentTimeMillis() - PreferenceManager.getInstance(AppApplication.getInstance(), UserManager.getUserId())
                        .getSharedLong(device.deviceId + "_lastLocateTime", 0) > 60 * 1000) {
                    requestCurPosition(true);
                }
            }
            // Detects a theme switch made while away. The portrait, the map overlay (with
            // needUpdatePortrait true) and the left menu list are all refreshed.
            if (isPandaTheme != ThemeHelper.isPanderTheme()) {
                isPandaTheme = ThemeHelper.isPanderTheme();
                setPortrait();
                makeBabyPhotoOnMap(true);
                EventBus.getDefault().post(new RefreshLeftMenuListEvent());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The badge is hidden and both count requests are cancelled on stop; the next onStart
        // fetches a fresh count.
        mTvNewMessageCount.setVisibility(View.GONE);
        if (mHasNewRequest != null) {
            mHasNewRequest.unsubscribe();
        }
        if (mHasNewContactRequest != null) {
            mHasNewContactRequest.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    private void initView() {
        initView(false);
    }

    /**
     * isUserAction reaches requestCurPosition and requestFuncList. The DeviceObtainedEvent handler
     * passes true, while onStart and device clicks pass false.
     */
    private void initView(boolean isUserAction) {
        // Both panels are reset first. changeViewByAuthorizedStatus re-shows the delete panel when
        // needed, and the device-list failure events re-show the error panel.
        mRLErrNet.setVisibility(View.INVISIBLE);
        mLLUnauthorizedDel.setVisibility(View.INVISIBLE);
        if (mHasNewRequest != null) {
            mHasNewRequest.unsubscribe();
        }
        // curDevice must match device before changeViewByAuthorizedStatus and requestHasNewContact
        // run, because they read it through isCurDeviceUnauthorized and curDevice.role.
        DeviceManager.curDevice = device;
        if (isFirstInitView) {
            isFirstInitView = false;
            showLoadingDialog();
            mPrlDevice.setVisibility(View.INVISIBLE);
            mRLNoDevice.setVisibility(View.INVISIBLE);
        } else {
            // The progress dismissed here is the loading dialog from the first call or from
            // refresh.
            dismissProgress();
            setPortrait();
            EventBus.getDefault().post(new RefreshLeftMenuListEvent());
            if (device == null) {
                mPrlDevice.setVisibility(View.INVISIBLE);
                mRLNoDevice.setVisibility(View.VISIBLE);
                removeMapOverlay();
            } else {
                // Stores the device as last selected for the current user, which lets the
                // DeviceObtainedEvent handler restore it later.
                if (getContext() != null && UserManager.isLogin()) {
                    PreferenceManager.getInstance(getContext(), UserManager.getUserId()).putSharedString(KEY_LAST_DEVICE_ID,
                            DeviceManager.curDevice.deviceId);
                }
                changeViewByAuthorizedStatus();
                mPrlDevice.setVisibility(View.VISIBLE);
                mRLNoDevice.setVisibility(View.INVISIBLE);
                // Role "N" gets no map overlay and no location, function, contact or message
                // requests. Each request method also returns early for this role.
                if ("N".equals(device.role)) {
                    removeMapOverlay();
                } else {
                    requestCurPosition(isUserAction);
                    requestFuncList(isUserAction);
                    requestHasNewContact();
                    requestHasNewMessage();
                }
            }
        }
    }

    private void setPortrait() {
        if (device == null) {
            mSdDevicePortrait.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
        } else {
            int width = mSdDevicePortrait.getMeasuredWidth();
            int height = mSdDevicePortrait.getMeasuredHeight();
            if (width == 0 || height == 0) {
                width = DensityUtil.dip2px(50);
                height = DensityUtil.dip2px(50);
            }
            // An empty head-image URL falls back to the theme's default portrait mipmap, the same
            // image shown when no device is selected.
            mSdDevicePortrait.setImageURI(
                    TextUtils.isEmpty(device.deviceHeadImageUrl) ?
                            ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) :
                            Uri.parse(device.deviceHeadImageUrl));
        }
    }

    private void changeViewByAuthorizedStatus() {
        if (device != null) {
            // Unauthorized case: the delete panel and both unauthorized hints are shown; the
            // locate button, location backgrounds and texts are hidden; the portrait and message
            // icon are tinted with color_99000000; and the five items get alpha 66. The else
            // branch undoes each of these and sets alpha 255.
            if (DeviceManager.isCurDeviceUnauthorized()) {
                mLLUnauthorizedDel.setVisibility(View.VISIBLE);
                mTvUnAuthorizedMap.setVisibility(View.VISIBLE);
                mTvUnAuthorizedPortrait.setVisibility(View.VISIBLE);
                mIvFixWatchLocation.setVisibility(View.INVISIBLE);
                mVBgContentLocation.setVisibility(View.INVISIBLE);
                mVBgTitleLocation.setVisibility(View.INVISIBLE);
                mTvInfoLocation.setVisibility(View.INVISIBLE);
                mTvTitleLocation.setVisibility(View.INVISIBLE);
                mSdDevicePortrait.setColorFilter(ResUtil.getColor(R.color.color_99000000));
                mIvMsg.setColorFilter(ResUtil.getColor(R.color.color_99000000));
                mFuncItem1.setAlpha(66);
                mFuncItem2.setAlpha(66);
                mFuncItem3.setAlpha(66);
                mFuncItem4.setAlpha(66);
                mFuncItem5.setAlpha(66);
            } else {
                mLLUnauthorizedDel.setVisibility(View.INVISIBLE);
                mTvUnAuthorizedMap.setVisibility(View.INVISIBLE);
                mTvUnAuthorizedPortrait.setVisibility(View.INVISIBLE);
                mIvFixWatchLocation.setVisibility(View.VISIBLE);
                mVBgContentLocation.setVisibility(View.VISIBLE);
                mVBgTitleLocation.setVisibility(View.VISIBLE);
                mTvInfoLocation.setVisibility(View.VISIBLE);
                mTvTitleLocation.setVisibility(View.VISIBLE);
                mSdDevicePortrait.clearColorFilter();
                mIvMsg.clearColorFilter();
                mFuncItem1.setAlpha(255);
                mFuncItem2.setAlpha(255);
                mFuncItem3.setAlpha(255);
                mFuncItem4.setAlpha(255);
                mFuncItem5.setAlpha(255);
            }
        }
    }

    /**
     * Stores the location so resumeWatchInfoView and makeBabyPhotoOnMap can reuse it. A null
     * location clears both texts and removes the portrait overlay.
     */
    private void initWatchInfoView(LocationPoint deviceCurLocation) {
        this.deviceCurLocation = deviceCurLocation;
        if (deviceCurLocation == null) {
            if (mTvTitleLocation != null) {
                mTvTitleLocation.setText("");
            }
            if (mTvInfoLocation != null) {
                mTvInfoLocation.setText("");
            }
            setBabyPortraitOverlay(null);
        } else {
            // The title fills xliff_title_location_home with the sample time, device nickname and
            // inGuard. LocateTransferAddressHelper writes the address into mTvInfoLocation.
            mTvTitleLocation.setText(String.format(getString(R.string.xliff_title_location_home), deviceCurLocation.getSampleTimeInMillsStr(), device.deviceNickName, deviceCurLocation.inGuard));
            LocateTransferAddressHelper.getAddress(getActivity(), this.deviceCurLocation, mTvInfoLocation);
            makeBabyPhotoOnMap();
        }

    }

    /**
     * Redisplays the stored location without touching the map. It is used when a refresh fails
     * after the texts were replaced by the locating message.
     */
    private void resumeWatchInfoView() {
        if (deviceCurLocation == null) {
            mTvTitleLocation.setText("");
            mTvInfoLocation.setText("");
        } else {
            mTvTitleLocation.setText(String.format(getString(R.string.xliff_title_location_home), deviceCurLocation.getSampleTimeInMillsStr(), device.deviceNickName, deviceCurLocation.inGuard));
            LocateTransferAddressHelper.getAddress(getActivity(), deviceCurLocation, mTvInfoLocation);
        }
    }

    /**
     * needResume decides what a failure shows: true restores the previous location text, false
     * clears it along with the overlay.
     */
    private void requestCurPosition(final boolean needResume) {
        if (device == null) {
            mTvTitleLocation.setText(R.string.locate_getting);
            mTvInfoLocation.setText("");
        } else {
            // Nothing is sent or shown for role "N", not even the locating text.
            if ("N".equals(device.role)) return;
            // The id is added before sending and removed in both callbacks, so the list tracks
            // outstanding requests.
            addLocatingRequest(device.deviceId);
            mTvTitleLocation.setText(R.string.locate_getting);
            mTvInfoLocation.setText("");
            // The params object is final and read again in the callbacks. Its deviceId tells which
            // device a response belongs to, even after the user has switched devices.
            final JSONObject requestWatchLocationPB = PosterUtil.getParamBuild2();
            try {
                requestWatchLocationPB.put("cmd", "Location.getCurrentLoc");
                requestWatchLocationPB.put("deviceId", device.deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(requestWatchLocationPB.toString(), new LorleMexSubscriber<ResList<LocationPoint>>() {
                @Override
                public void onSucceed(ResList<LocationPoint> locationPointResList) {
                    stopLocatingAnim();
                    if (locationPointResList.getDatas() != null && locationPointResList.getDatas().size() != 0) {
                        String deviceId = locationPointResList.getDatas().get(0).deviceId;
                        // The locate time is stored under the device id from the response, not the
                        // request; onResume compares against this value.
                        PreferenceManager.getInstance(AppApplication.getInstance(), UserManager.getUserId())
                                .putSharedLong(deviceId + "_lastLocateTime", System.currentTimeMillis());
                        // Shown only while the device the request was sent for is still the
                        // selected one.
                        if (device != null && device.deviceId.equals(getDeviceId(requestWatchLocationPB))) {
                            device.mCurLocation = locationPointResList.getDatas().get(0);
                            initWatchInfoView(device.mCurLocation);
                        }
                    }
                    removeLocatingRequest(getDeviceId(requestWatchLocationPB));
                }

                @Override
                public void onFailed(Throwable e) {
                    removeLocatingRequest(getDeviceId(requestWatchLocationPB));
                    ToastUtil.shortToast(R.string.locate_failed);
                    stopLocatingAnim();
                    // The texts belong to the selected device: a request for another one leaves them.
                    if (device == null || !device.deviceId.equals(getDeviceId(requestWatchLocationPB))) return;
                    if (needResume) {
                        resumeWatchInfoView();
                    } else {
                        initWatchInfoView(null);
                    }
                }

                // Returns the request's deviceId as a string. A null params gives "", and a
                // missing key gives null, because get throws and the catch leaves deviceId unset.
                private String getDeviceId(JSONObject params) {
                    String deviceId = null;
                    try {
                        if (params != null) {
                            deviceId = params.get("deviceId").toString();
                        } else {
                            deviceId = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return deviceId;
                }
            });
        }
    }

    private void requestFuncList(boolean isUserAction) {
        if (device != null) {
            if ("N".equals(device.role)) return;
            // Whatever getFuncListByDeviceId returns goes straight to initFuncView, which ignores
            // lists with fewer than five entries. A later FuncObtainedEvent can refill the items.
            initFuncView(DeviceManager.getFuncListByDeviceId(device.deviceId, isFirstInitFunc || isUserAction));
            if (isFirstInitFunc) {
                isFirstInitFunc = false;
            }
        }
    }

    private void requestHasNewMessage() {
        if (device != null) {
            if ("N".equals(device.role)) return;
            if (mHasNewRequest != null) {
                mHasNewRequest.unsubscribe();
            }
            // The badge stays hidden until the new count arrives. maxId is read per device from
            // UserProfileSPUtils and sent with the request.
            mTvNewMessageCount.setVisibility(View.GONE);
            try {
                JSONObject hasNewParamBuild = PosterUtil.getParamBuild2();
                hasNewParamBuild.put("cmd", "Message.countNew");
                hasNewParamBuild.put("userId", UserManager.getUserId());
                hasNewParamBuild.put("deviceId", device.deviceId);
                hasNewParamBuild.put("templateId", "");
                hasNewParamBuild.put("maxId", UserProfileSPUtils.getMessageMaxId(device.deviceId));
                mHasNewRequest = RetrofitUtils.post(hasNewParamBuild.toString(), new LorleMexSubscriber<Integer>() {
                    @Override
                    public void onSucceed(Integer integer) {
                        try {
                            // Examples: 0 hides the badge, 42 shows "42", and 150 shows the
                            // new_message_count_99 string. integer is unboxed here, so a null
                            // response throws and lands in the catch.
                            if (integer == 0) {
                                mTvNewMessageCount.setVisibility(View.GONE);
                            } else if (integer > 99) {
                                mTvNewMessageCount.setVisibility(View.VISIBLE);
                                mTvNewMessageCount.setText(ResUtil.getString(R.string.new_message_count_99));
                            } else {
                                mTvNewMessageCount.setVisibility(View.VISIBLE);
                                mTvNewMessageCount.setText(String.valueOf(integer));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void requestHasNewContact() {
        // Only role "A" checks for new contacts. An empty stored contact max id stops the request;
        // a missing one defaults to "0" and goes ahead.
        if ("A".equals(DeviceManager.curDevice.role)) {
            if (mHasNewContactRequest != null) {
                mHasNewContactRequest.unsubscribe();
            }
            if (device != null) {
                String maxId = UserProfileSPUtils.getString("contactMaxId" + device.deviceId + "maxId", "0");
                if (TextUtils.isEmpty(maxId)) return;
                final JSONObject hasNewParamBuild = PosterUtil.getParamBuild2();
                try {
                    hasNewParamBuild.put("cmd", "Contact.countAuth");
                    hasNewParamBuild.put("userId", UserManager.getUserId());
                    hasNewParamBuild.put("deviceId", device.deviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHasNewContactRequest = RetrofitUtils.post(hasNewParamBuild.toString(), new LorleMexSubscriber<Integer>() {
                    @Override
                    public void onSucceed(Integer integer) {
                        if (device != null) {
                            // Any positive count sets mHasNewContact, and each function item
                            // re-reads it in refreshWhileContactNumChange.
                            device.mHasNewContact = integer > 0;
                            refreshFuncViewByContactNum();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
            }
        }
    }

    private void initFuncView(List<Function> functionList) {
        // Needs at least five functions (size > 4): a four-entry list leaves every item as it was.
        // The first five fill the slots in order, and only the second is passed true.
        if (device != null && functionList != null && functionList.size() > 4) {
            mFuncItem1.setFunction(functionList.get(0), false);
            mFuncItem2.setFunction(functionList.get(1), true);
            mFuncItem3.setFunction(functionList.get(2), false);
            mFuncItem4.setFunction(functionList.get(3), false);
            mFuncItem5.setFunction(functionList.get(4), false);

            requestSafeGuardList();
        }
    }

    private void refreshFuncViewByContactNum() {
        if (device != null) {
            mFuncItem1.refreshWhileContactNumChange();
            mFuncItem2.refreshWhileContactNumChange();
            mFuncItem3.refreshWhileContactNumChange();
            mFuncItem4.refreshWhileContactNumChange();
            mFuncItem5.refreshWhileContactNumChange();
        }
    }

    private void makeBabyPhotoOnMap() {
        makeBabyPhotoOnMap(false);
    }

    /**
     * Does nothing before a location is known. The bitmap arrives through a callback, so it
     * rechecks the activity and deviceCurLocation before building the overlay at that location,
     * with 180 and the battery-level background id.
     */
    private void makeBabyPhotoOnMap(boolean needUpdatePortrait) {
        if (getContext() == null || deviceCurLocation == null) return;
        DeviceManager.getDevicePortraitBitmap(getContext(), device, needUpdatePortrait,
                new DeviceManager.ImageDownloadListener() {
                    @Override
                    public void onDownloadFinished(Bitmap bitmap) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        if (bitmap != null && deviceCurLocation != null) {
                            LatLng latLng = LatLngConvertUtil.getLatLng(deviceCurLocation);
                            PortraitOverlay overlay = PortraitOverlay.babyPortraitOverlay(latLng, bitmap, 180, deviceCurLocation.getBatteryLevelBgResId());
                            setBabyPortraitOverlay(overlay);
                        }
                    }
                });
    }

    /**
     * Handler on the creating thread's looper; it schedules the 15000 ms reset of the locate
     * button's animation.
     */
    private Handler handler = new Handler();

    private Runnable stopLocationAnimRunnable;

    /**
     * Resets the locate button to its static frame only when an animation drawable is set, whether
     * or not it is running.
     */
    private void stopLocatingAnim() {
        if (mIvFixWatchLocation != null && ((mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable))) {
            ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).stop();
            mIvFixWatchLocation.setImageResource(R.drawable.dingweianniu_00000);
        }
    }

    private void showLoadingDialog() {
        showProgress(false, true, null, ResUtil.getString(R.string.loading_device));
    }

    /**
     * Deletes the selected device's contact entry on confirm. On success DeviceManager.delDevice
     * removes the device locally; on failure only the progress is dismissed.
     */
    public void showDeleteDialog(String text) {
        DialogHelper.showContactHintDialog(getActivity(), text, new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                if (device == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                JSONObject jsonObject = PosterUtil.getParamBuild2();
                try {
                    jsonObject.put("cmd", "Contact.del");
                    jsonObject.put("userId", UserManager.getUserId());
                    jsonObject.put("deviceId", device.deviceId);
                    jsonObject.put("contactId", device.contactId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgress(false, false, null, "");
                RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<Integer>() {
                    @Override
                    public void onSucceed(Integer integer) {
                        dismissProgress();
                        DeviceManager.delDevice(device);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onChooseCancel() {
            }
        }, true, true);
    }

    private boolean isLocating(String deviceId) {
        return !TextUtils.isEmpty(deviceId)
                && locatingDeviceIdList != null
                && locatingDeviceIdList.size() != 0
                && locatingDeviceIdList.contains(deviceId);
    }

    /**
     * Empty ids are ignored, and the list is created on the first add.
     */
    private void addLocatingRequest(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            if (locatingDeviceIdList == null) {
                locatingDeviceIdList = new ArrayList<>();
            }
            locatingDeviceIdList.add(deviceId);
        }
    }

    private void removeLocatingRequest(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && locatingDeviceIdList != null && locatingDeviceIdList.size() != 0) {
            locatingDeviceIdList.remove(deviceId);
        }
    }

    /**
     * Both portrait views open the left menu by posting an event instead of calling the host
     * activity.
     */
    @OnClick({R.id.sd_device_portrait, R.id.iv_portrait})
    void openLeft() {
        StatisticsUtil.onEvent(getActivity(), "Left_Icon_Click");
        EventBus.getDefault().post(new LeftMenuOpenEvent());
    }

    @OnClick(R.id.ll_unauthorized_del)
    void delDevice() {
        showDeleteDialog(ResUtil.getString(R.string.main_delete_device_hint));
    }

    @OnClick({R.id.v_bg_title_location, R.id.v_bg_content_location})
    void locationDetails() {
        if (device == null || RoleUtils.isUnauthorizedUser(device.role)) {
            return;
        }
        StatisticsUtil.onEvent(getActivity(), "Main_Map_Click");
        startActivity(LocationShowActivity.class);
    }

    @OnClick(R.id.iv_fix_watch_location)
    void fixWatchLocation() {
        StatisticsUtil.onEvent(getActivity(), "Main_Location_Btn");
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            return;
        }
        // A running animation means a locate was just sent, so repeat taps send nothing until it
        // stops, through stopLocatingAnim or the 15000 ms reset.
        if (mIvFixWatchLocation != null && mIvFixWatchLocation.getDrawable() != null && ((mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable)) && ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).isRunning()) {
            return;
        }

        // The animation drawable must be set before getDrawable is cast and started. Removing the
        // pending reset makes the 15000 ms timeout count from this tap.
        mIvFixWatchLocation.setImageResource(R.drawable.anim_locater);
        handler.removeCallbacks(stopLocationAnimRunnable);
        ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).start();
        if (stopLocationAnimRunnable == null) {
            stopLocationAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mIvFixWatchLocation != null) {
                        if (mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).stop();
                        }
                        mIvFixWatchLocation.setImageResource(R.drawable.dingweianniu_00000);
                    }
                }
            };
        }
        handler.postDelayed(stopLocationAnimRunnable, 15000);
        JSONObject fixWatchLocationPB = PosterUtil.getParamBuild2();
        try {
            fixWatchLocationPB.put("cmd", "Location.locate");
            fixWatchLocationPB.put("deviceId", device.deviceId);
            fixWatchLocationPB.put("sendUpdatePush", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty. The animation ends on a LocationUpdateEvent for this device or
        // after 15000 ms.
        RetrofitUtils.post(fixWatchLocationPB.toString(), new LorleMexSubscriber<Object>() {
            @Override
            public void onSucceed(Object object) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    @OnClick(R.id.root_func_menu)
    void startFunc() {
        StatisticsUtil.onEvent(getActivity(), "Main_MoreFun_Click");
        startActivity(FunctionActivity.class);
    }

    @OnClick({R.id.func_item1, R.id.func_item2, R.id.func_item3, R.id.func_item4, R.id.func_item5})
    void funcBtnClick(FunctionItem functionItem) {
        // Taps on items whose function is still unset, or in a host that is not a BaseActivity,
        // are ignored.
        if ((getActivity() instanceof BaseActivity) && functionItem.getFunction() != null) {
            FunctionActivity.onFuncBtnClick((BaseActivity) getActivity(), functionItem.getFunction());
        }
    }

    @OnClick(R.id.iv_add_device)
    void addNewDevice() {
        // Closes the left menu first. Users who are not logged in go to login instead of the QR
        // scanner.
        EventBus.getDefault().post(new LeftMenuCloseEvent());
        if (UserManager.isLogin()) {
            ScanQRCodeActivity.start(this);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.iv_err_net)
    void refresh() {
        // The result arrives as DeviceObtainedEvent or one of the failure events, each of which
        // reaches dismissProgress.
        showLoadingDialog();
        DeviceManager.getDeviceList(true);
    }

    public void onEventMainThread(DeviceObtainedEvent event) {
        if (!UserManager.isLogin()) {
            initView();
        }
        // Selection order: the current device if its id is still listed (replaced by the new
        // object), else the device saved under KEY_LAST_DEVICE_ID, else the first one. An empty or
        // null list clears the selection. Example: current id gone but last id present selects the
        // last one.
        List<Device> deviceList = DeviceManager.getDeviceList(false);
        if (deviceList == null || deviceList.size() == 0) {
            device = null;
        } else {
            // keep the current device if it is still in the list
            if (device != null) {
                for (Device d : deviceList) {
                    if (d.deviceId.equals(device.deviceId)) {
                        device = d;
                        initView(true);
                        isShowEmptyPhoneDialog();
                        return;
                    }
                }
            }
            // otherwise fall back to the last selected device, then to the first one
            String lastId = PreferenceManager.getInstance(getContext(), UserManager.getUserId())
                    .getSharedString(KEY_LAST_DEVICE_ID, "");
            if (!TextUtils.isEmpty(lastId)) {
                for (Device d : deviceList) {
                    if (d.deviceId.equals(lastId)) {
                        device = d;
                        initView(true);
                        isShowEmptyPhoneDialog();
                        return;
                    }
                }
            }
            device = deviceList.get(0);
        }
        // Every selection path ends with initView(true) followed by the empty-phone check.
        initView(true);
        isShowEmptyPhoneDialog();
    }

    private void isShowEmptyPhoneDialog() {
        // Prompts the user to open watch settings when the selected device has no phone number.
        if (device != null && TextUtils.isEmpty(device.mDevicePhone)) {
            DialogHelper.showTextAndConfirmDialog(getActivity(), ResUtil.getString(R.string.empty_phone_hint), new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    startActivity(WatchSettingActivity.class);
                }
            }, ResUtil.getString(R.string.to_set));
        }
    }

    /**
     * Both failure events stop the loading dialog and show the network error panel, whose retry
     * icon calls refresh.
     */
    public void onEventMainThread(DeviceObtainedNoNetEvent event) {
        dismissProgress();
        mRLErrNet.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(DeviceObtainedFailedEvent event) {
        dismissProgress();
        mRLErrNet.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(AddDeviceHintEvent event) {
        isShowAddDeviceHint = true;
    }

    public void onEventMainThread(DeviceClickEvent event) {
        // A null device clears the selection. Clicking the already selected device does nothing;
        // only a real switch re-renders and runs the phone check.
        if (event.getDevice() == null) {
            device = null;
            initView();
        } else if (device == null || !device.deviceId.equals(event.getDevice().deviceId)) {
            device = event.getDevice();
            initView();
            isShowEmptyPhoneDialog();
        }
    }

    public void onEventMainThread(FuncObtainedEvent event) {
        // Function lists for any other device are ignored, since a request can finish after a
        // switch.
        if (device != null && event.getDeviceId().equals(device.deviceId)) {
            initFuncView(event.getFunctionList());
        }
    }

    public void onEventMainThread(MessageEvent event) {
        // Only non-empty messages for the selected device show the popup and refresh the count.
        if (device != null && event.getDeviceId().equals(device.deviceId) && !TextUtils.isEmpty(event.getMessage())) {
            showMessagePopWindow(event.getMessage());
            requestHasNewMessage();
        }
    }

    public void onEventMainThread(NewContactEvent event) {
        if (device != null && event.getDeviceId().equals(device.deviceId) && !TextUtils.isEmpty(event.getMessage())) {
            requestHasNewContact();
        }
    }

    public void onEventMainThread(LocationUpdateEvent event) {
        // A location update for the selected device stops the button animation and fetches the
        // position. With needResume true, a failed fetch keeps the old texts.
        if (device != null && event.getDeviceID().equals(device.deviceId)) {
            stopLocatingAnim();
            requestCurPosition(true);
        }
    }

    public void onEventMainThread(RefreshAfterErrNetEvent event) {
        refresh();
    }

    private void showMessagePopWindow(String message) {
        if (!TextUtils.isEmpty(message)) {
            NewMessagePopupWindow.getInstance(getContext()).showMessage(mContainer, message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the message list hides the badge and cancels any pending count request,
        // so an older number cannot reappear.
        if (requestCode == REQUEST_CODE_MESSAGE) {
            if (mHasNewRequest != null) {
                mHasNewRequest.unsubscribe();
            }
            mTvNewMessageCount.setVisibility(View.GONE);
        }
    }
}
