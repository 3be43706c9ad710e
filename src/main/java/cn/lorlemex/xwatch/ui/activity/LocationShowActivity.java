/*
 * Shows the current watch's last known position on a map, with a portrait overlay and an address,
 * and optionally the phone's own position with a user portrait, so the user can navigate from
 * phone to watch. onCreate reads the cached watch point and builds a per-user, per-device
 * preference key. onResume creates a Handler and calls initView, which fills the watch views and
 * starts phone locating if the stored flag is on; onPause cancels delayed tasks and stops
 * locating. A watch refresh goes from fixWatchLocation through a server locate command and
 * requestDevicePosition back into initWatchAboutView. An EventBus update schedules the same redraw
 * 10 s later.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.LocationUpdateEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocateTransferAddressHelper;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.map.BaseMapActivity;
import cn.lorlemex.xwatch.map.MapUtil;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.MapLocation;
import cn.lorlemex.xwatch.map.helper.LocationHelper;
import cn.lorlemex.xwatch.map.helper.NavHelper;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.FileUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：地图主界面
 */
public class LocationShowActivity extends BaseMapActivity {
    /**
     * Suffix of the per-device preference key. With user id "7" and device id "A1" the key becomes
     * "7_A1:isPhoneLocateFuncOff"; a stored true turns phone locating on at initView.
     */
    private static final String KEY_TOGGLE_PHONE_LOCATE = "isPhoneLocateFuncOff";

    @Bind(R.id.tv_brief_location)
    TextView mTVBriefLocation;
    @Bind(R.id.tv_details_location)
    TextView mTVDetailsLocation;
    @Bind(R.id.iv_fix_phone_location)
    ImageView mIvPhoneLocate;
    @Bind(R.id.nav_area)
    LinearLayout mNavArea;
    /**
     * Passed to PermissionHelper as the anchor view for the location permission request.
     */
    @Bind(android.R.id.content)
    ViewGroup rootView;
    @Bind(R.id.tv_locate_getting)
    TextView mTvLocateGetting;

    /**
     * null means no watch position is known; requestDevicePosition also sets it to null while its
     * request is pending.
     */
    private LocationPoint watchLocationPoint;// 手表位置
    /**
     * Stays null until a phone fix arrives and is reset to null when phone locating is switched
     * off; beThere refuses to navigate while it is null.
     */
    private MapLocation userLocation;// 手机位置
    /**
     * Kept so that repeated overlay redraws reuse the image instead of downloading it again;
     * onDestroy releases it.
     */
    private Bitmap userPortraitBitmap;// 用户头像
    private Bitmap devicePortraitBitmap;// 设备头像
    /**
     * Starting at 0 lets the first updatePhoneLocation call pass the 60 s throttle.
     */
    private long lastLocationPhoneTimeInMills = 0;// 上次定位手机位置的时间
    /**
     * Starting at 0 lets the first watch locate tap pass the 15 s throttle.
     */
    private long lastLocationWatchTimeInMills = 0;// 上次定位手表的时间
    /**
     * Static, so the value is shared by all instances of this activity; initView overwrites it
     * from the preference on every resume.
     */
    private static boolean showPhoneIcon = true;// 当前手机定位图标显示的状态
    /**
     * Set while a portrait download is in flight so that overlapping showUserPhotoOnMap calls
     * start only one download.
     */
    private boolean isGettingUserPortrait = false;// 是否正在请求用户头像
    /**
     * Exists only between onResume and onPause; delayed posts check it for null, so nothing is
     * scheduled while the activity is paused.
     */
    private Handler handler; // 用于延时任务
    /**
     * Remains null when there is no current device at onCreate; every preference read and write is
     * then skipped, and initView treats phone locating as off.
     */
    private String spKeyPhoneLocateFunc;// 手机定位功能开关标识

    @Override
    protected int getContentViewId() {
        return R.layout.activity_location_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current device, watchLocationPoint stays null and initWatchAboutView shows
        // locate_failed.
        if (DeviceManager.curDevice != null){
            watchLocationPoint = DeviceManager.curDevice.mCurLocation;
            spKeyPhoneLocateFunc = UserManager.getUserId() + "_" + DeviceManager.curDevice.deviceId
                    + ":" + KEY_TOGGLE_PHONE_LOCATE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mNavArea.setBackgroundResource(R.mipmap.nav_bg_low);
        }
        // Registered until onDestroy, so events also arrive while paused; the null handler check
        // in onEventMainThread drops them then.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Handler is needed on each resume because onPause discarded the old one together
        // with its pending tasks.
        handler = new Handler();
        mTVBriefLocation.setVisibility(View.VISIBLE);
        mTVDetailsLocation.setVisibility(View.VISIBLE);
        mTvLocateGetting.setVisibility(View.VISIBLE);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null){
            // Passing null removes every pending runnable, including the 5 s info window hide and
            // the 10 s refresh after an update event.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Stops phone location updates but leaves userLocation and its overlay in place.
        LocationHelper.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        userPortraitBitmap = null;
        devicePortraitBitmap = null;
    }

    /**
     * 初始化手表位置和手机定位图标
     */
    private void initView() {
        initWatchAboutView();
        // An empty key gives false; otherwise the stored flag is used, defaulting to false when
        // nothing has been saved.
        showPhoneIcon = !TextUtils.isEmpty(spKeyPhoneLocateFunc) && PreferenceManager.getInstance().getSharedBoolean(spKeyPhoneLocateFunc, false);
        mIvPhoneLocate.setImageResource(showPhoneIcon ? R.mipmap.btn_phone_fix : R.mipmap.btn_phone_fix_dis);
        // After a short pause the 60 s throttle in updatePhoneLocation may skip a new fix, leaving
        // the earlier userLocation in place.
        if (showPhoneIcon){
            updatePhoneLocation();
        }
    }

    /**
     * 初始化手表部分的 View
     */
    private void initWatchAboutView() {
        if ((watchLocationPoint == null)) {
            mTVBriefLocation.setText("");
            mTVDetailsLocation.setText(R.string.locate_failed);
            mTVDetailsLocation.setGravity(Gravity.LEFT);
            mTvLocateGetting.setVisibility(View.GONE);
        } else {
            if (DeviceManager.curDevice != null){
                // The brief line is built from the sample time, the device nickname and the
                // inGuard value of the point.
                mTVBriefLocation.setText(String.format(getString(R.string.xliff_title_location_home),
                        watchLocationPoint.getSampleTimeInMillsStr(),
                        DeviceManager.curDevice.deviceNickName,
                        watchLocationPoint.inGuard));
                mTVBriefLocation.setVisibility(View.VISIBLE);
            }
            mTvLocateGetting.setVisibility(View.GONE);
            // The address is resolved asynchronously and written into mTVDetailsLocation by the
            // helper.
            LocateTransferAddressHelper.getAddress(this, watchLocationPoint, mTVDetailsLocation);
            mTVDetailsLocation.setGravity(Gravity.LEFT);
            showBabyPhotoOnMap();
        }
    }

    /**
     * 隐藏定位到的头像
     */
    private void hideUserPhoto() {
        // Passing null clears the user overlay; nothing is done when no phone position was ever
        // set.
        if ((DeviceManager.curDevice != null) && (userLocation != null)) {
            setUserPortraitOverlay(null);
        }
    }

    /**
     * 根据定位到的头像显示到地图上
     */
    private void showUserPhotoOnMap() {
        // There are three cases: a cached bitmap is drawn at once; with no head image URL the
        // default portrait is cached and the method runs again; otherwise the image is downloaded
        // once and the method runs again when it arrives.
        if ((DeviceManager.curDevice != null) && (userLocation != null)) {
            if (userPortraitBitmap != null) {
                setUserPortraitOverlay(PortraitOverlay.userPortraitOverlay(LatLngConvertUtil.getLatLng(userLocation), userPortraitBitmap, userLocation.getBearing()));
                // Drawing the overlay marks phone locating as on, so beThere picks its toast to
                // match.
                showPhoneIcon = true;
            } else if (TextUtils.isEmpty(DeviceManager.curDevice.headImageUrl)) {
                userPortraitBitmap = PortraitOverlay.getDefUserPortraitFromResource();
                // The repeat call takes the first branch now that the default portrait is cached.
                showUserPhotoOnMap();
            } else if (!isGettingUserPortrait) {// 避免同时重复请求头像
                isGettingUserPortrait = true;
                FileUtil.downloadImage(LocationShowActivity.this, DeviceManager.curDevice.headImageUrl,
                        new FileUtil.DownloadImageListener() {
                    @Override
                    public void onDownloadFinished(final Bitmap bitmap) {
                        // The flag is cleared before the finishing check, so a later call can
                        // retry even if this result is dropped.
                        isGettingUserPortrait = false;
                        if (!isFinishing()) {
                            // A failed download (null bitmap) falls back to the default portrait,
                            // so the overlay is still drawn.
                            userPortraitBitmap = bitmap == null ? PortraitOverlay.getDefUserPortraitFromResource() : bitmap;
                            showUserPhotoOnMap();
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据定位到的位置显示设备头像
     */
    private void showBabyPhotoOnMap() {
        if ((DeviceManager.curDevice == null) || (watchLocationPoint == null)) {
            return;
        }
        if (devicePortraitBitmap != null) {
            // Fixed 90° bearing; the battery background and precision text come from the same
            // watch point.
            setBabyPortraitOverlay(PortraitOverlay.babyPortraitOverlayWithoutArrow(LatLngConvertUtil.getLatLng(watchLocationPoint),
                    devicePortraitBitmap,
                    90.0f,
                    watchLocationPoint.getBatteryLevelBgResId(),
                    watchLocationPoint.getLocatePrecisionStr()));
            // The hide is scheduled only when showBabyInfoWindow reports true and the activity is
            // resumed; otherwise the window stays until something else hides it.
            if (showBabyInfoWindow() && handler != null){// 显示的头像弹窗5秒后隐藏
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideBabyInfoWindow();
                    }
                }, 5000);
            }
        } else {
            DeviceManager.getDevicePortraitBitmap(this, DeviceManager.curDevice, new DeviceManager.ImageDownloadListener() {
                @Override
                public void onDownloadFinished(final Bitmap bitmap) {
                    if (!isFinishing()) {
                        // A missing device image falls back to the theme's default device
                        // portrait, then the method runs again and takes the draw branch.
                        devicePortraitBitmap = bitmap == null ?
                                BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) :
                                bitmap;
                        showBabyPhotoOnMap();
                    }
                }
            });
        }
    }

    @OnClick(R.id.title_left_area)
    void onBack() {
        finish();
    }

    @OnClick(R.id.tv_be_there)
    void beThere() {
        StatisticsUtil.onEvent(LocationShowActivity.this, "Go_Where");
        // The watch is checked before the phone. A missing phone fix gives no_phone_location when
        // locating is on, or remind_open_locate when it is off.
        if (watchLocationPoint == null) {// 未获取到手表位置
            ToastUtil.shortToast(R.string.no_watch_location);
        } else if (userLocation == null) {// 未定位到手机位置
            ToastUtil.shortToast(showPhoneIcon ? R.string.no_phone_location : R.string.remind_open_locate);
        } else {
            // The route runs from the phone position to the watch position, labelled with the
            // device nickname and the phone's city.
            NavHelper.showNavDialog(LocationShowActivity.this, LatLngConvertUtil.getLatLng(userLocation), LatLngConvertUtil.getLatLng(watchLocationPoint), DeviceManager.curDevice.deviceNickName, userLocation.getCity());
        }
    }

    @OnClick(R.id.iv_fix_watch_location)
    void fixWatchLocation() {
        StatisticsUtil.onEvent(LocationShowActivity.this, "Detail_Map_Watch_Locate");
        // 设置手表两次定位之间的间隔。手机端单次定位指令间隔不得小于15秒。避免短时间内发送大量指令
        if ((System.currentTimeMillis() - lastLocationWatchTimeInMills) < 15000
                || DeviceManager.curDevice == null
                || TextUtils.isEmpty(DeviceManager.curDevice.deviceId)) {
            return;
        }
        lastLocationWatchTimeInMills = System.currentTimeMillis();
        // The "getting" label replaces the brief line until initWatchAboutView redraws with the
        // result.
        mTvLocateGetting.setVisibility(View.VISIBLE);
        mTVBriefLocation.setVisibility(View.INVISIBLE);

        JSONObject fixWatchLocationPB = PosterUtil.getParamBuild2();
        try {
            fixWatchLocationPB.put("cmd", "Location.locate");
            fixWatchLocationPB.put("deviceId", device.deviceId);
            fixWatchLocationPB.put("sendUpdatePush", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The locate command's reply is ignored; the redraw depends only on the position request
        // that follows.
        RetrofitUtils.post(fixWatchLocationPB.toString(), new LorleMexSubscriber<Object>() {
            @Override
            public void onSucceed(Object o) {
            }

            @Override
            public void onFailed(final Throwable e) {
            }
        });
        // 请求手表当前位置
        requestDevicePosition();
    }

    /**
     * 切换手机定位的开关
     */
    @OnClick(R.id.iv_fix_phone_location)
    void fixPhoneLocation() {
        StatisticsUtil.onEvent(LocationShowActivity.this, "Detail_Map_Phone_Locate");
        // 存储上次点击“隐藏手机定位”的选项；注意这里是每个用户的每台设备应该都是配置一个，而不是一个APP全局一个
        if (!TextUtils.isEmpty(spKeyPhoneLocateFunc)) {
            // Stores the opposite of the current state, so turning locating off stores false and
            // turning it on stores true.
            PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, !showPhoneIcon);// 设置成与当前显示定位的图标状态相反的开关状态
        }
        // Switching off stops updates, removes the overlay and clears userLocation, so beThere
        // will not navigate from a stale phone position.
        if (showPhoneIcon) {
            LocationHelper.stopLocation();
            hideUserPhoto();
            mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix_dis);
            showPhoneIcon = false;
            userLocation = null;
        } else {
            // Resetting the timestamp lets a re-enable within a minute of the last attempt bypass
            // the 60 s throttle.
            lastLocationPhoneTimeInMills = 0;
            updatePhoneLocation();
        }
    }

    @OnClick(R.id.tv_history_path)
    void historyPath(){
        StatisticsUtil.onEvent(LocationShowActivity.this, "Detail_Map_History");
        startActivity(new Intent(this, HistoryPathActivity.class));
    }

    /**
     * 按设备请求设备的最后位置
     */
    private void requestDevicePosition() {
        JSONObject getDeviceCurrentPosPB = PosterUtil.getParamBuild2();
        try {
            getDeviceCurrentPosPB.put("cmd", "Location.getCurrentLoc");
            getDeviceCurrentPosPB.put("deviceId", device.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared before posting, so until the reply arrives beThere reports no watch location; an
        // empty or failed reply leaves it null and shows locate_failed.
        watchLocationPoint = null;
        RetrofitUtils.post(getDeviceCurrentPosPB.toString(), new LorleMexSubscriber<ResList<LocationPoint>>() {
            @Override
            public void onSucceed(final ResList<LocationPoint> locationPointResList) {
                if ((locationPointResList.getDatas() != null) &&
                        (locationPointResList.getDatas().size() != 0)) {

                    // Only the first entry of the returned list is used.
                    watchLocationPoint = locationPointResList.getDatas().get(0);
                }
                initWatchAboutView();
            }

            @Override
            public void onFailed(final Throwable e) {
                initWatchAboutView();
            }
        });
    }

    /**
     * 获取手机位置
     */
    private void updatePhoneLocation() {
        // 两次手机定位之间至少间隔1分钟
        if ((System.currentTimeMillis() - lastLocationPhoneTimeInMills) > 60000) {
            // The time is recorded before the outcome is known, so a failed attempt also blocks
            // automatic retries for a minute; only fixPhoneLocation resets it.
            lastLocationPhoneTimeInMills = System.currentTimeMillis();
            // The "fixing" icon shows while the result is pending; each result path replaces it
            // with the enabled or disabled icon.
            mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fixing);
            // 先去拿缓存的位置
            MapLocation cachedLocation = LocationHelper.getCachedLocation();
            // A cached fix skips both the permission request and a new locate, and it does not
            // write the preference.
            if (cachedLocation != null){// 存在缓存
                mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix);

                userLocation = cachedLocation;
                showUserPhotoOnMap();
            }else {// 没有缓存才请求定位服务
                // Locating starts only after permission is granted; a denial goes to the shared
                // failure path.
                PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        requestPhoneLocation();
                    }

                    @Override
                    public void permissionUnGranted() {
                        afterLocateFailed();
                    }
                });
            }
        }
    }

    /**
     * 获得定位权限之后再请求定位服务
     */
    private void requestPhoneLocation(){
        // 设置定位模式
        mMap.setMyLocationType(1);
        LocationHelper.requestLocation(new LocationHelper.LocationListener() {
            @Override
            public void onUpdateLocation(MapLocation location) {
                // An invalid fix shows a toast and takes the same failure path as a denied
                // permission.
                if (!MapUtil.isLocationValid(location)){
                    ToastUtil.shortToast(R.string.locate_phone_failed);
                    afterLocateFailed();
                }else {
                    if (!TextUtils.isEmpty(spKeyPhoneLocateFunc)) {
                        // A valid fix stores true, so the next resume starts phone locating again.
                        PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, true);
                    }
                    mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix);
                    userLocation = location;
                    showUserPhotoOnMap();
                }
            }
        });
    }

    /**
     * This is the shared failure path for a denied permission and for an invalid fix. It greys the
     * icon and stores false, and sets showPhoneIcon to match, so the next tap tries again; it
     * leaves userLocation as it is.
     */
    private void afterLocateFailed(){
        mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix_dis);
        showPhoneIcon = false;
        // 获取手机定位失败，设置开启“隐藏手机定位”状态，下次默认不显示手机定位
        if (!TextUtils.isEmpty(spKeyPhoneLocateFunc)) {
            PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, false);
        }
    }


    // 刷新自己设备的位置信息
    public void onEventMainThread(LocationUpdateEvent locationUpdateEvent) {
        // Only events for this activity's own device are handled, and only while resumed, since
        // handler is null after onPause.
        if ((device != null) && locationUpdateEvent.getDeviceID().equals(device.deviceId) && handler != null) {
            // 延时10秒后取当前设备的位置刷新地图
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the 10 s delay the position is read again from the current device's
                    // cached location, not from the event, and the watch views are redrawn.
                    watchLocationPoint = DeviceManager.curDevice.mCurLocation;
                    initWatchAboutView();
                }
            },10000);
        }
    }
}
