/*
 * Keeps per-login caches of the user's devices, of each device's function list and safe guard
 * list, and of portrait bitmaps in static fields, filling them from memory, then from per-user
 * preference files, then from the server. Server fetches go through RetrofitUtils with a command
 * name, are deduplicated by tags kept in requestTagList, and report back by posting EventBus
 * events such as DeviceObtainedEvent, FuncObtainedEvent and SafeGuardObtainedEvent rather than by
 * return value. Edits to devices, guards, function order, clock time and class-time flags change
 * the cached lists in place, mostly rewrite the preference JSON and post the same events. A
 * device's guard list is derived from its function list, and adding or deleting a guard also edits
 * the function list. Many methods check UserManager login state first and clear the affected map
 * when no user is logged in; clearCache drops everything.
 */
package cn.lorlemex.xwatch.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedEvent;
import cn.lorlemex.xwatch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.xwatch.event.FuncObtainFailedEvent;
import cn.lorlemex.xwatch.event.FuncObtainedEvent;
import cn.lorlemex.xwatch.event.SafeGuardObtainedEvent;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.DeviceConfig;
import cn.lorlemex.xwatch.model.Function;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.model.SafeGuard;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.FileUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.RoleUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理设备数据
 */
public class DeviceManager {
    /**
     * Device currently selected; addDevice sets it, and it decides both isCurDeviceUnauthorized
     * and which device getPortraitDevice falls back to. It is kept apart from deviceList, so
     * replacing the list does not change it.
     */
    public static Device curDevice;

    /**
     * Function lists keyed by device id, mirrored as JSON in the "<userId>_func" preference file
     * under the same key; null until first needed and set back to null by clearCache.
     */
    public static Map<String, List<Function>> devicesFuncMap;
    /**
     * Safe guard lists keyed by device id, mirrored as JSON in the "<userId>_safeguard" preference
     * file under the same key; null until first needed and set back to null by clearCache.
     */
    public static Map<String, List<SafeGuard>> devicesSafeguardMap;

    /**
     * Devices of the logged-in user; replaced wholesale by a successful Device.getAll response,
     * edited in place by addDevice, updateDevice and delDevice, and set to null when a check finds
     * no login.
     */
    private static List<Device> deviceList;
    /**
     * Portrait bitmaps keyed by device id plus head image URL, so one device can hold several
     * entries until the stale-key sweeps in getDevicePortraitBitmap drop them.
     */
    private static Map<String, Bitmap> devicePortraitBitmapMap;
    /**
     * Tags of server requests in flight; while a tag is present, a repeat request with the same
     * tag does nothing, and each callback removes its tag so a later call can fetch again.
     */
    private static List<String> requestTagList;

    /**
     * 根据设备id查询设备对象
     */
    public static Device getDeviceByDeviceId(String deviceId) {
        // Linear scan returning the first device whose id equals deviceId; an empty id, a null
        // list or an empty list all give null without scanning.
        if (!TextUtils.isEmpty(deviceId) && deviceList != null && deviceList.size() != 0) {
            for (Device device : deviceList) {
                if (deviceId.equals(device.deviceId)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * The device whose portrait stands for this id: the listed device of this id, or the current
     * device when the id is the current one's or not listed (null when there is neither).
     */
    private static Device getPortraitDevice(String deviceId) {
        Device device = getDeviceByDeviceId(deviceId);
        // && binds tighter than ||, so the test reads: not listed, or (a current device exists and
        // has this id). For id "d1" both listed and current, the curDevice object wins, which can
        // differ from the list entry after updateDevice replaced only the list entry.
        if (device == null || curDevice != null && TextUtils.equals(deviceId, curDevice.deviceId)) {
            device = curDevice;
        }
        return device;
    }

    /**
     * Returns the cached list only when forceUpdate is false (null if logged out); with
     * forceUpdate true it starts a server fetch and always returns null, so callers must wait for
     * DeviceObtainedEvent or DeviceObtainedFailedEvent.
     */
    public static List<Device> getDeviceList(boolean forceUpdate) {
        List<Device> deviceList = null;
        if (!forceUpdate) {
            deviceList = DeviceManager.getLocalDeviceList();
        } else {
            DeviceManager.getDeviceListFromServer();
        }

        return deviceList;
    }

    /**
     * 根据设备id，获取该设备的功能列表
     *
     * @param deviceId    设备id
     * @param forceUpdate 是否从服务器强制更新，否则先从缓存里找
     * @return 功能列表
     */
    public static List<Function> getFuncListByDeviceId(String deviceId, boolean forceUpdate) {
        List<Function> funcList = null;
        if (!TextUtils.isEmpty(deviceId)) {
            // Authorization is judged on curDevice, not on deviceId; while the current device's
            // role is unauthorized, every non-empty id gets an empty list and no fetch starts.
            if (!DeviceManager.isCurDeviceUnauthorized()) {
                String ownerUserId = UserManager.getUserId();
                // Without a login or user id the in-memory function map is emptied and null is
                // returned.
                if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
                    if (devicesFuncMap != null) {
                        funcList = devicesFuncMap.get(deviceId);
                    }
                    // Lookup order is memory, then the per-user preference JSON; an empty cached
                    // list counts as a miss, so it is looked up again on each call.
                    if (funcList == null || funcList.size() == 0) {
                        String funcListJsonStr = DeviceManager.getFuncPrefManager(ownerUserId)
                                .getSharedString(deviceId, "");
                        if (!TextUtils.isEmpty(funcListJsonStr)) {
                            funcList = GsonUtil.fromJsonToList(funcListJsonStr,
                                    new TypeToken<ArrayList<Function>>() {
                                    }.getType());
                            // Only a non-empty parsed list is put into the memory map; an empty
                            // one leaves the map unchanged.
                            if (funcList != null && funcList.size() != 0) {
                                if (devicesFuncMap == null) {
                                    devicesFuncMap = new HashMap<>();
                                }
                                devicesFuncMap.put(deviceId, funcList);
                            }
                        }
                    }

                    // With a cached list the server is queried only on forceUpdate, and the cached
                    // list is returned at once; subscribers get the fresh one through
                    // FuncObtainedEvent.
                    if (funcList != null && funcList.size() != 0) {
                        if (forceUpdate) {
                            DeviceManager.getFuncListFromServer(deviceId);
                        }
                    } else {
                        // On a full miss the fetch starts and Function.getBaseFuncList() is
                        // returned meanwhile; that base list is not stored, so the next call
                        // misses again until the server answers.
                        DeviceManager.getFuncListFromServer(deviceId);
                        funcList = Function.getBaseFuncList();
                    }
                } else {
                    if (devicesFuncMap != null) {
                        devicesFuncMap.clear();
                    }
                }
            } else {
                // An unauthorized current device gets a new empty list; the memory map and the
                // preferences stay as they are.
                funcList = new ArrayList<>();
            }
        }

        return funcList;
    }

    /**
     * 功能列表排序后，更新功能列表
     */
    public static void updateFuncListAfterSort(String deviceId, List<Function> funcList) {
        // Replaces the device's function list in memory and in preferences with the caller's
        // order, then posts FuncObtainedEvent; nothing is sent to the server here.
        if (!TextUtils.isEmpty(deviceId) && UserManager.isLogin()) {

            String ownerUserId = UserManager.getUserId();
            if (!TextUtils.isEmpty(ownerUserId)) {
                if (devicesFuncMap == null) {
                    devicesFuncMap = new HashMap<>();
                } else if (devicesFuncMap.containsKey(deviceId)) {
                    devicesFuncMap.remove(deviceId);
                }

                // The caller's list object itself becomes the cached value, so later in-place
                // edits by setClockNextTime, addSafeguard and others change that same list.
                devicesFuncMap.put(deviceId, funcList);
                DeviceManager.getFuncPrefManager(ownerUserId)
                        .putSharedString(deviceId, GsonUtil.toJson(funcList));
                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, funcList));
            }
        }
    }

    /**
     * 根据设备id，获取该设备的安全守卫列表，第一次先从缓存找，没有找到再从服务器获取
     *
     * @param deviceId    设备id
     * @param forceUpdate 是否从服务器强制更新，否则先从缓存找
     * @return 守卫列表
     */
    public static List<SafeGuard> getSafeGuardListByDeviceId(String deviceId, boolean forceUpdate) {
        // Same memory-then-preferences lookup as getFuncListByDeviceId, but with no authorization
        // check and no fallback list: on a miss it returns null, or an empty list taken from
        // memory, and the result arrives later through SafeGuardObtainedEvent.
        List<SafeGuard> safeGuardList = null;
        if (!TextUtils.isEmpty(deviceId)) {
            String ownerUserId = UserManager.getUserId();
            if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
                if (devicesSafeguardMap != null) {
                    safeGuardList = devicesSafeguardMap.get(deviceId);
                }
                if (safeGuardList == null || safeGuardList.size() == 0) {
                    String safeguardListJsonStr =
                            DeviceManager.getSafeGuardPrefManager(ownerUserId).getSharedString(deviceId, "");
                    if (!TextUtils.isEmpty(safeguardListJsonStr)) {
                        safeGuardList = GsonUtil.fromJsonToList(safeguardListJsonStr,
                                new TypeToken<ArrayList<SafeGuard>>() {
                                }.getType());
                        if (safeGuardList != null && safeGuardList.size() != 0) {
                            if (devicesSafeguardMap == null) {
                                devicesSafeguardMap = new HashMap<>();
                            }
                            devicesSafeguardMap.put(deviceId, safeGuardList);
                        }
                    }
                }

                if (safeGuardList != null && safeGuardList.size() != 0) {
                    if (forceUpdate) {
                        DeviceManager.getSafeGuardListFromServer(deviceId);
                    }
                } else {
                    DeviceManager.getSafeGuardListFromServer(deviceId);
                }
            } else {
                if (devicesSafeguardMap != null) {
                    devicesSafeguardMap.clear();
                }
            }
        }
        return safeGuardList;
    }

    /**
     * 根据设备id，从本地缓存获取该设备的安全守卫列表
     *
     * @param deviceId 设备id
     * @return 守卫列表
     */
    public static List<SafeGuard> getLocalSafeGuardListByDeviceId(String deviceId) {
        List<SafeGuard> safeGuardList = null;
        if (!TextUtils.isEmpty(deviceId)) {
            String ownerUserId = UserManager.getUserId();
            if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
                // This reader never calls the server. A device already present in the guard map is
                // returned as is, even when its list is empty or null; the map is only created on
                // first use.
                if (devicesSafeguardMap == null) {
                    devicesSafeguardMap = new HashMap<>();
                } else if (devicesSafeguardMap.containsKey(deviceId)) {
                    return devicesSafeguardMap.get(deviceId);
                }

                List<Function> funcList = null;
                if (devicesFuncMap != null) {
                    // The guard list is derived from each function's getSafeGuard(), skipping
                    // nulls. It is created only when the function map exists, so with no function
                    // map the result is null; with no functions for this device an empty list is
                    // returned but not cached.
                    safeGuardList = new ArrayList<>();
                    funcList = devicesFuncMap.get(deviceId);
                    if (funcList != null && funcList.size() != 0) {
                        for (Function function : funcList) {
                            SafeGuard safeGuard = function.getSafeGuard();
                            if (safeGuard != null) {
                                safeGuardList.add(safeGuard);
                            }
                        }

                        devicesSafeguardMap.put(deviceId, safeGuardList);
                    }
                }
            } else {
                if (devicesSafeguardMap != null) {
                    devicesSafeguardMap.clear();
                }
            }
        }

        return safeGuardList;
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过异步返回
     *
     * @param context                上下文对象
     * @param device                 设备对象
     * @param downloadImageListener  加载头像监听
     */
    public static void getDevicePortraitBitmap(Context context, Device device,
                                               ImageDownloadListener downloadImageListener) {
        // A null device becomes the empty id; the four-argument overload then resolves the
        // portrait device to curDevice and, if that exists, calls back with null because the id is
        // empty. With no current device no callback is made.
        DeviceManager.getDevicePortraitBitmap(context,
                (device == null ? "" : device.deviceId), false, downloadImageListener);
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过异步返回
     *
     * @param context                上下文对象
     * @param deviceId               设备id
     * @param downloadImageListener  加载头像监听
     */
    public static void getDevicePortraitBitmap(Context context, String deviceId,
                                               ImageDownloadListener downloadImageListener) {
        DeviceManager.getDevicePortraitBitmap(context, deviceId, false, downloadImageListener);
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过异步返回
     *
     * @param context                上下文对象
     * @param device                 设备对象
     * @param forceUpdate            是否强制更新
     * @param downloadImageListener  加载头像监听
     */
    public static void getDevicePortraitBitmap(Context context, Device device, boolean forceUpdate,
                                               ImageDownloadListener downloadImageListener) {
        DeviceManager.getDevicePortraitBitmap(context,
                (device == null ? "" : device.deviceId), forceUpdate, downloadImageListener);
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过异步返回
     *
     * @param context                上下文对象
     * @param deviceId               设备id
     * @param forceUpdate            是否强制更新
     * @param downloadImageListener  加载头像监听
     */
    public static void getDevicePortraitBitmap(Context context, final String deviceId, boolean forceUpdate,
                                               ImageDownloadListener downloadImageListener) {
        // With no portrait device or no listener, this returns silently and no callback is made. A
        // missing context or id does call back, with null.
        Device device = getPortraitDevice(deviceId);
        if (device == null || downloadImageListener == null) {
            return;
        }

        // The device check runs first, so an empty id only reaches this test when a current device
        // exists.
        if (context == null || TextUtils.isEmpty(deviceId)) {
            downloadImageListener.onDownloadFinished(null);
            return;
        }

        // The cache key is the device id followed by that device's head image URL. For
        // example, id "d1" and URL "a.png" give "d1a.png". A new URL therefore gives a new key,
        // and the old entry becomes stale.
        final String portraitKey = deviceId + device.deviceHeadImageUrl;
        // The sweep drops at most one entry per call because of the break. A key matches when it
        // contains deviceId as a substring and either differs from portraitKey or forceUpdate is
        // set, so with forceUpdate the current entry itself can be dropped and rebuilt below.
        // Substring matching means id "d1" also matches a key such as "d12b.png".
        if (devicePortraitBitmapMap != null) {
            Set<Map.Entry<String, Bitmap>> bitmapEntrySet = devicePortraitBitmapMap.entrySet();
            for (Iterator<Map.Entry<String, Bitmap>> iterator = bitmapEntrySet.iterator(); iterator.hasNext(); ) {
                String key = iterator.next().getKey();
                // 移除该设备第一个过期的头像缓存
                if (!TextUtils.isEmpty(key) && (forceUpdate || !key.equals(portraitKey)) && key.contains(deviceId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Branch order: cache hit, then the default image when the device has no head image URL,
        // then a network download. Cache hits and defaults call back synchronously, within this
        // call.
        if (devicePortraitBitmapMap != null
                && devicePortraitBitmapMap.containsKey(portraitKey)) {
            downloadImageListener.onDownloadFinished(devicePortraitBitmapMap.get(portraitKey));
        } else if (TextUtils.isEmpty(device.deviceHeadImageUrl)) {
            // The themed default portrait is cached under portraitKey, so a device without an
            // image URL loads it once per key.
            Bitmap bitmap = BitmapUtil.getBitmapFromResource(
                    ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
            DeviceManager.storeBitmapInCache(portraitKey, bitmap);

            downloadImageListener.onDownloadFinished(bitmap);
        } else {
            // While a download for this device is pending, a repeat call finds the tag and returns
            // without ever calling its listener; only the first caller's listener is notified.
            final String requestTag = "getDevicePortraitBitmap_" + deviceId;
            if (!isRequesting(requestTag)) {
                appendRequestQueue(requestTag);

                FileUtil.downloadImage(context, device.deviceHeadImageUrl, new FileUtil.DownloadImageListener() {
                    @Override
                    public void onDownloadFinished(Bitmap bitmap) {
                        removeFromRequestQueue(requestTag);

                        // A failed download falls back to the default portrait and caches it, so
                        // the URL is not tried again until the key changes or a forceUpdate sweep
                        // removes the entry.
                        if (bitmap == null) {
                            bitmap = BitmapUtil.getBitmapFromResource(
                                    ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
                        }

                        DeviceManager.storeBitmapInCache(portraitKey, bitmap);
                        downloadImageListener.onDownloadFinished(bitmap);
                    }
                });
            }
        }
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过监听异步返回
     *
     * @param context                上下文对象
     * @param device                 设备对象
     * @param downloadImageListener  加载头像监听
     * @return 获取到的设备头像
     */
    public static Bitmap getDevicePortraitBitmap(Context context, Device device,
                                                 FileUtil.DownloadImageListener downloadImageListener) {
        // Returns null without any callback when context or device is missing; otherwise delegates
        // by device id.
        if (context == null || device == null) {
            return null;
        }

        return DeviceManager.getDevicePortraitBitmap(context, device.deviceId, downloadImageListener);
    }

    /**
     * 获取设备头像,可能直接返回，也可能通过监听异步返回
     *
     * @param context                上下文对象
     * @param deviceId               设备id
     * @param downloadImageListener  加载头像监听
     * @return 获取到的设备头像
     */
    public static Bitmap getDevicePortraitBitmap(Context context, final String deviceId,
                                                 final FileUtil.DownloadImageListener downloadImageListener) {
        // Returns the bitmap when it is available at once (cache hit or default) and null when a
        // download is started or already pending; a downloaded bitmap reaches only
        // downloadImageListener, which may be null.
        if (context == null || TextUtils.isEmpty(deviceId)) {
            return null;
        }

        Device portraitDevice = getPortraitDevice(deviceId);
        final String headImageUrl = portraitDevice == null ? null : portraitDevice.deviceHeadImageUrl;
        // With no portrait device the URL is null and the key becomes the id followed by "null",
        // e.g. "d1null"; the empty-URL branch then caches the default portrait under that key.
        final String portraitKey = deviceId + headImageUrl;
        Bitmap deviceBitmap = null;
        // Unlike the ImageDownloadListener overload, this sweep removes every stale entry for the
        // id and never the entry under portraitKey.
        if (devicePortraitBitmapMap != null) {
            Set<Map.Entry<String, Bitmap>> bitmapEntrySet = devicePortraitBitmapMap.entrySet();
            for (Iterator<Map.Entry<String, Bitmap>> iterator = bitmapEntrySet.iterator(); iterator.hasNext(); ) {
                String key = iterator.next().getKey();
                if (!TextUtils.isEmpty(key) && !key.equals(portraitKey) && key.contains(deviceId)) {
                    iterator.remove();
                }
            }
        }

        if (devicePortraitBitmapMap != null
                && devicePortraitBitmapMap.containsKey(portraitKey)) {
            deviceBitmap = devicePortraitBitmapMap.get(portraitKey);
        } else if (TextUtils.isEmpty(headImageUrl)) {
            deviceBitmap = BitmapUtil.getBitmapFromResource(
                    ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
            DeviceManager.storeBitmapInCache(portraitKey, deviceBitmap);
        } else {
            // This tag has no underscore, so it differs from the tag of the ImageDownloadListener
            // overload, and the two overloads do not block each other's downloads of the same
            // device.
            final String requestTag = "getDevicePortraitBitmap" + deviceId;
            if (!isRequesting(requestTag)) {
                appendRequestQueue(requestTag);

                FileUtil.downloadImage(context, headImageUrl, new FileUtil.DownloadImageListener() {
                    @Override
                    public void onDownloadFinished(Bitmap bitmap) {
                        removeFromRequestQueue(requestTag);

                        if (bitmap == null) {
                            bitmap = BitmapUtil.getBitmapFromResource(
                                    ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
                        }

                        DeviceManager.storeBitmapInCache(portraitKey, bitmap);
                        if (downloadImageListener != null) {
                            downloadImageListener.onDownloadFinished(bitmap);
                        }
                    }
                });
            }
        }

        return deviceBitmap;
    }

    /**
     * 从本地缓存中获取设备列表
     */
    private static List<Device> getLocalDeviceList() {
        // Logged out, the cached list is dropped and null returned; the server is not asked.
        String ownerUserId = UserManager.getUserId();
        List<Device> deviceList = null;
        if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
            deviceList = DeviceManager.deviceList;
        } else {
            DeviceManager.deviceList = null;
        }

        return deviceList;
    }

    /**
     * 从服务器获取设备列表
     */
    private static void getDeviceListFromServer() {
        String ownerUserId = UserManager.getUserId();
        if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
            // The tag is per user, so one Device.getAll request per user runs at a time.
            final String requestTag = "getDeviceListFromServer" + ownerUserId;
            if (!isRequesting(requestTag)) {
                appendRequestQueue(requestTag);

                // PosterUtil.getParamBuild2() supplies the base request object and "cmd" names the
                // server call; a JSONException is only printed and the request is still sent.
                JSONObject getDevicePB = PosterUtil.getParamBuild2();
                try {
                    getDevicePB.put("cmd", "Device.getAll");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RetrofitUtils.post(getDevicePB.toString(), new LorleMexSubscriber<JsonObject>() {
                    @Override
                    public void onSucceed(JsonObject deviceListJsonObj) {
                        removeFromRequestQueue(requestTag);
                        if (deviceListJsonObj != null) {
                            // The whole list is replaced by the parsed response; curDevice is not
                            // touched, so it can still refer to an object from the previous list.
                            // A null response frees the tag but posts no event.
                            DeviceManager.deviceList = Device.parseData2(deviceListJsonObj);

                            EventBus.getDefault().post(new DeviceObtainedEvent());
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        removeFromRequestQueue(requestTag);
                        EventBus.getDefault().post(new DeviceObtainedFailedEvent());
                    }
                });
            }
        } else {
            // Logged out, the list is cleared and DeviceObtainedEvent is still posted, so
            // subscribers are told the list changed.
            deviceList = null;

            EventBus.getDefault().post(new DeviceObtainedEvent());
        }
    }

    /**
     * 从服务器获取功能列表
     */
    private static void getFuncListFromServer(final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            final String ownerUserId = UserManager.getUserId();
            if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
                // The tag is per device, so each device can have its own Module.getAll in flight.
                final String requestTag = "getFuncListFromServer" + deviceId;
                if (!isRequesting(requestTag)) {
                    appendRequestQueue(requestTag);

                    JSONObject getFuncListPB = PosterUtil.getParamBuild2();
                    try {
                        getFuncListPB.put("cmd", "Module.getAll");
                        getFuncListPB.put("deviceId", deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RetrofitUtils.post(getFuncListPB.toString(), new LorleMexSubscriber<JsonObject>() {
                        @Override
                        public void onSucceed(JsonObject object) {
                            removeFromRequestQueue(requestTag);

                            if (object != null) {
                                // The parsed list replaces memory and preferences, and when it is
                                // non-empty the guards are regenerated from it before
                                // FuncObtainedEvent is posted, so a subscriber reading the guard
                                // map during the event sees guards matching the new functions.
                                List<Function> funcList = Function.localParse2(object);

                                if (devicesFuncMap == null) {
                                    devicesFuncMap = new HashMap<>();
                                }
                                devicesFuncMap.put(deviceId, funcList);
                                DeviceManager.getFuncPrefManager(ownerUserId)
                                        .putSharedString(deviceId, GsonUtil.toJson(funcList));
                                DeviceManager.genSafeGuardFromFunc(funcList, deviceId, ownerUserId);

                                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, funcList));
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            removeFromRequestQueue(requestTag);

                            // Failure only frees the tag and posts FuncObtainFailedEvent; the
                            // cached list stays.
                            EventBus.getDefault().post(new FuncObtainFailedEvent(deviceId));
                        }
                    });
                }
            } else {
                if (devicesFuncMap != null) {
                    devicesFuncMap.clear();
                }
            }
        }
    }

    /**
     * 根据设备功能列表生成安全守卫列表
     *
     * @param funcList    设备功能列表
     * @param deviceId    设备id
     * @param ownerUserId 设备所属用户id
     */
    public static void genSafeGuardFromFunc(List<Function> funcList, String deviceId, String ownerUserId) {
        // Rebuilds a device's guard list from getSafeGuard() of each function, replacing memory
        // and preferences. A null or empty function list, or a missing id, leaves both untouched,
        // so guards cached earlier stay in place.
        if (funcList != null && funcList.size() != 0
                && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ownerUserId)) {
            List<SafeGuard> safeGuardList = new ArrayList<>();
            for (Function function : funcList) {
                SafeGuard safeGuard = function.getSafeGuard();
                if (safeGuard != null) {
                    safeGuardList.add(safeGuard);
                }
            }

            if (devicesSafeguardMap == null) {
                devicesSafeguardMap = new HashMap<>();
            } else {
                devicesSafeguardMap.remove(deviceId);
            }

            devicesSafeguardMap.put(deviceId, safeGuardList);
            DeviceManager.getSafeGuardPrefManager(ownerUserId).putSharedString(deviceId, GsonUtil.toJson(safeGuardList));
        }
    }

    /**
     * 从服务器获取安全守卫列表
     */
    private static void getSafeGuardListFromServer(final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            final String ownerUserId = UserManager.getUserId();
            if (UserManager.isLogin() && !TextUtils.isEmpty(ownerUserId)) {
                final String requestTag = "getSafeGuardListFromServer" + deviceId;
                if (!isRequesting(requestTag)) {
                    appendRequestQueue(requestTag);

                    JSONObject getSafeGuardListPB = PosterUtil.getParamBuild2();
                    try {
                        getSafeGuardListPB.put("cmd", "SafeGuard.getAll");
                        getSafeGuardListPB.put("deviceId", deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The response is parsed as ResList<SafeGuard>, and getDatas() is stored as is
                    // in memory and preferences before SafeGuardObtainedEvent is posted.
                    RetrofitUtils.post(getSafeGuardListPB.toString(), new LorleMexSubscriber<ResList<SafeGuard>>() {
                        @Override
                        public void onSucceed(ResList<SafeGuard> resList) {
                            removeFromRequestQueue(requestTag);
                            if (resList != null) {
                                List<SafeGuard> safeGuardList = resList.getDatas();
                                if (devicesSafeguardMap == null) {
                                    devicesSafeguardMap = new HashMap<>();
                                }
                                devicesSafeguardMap.put(deviceId, safeGuardList);
                                DeviceManager.getSafeGuardPrefManager(ownerUserId)
                                        .putSharedString(deviceId, GsonUtil.toJson(safeGuardList));

                                EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Failure posts no event, so callers waiting on SafeGuardObtainedEvent
                            // hear nothing.
                            removeFromRequestQueue(requestTag);
                        }
                    });
                }
            } else {
                if (devicesSafeguardMap != null) {
                    devicesSafeguardMap.clear();
                }
            }
        }
    }

    /**
     * 添加设备
     *
     * @param addDevice 需要添加的设备
     */
    public static void addDevice(Device addDevice) {
        if (addDevice != null) {
            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }

            // An existing entry with the same id is removed first, so the device appears once and
            // moves to the front; it also becomes curDevice, and DeviceObtainedEvent then
            // DeviceClickEvent are posted in that order.
            int size = deviceList.size();
            Device device;
            for (int i = 0; i < size; i++) {
                device = deviceList.get(i);
                if (addDevice.deviceId.equals(device.deviceId)) {
                    deviceList.remove(i);
                    break;
                }
            }

            deviceList.add(0, addDevice);
            DeviceManager.curDevice = addDevice;
            EventBus.getDefault().post(new DeviceObtainedEvent());
            EventBus.getDefault().post(new DeviceClickEvent(addDevice));
        } else {
            // A null device is taken as a request to reload the whole list from the server.
            DeviceManager.getDeviceList(true);
        }
    }

    /**
     * 更新设备
     *
     * @param updateDevice 需要更新的设备
     */
    public static void updateDevice(Device updateDevice) {
        // Replaces the first entry with the same id; when none matches the list is unchanged but
        // DeviceObtainedEvent is still posted. curDevice is not replaced here.
        if (updateDevice == null || deviceList == null || deviceList.size() == 0) {
            return;
        }

        Device device;
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            device = deviceList.get(i);
            if (updateDevice.deviceId.equals(device.deviceId)) {
                deviceList.set(i, updateDevice);
                break;
            }
        }

        EventBus.getDefault().post(new DeviceObtainedEvent());
    }

    /**
     * 删除设备
     *
     * @param delDevice 需要删除的设备
     */
    public static void delDevice(Device delDevice) {
        // Clears the device's function and guard lists from memory only; the preference JSON is
        // kept. The event is posted only when the device was found in the list.
        if (delDevice != null) {
            if (devicesFuncMap != null) {
                devicesFuncMap.remove(delDevice.deviceId);
            }
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.remove(delDevice.deviceId);
            }
            if (deviceList != null) {
                int size = deviceList.size();
                Device device;
                for (int i = 0; i < size; i++) {
                    device = deviceList.get(i);
                    // The break right after remove keeps the loop, whose bound is the old size,
                    // from reading past the shortened list.
                    if (delDevice.deviceId.equals(device.deviceId)) {
                        deviceList.remove(i);
                        EventBus.getDefault().post(new DeviceObtainedEvent());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新设备配置
     *
     * @param deviceId     设备id
     * @param deviceConfig 设备配置
     */
    public static void updateDeviceConfig(String deviceId, DeviceConfig deviceConfig) {
        // Needs a non-empty id, a login and a cached function list for the device; otherwise
        // nothing changes.
        if (TextUtils.isEmpty(deviceId) || !UserManager.isLogin() || devicesFuncMap == null) {
            return;
        }

        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList == null) {
            return;
        }
        for (Function function : functionList) {
            // Only the first function of type "dingweimoshi" gets the config, with its
            // ExtInfoEntity created if absent; the change stays in memory, as no preference write
            // follows, and FuncObtainedEvent is posted only when such a function exists.
            if ("dingweimoshi".equals(function.type)) {
                if (function.getExtInfo() == null) {
                    function.setExtInfo(new Function.ExtInfoEntity());
                }
                function.getExtInfo().setDeviceConfig(function, deviceConfig);
                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                break;
            }
        }
    }

    /**
     * 设置闹钟下一次响起时间
     */
    public static void setClockNextTime(String deviceId, long nextTimeInSecond) {
        // A negative time is rejected and zero is accepted. Only the first "naozhong" function is
        // updated, then the whole list is rewritten to preferences and FuncObtainedEvent posted.
        // No login check is made here, and a null PreferenceManager skips only the write.
        if (TextUtils.isEmpty(deviceId) || devicesFuncMap == null || nextTimeInSecond < 0) {
            return;
        }

        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList != null && functionList.size() != 0) {
            for (Function function : functionList) {
                if ("naozhong".equals(function.type)) {
                    function.setNextTime(nextTimeInSecond);
                    PreferenceManager prefManager = DeviceManager.getFuncPrefManager(UserManager.getUserId());
                    if (prefManager != null) {
                        prefManager.putSharedString(deviceId, GsonUtil.toJson(functionList));
                    }
                    EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                    break;
                }
            }
        }
    }

    /**
     * 设置是否上课禁用
     */
    public static void setIsInClassTime(String deviceId, boolean isInClassTime) {
        if (TextUtils.isEmpty(deviceId) || devicesFuncMap == null) {
            return;
        }

        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList != null && functionList.size() != 0) {
            for (Function function : functionList) {
                if ("shangkejinyong".equals(function.type)) {
                    // The flag is stored as 1 or 0 on the first "shangkejinyong" function, then
                    // the list is persisted and announced in the same way as in setClockNextTime.
                    function.setIsInClassTime(isInClassTime ? 1 : 0);
                    PreferenceManager prefManager = DeviceManager.getFuncPrefManager(UserManager.getUserId());
                    if (prefManager != null) {
                        prefManager.putSharedString(deviceId, GsonUtil.toJson(functionList));
                    }
                    EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                    break;
                }
            }
        }
    }

    /**
     * 添加安全守卫
     *
     * @param deviceId  设备id
     * @param safeGuard 安全守卫对象
     */
    public static void addSafeguard(String deviceId, SafeGuard safeGuard) {
        // A guard is merged into both lists of the device. First the guard list: a new map or list
        // gets the guard appended; otherwise an entry with the same id is updated through
        // copySafeguard, and the guard is appended when no id matches or copySafeguard returns
        // false.
        if (TextUtils.isEmpty(deviceId) || safeGuard == null) {
            return;
        }

        String ownerUserId = UserManager.getUserId();
        // Logged out, only the guard map is cleared and nothing is stored.
        if (!UserManager.isLogin() || TextUtils.isEmpty(ownerUserId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return;
        }

        List<SafeGuard> safeGuardList;
        if (devicesSafeguardMap == null) {
            devicesSafeguardMap = new HashMap<>();
            safeGuardList = new ArrayList<>();
            devicesSafeguardMap.put(deviceId, safeGuardList);
            safeGuardList.add(safeGuard);
        } else {
            safeGuardList = devicesSafeguardMap.get(deviceId);

            if (safeGuardList == null || safeGuardList.size() == 0) {
                if (safeGuardList == null) {
                    safeGuardList = new ArrayList<>();
                    devicesSafeguardMap.put(deviceId, safeGuardList);
                }
                safeGuardList.add(safeGuard);
            } else {
                boolean hasAdded = false;
                for (SafeGuard safeGuardInSafeguardList : safeGuardList) {
                    if (safeGuardInSafeguardList.id.equals(safeGuard.id)) {
                        hasAdded = safeGuardInSafeguardList.copySafeguard(safeGuard);
                        break;
                    }
                }

                if (!hasAdded) {
                    safeGuardList.add(safeGuard);
                }
            }
        }

        // The guard list is persisted and announced before the function list is touched, so guards
        // of every category are saved even when the category check below fails.
        DeviceManager.getSafeGuardPrefManager(ownerUserId).putSharedString(deviceId, GsonUtil.toJson(safeGuardList));
        EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));

        // Only the home, school and other categories are mirrored into the function list; any
        // other category stops here.
        boolean isHomeSafeguard = SafeGuard.TYPE_SAFEGUARD_HOME.equals(safeGuard.category);
        boolean isSchoolSafeguard = SafeGuard.TYPE_SAFEGUARD_SCHOOL.equals(safeGuard.category);
        boolean isOtherSafeguard = SafeGuard.TYPE_SAFEGUARD_OTHER.equals(safeGuard.category);
        if (isHomeSafeguard || isSchoolSafeguard || isOtherSafeguard) {
            List<Function> functionList;
            // Makes sure the device has a function list in the map, creating an empty one when
            // missing.
            if (devicesFuncMap == null) {
                functionList = new ArrayList<>();
                devicesFuncMap = new HashMap<>();
                devicesFuncMap.put(deviceId, functionList);
            } else {
                functionList = devicesFuncMap.get(deviceId);
                if (functionList == null) {
                    functionList = new ArrayList<>();
                }
                devicesFuncMap.put(deviceId, functionList);
            }

            int funcSize = functionList.size();
            boolean hasAdded = false;
            // A home guard matches the first "home_safeguard" function and a school guard the
            // first "school_safeguard" function, whatever their ids; any other guard matches the
            // first function whose getSafeguardId() equals the guard id. The match gets the guard
            // copied into its ExtInfoEntity.
            if (funcSize != 0) {
                Function function;
                for (int i = 0; i < funcSize; i++) {
                    function = functionList.get(i);
                    if (isHomeSafeguard) {
                        if (function.type.equals("home_safeguard")) {
                            if (function.getExtInfo() == null) {
                                function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                            } else {
                                function.getExtInfo().copySafeguard(safeGuard);
                            }
                            hasAdded = true;
                            break;
                        }
                    } else if (isSchoolSafeguard) {
                        if (function.type.equals("school_safeguard")) {
                            if (function.getExtInfo() == null) {
                                function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                            } else {
                                function.getExtInfo().copySafeguard(safeGuard);
                            }

                            hasAdded = true;
                            break;
                        }
                    } else {
                        if (function.getSafeguardId().equals(safeGuard.id)) {
                            if (function.getExtInfo() == null) {
                                function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                            } else {
                                function.getExtInfo().copySafeguard(safeGuard);
                            }

                            hasAdded = true;
                            break;
                        }
                    }
                }
            }
            //需要添加，不检索直接添加
            if (!hasAdded) {
                // With no match a new "safeguard" function is appended, named after the guard,
                // with an icon chosen by isInGuard() and the guard copied into fresh ext info.
                // Home and school guards without a matching system function also end up here.
                Function function = new Function();
                function.type = "safeguard";
                function.displayName = safeGuard.name;
                function.setResId(
                        safeGuard.isInGuard() ? R.mipmap.btn_another_sel : R.mipmap.btn_another_nor);

                Function.ExtInfoEntity extInfo = new Function.ExtInfoEntity();
                extInfo.copySafeguard(safeGuard);
                function.setExtInfo(extInfo);

                functionList.add(function);
            }

            // The edited function list is persisted and announced, then fetched again from the
            // server, whose FuncObtainedEvent may replace it later.
            DeviceManager.getFuncPrefManager(ownerUserId).putSharedString(deviceId, GsonUtil.toJson(functionList));
            EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));

            //从服务器重新获取功能列表
            DeviceManager.getFuncListFromServer(deviceId);
        }
    }

    /**
     * 删除安全守卫
     *
     * @param deviceId  设备Id
     * @param guardId   守卫Id
     * @param guardType 守卫类型
     */
    public static void delSafeguard(String deviceId, String guardId, String guardType) {
        // Only the three known guard types proceed; guardType is not used again after this check,
        // as matching below is by guard id and function type.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(guardId) || TextUtils.isEmpty(guardType)
                || (!SafeGuard.TYPE_SAFEGUARD_HOME.equals(guardType) && !SafeGuard.TYPE_SAFEGUARD_SCHOOL.equals(
                guardType) && !SafeGuard.TYPE_SAFEGUARD_OTHER.equals(guardType))) {
            return;
        }

        String ownerUserId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(ownerUserId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return;
        }

        int size;
        // The first guard with this id is removed from the cached list, which is then persisted
        // and announced; with no cached list the function list is still processed.
        if (devicesSafeguardMap != null) {
            List<SafeGuard> safeGuardList = devicesSafeguardMap.get(deviceId);
            if (safeGuardList != null) {
                size = safeGuardList.size();
                for (int i = 0; i < size; i++) {
                    SafeGuard safeGuardInSafeGuardList = safeGuardList.get(i);
                    if (safeGuardInSafeGuardList.id.equals(guardId)) {
                        safeGuardList.remove(i);
                        DeviceManager.getSafeGuardPrefManager(ownerUserId)
                                .putSharedString(deviceId, GsonUtil.toJson(safeGuardList));
                        EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));
                        break;
                    }
                }
            }
        }

        if (devicesFuncMap == null) {
            return;
        }

        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList == null) {
            return;
        }

        size = functionList.size();
        if (size <= 0) {
            return;
        }

        boolean hasDeleted = false;
        Function funcInFuncList;
        // For each function holding this guard id, a home or school system function is cleared
        // through delSystemSafeGuard and the scan goes on, while a plain "safeguard" function is
        // removed and the scan stops, which also keeps the old size from indexing past the list.
        // hasDeleted holds the result of the last matching function handled.
        for (int i = 0; i < size; i++) {
            funcInFuncList = functionList.get(i);
            if (guardId.equals(funcInFuncList.getSafeguardId())) {
                boolean isHomeSafeguard = "home_safeguard".equals(funcInFuncList.type);
                boolean isSchoolSafeguard = "school_safeguard".equals(funcInFuncList.type);
                boolean isOtherSafeguard = "safeguard".equals(funcInFuncList.type);
                if (isHomeSafeguard || isSchoolSafeguard || isOtherSafeguard) {
                    if ((isHomeSafeguard || isSchoolSafeguard)) {
                        hasDeleted = funcInFuncList.delSystemSafeGuard();
                    } else {
                        if (funcInFuncList.getSafeguardId().equals(guardId)) {
                            functionList.remove(i);
                            hasDeleted = true;
                            break;
                        }
                    }
                }
            }
        }

        // Preferences and FuncObtainedEvent are touched only when a function changed.
        if (hasDeleted) {
            DeviceManager.getFuncPrefManager(ownerUserId).putSharedString(deviceId, GsonUtil.toJson(functionList));
            EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Drops the current device, the device list, both maps and the portraits. requestTagList
        // is kept, so a request still in flight keeps blocking repeats until its callback removes
        // the tag, and such a callback can refill a map after this call.
        if (curDevice != null) {
            curDevice = null;
        }
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
        if (devicesFuncMap != null) {
            devicesFuncMap.clear();
            devicesFuncMap = null;
        }
        if (devicesSafeguardMap != null) {
            devicesSafeguardMap.clear();
            devicesSafeguardMap = null;
        }
        if (devicePortraitBitmapMap != null) {
            devicePortraitBitmapMap.clear();
            devicePortraitBitmapMap = null;
        }
    }

    /**
     * 判断当前设备对于当前账号是否是未授权的
     */
    public static boolean isCurDeviceUnauthorized() {
        // False when there is no current device; otherwise RoleUtils decides from the current
        // device's role.
        return curDevice != null && RoleUtils.isUnauthorizedUser(curDevice.role);
    }

    /**
     * 获取设备功能相关首选项对象
     *
     * @param ownerUserId 管理员Id
     * @return 首选项对象
     */
    private static PreferenceManager getFuncPrefManager(String ownerUserId) {
        // One preference file per user, named "<userId>_func", holding each device's function list
        // as JSON under the device id.
        return PreferenceManager.getInstance(AppApplication.getInstance(), ownerUserId + "_func");
    }

    /**
     * 获取安全守卫首选项对象
     *
     * @param ownerUserId 管理员Id
     * @return 首选项对象
     */
    private static PreferenceManager getSafeGuardPrefManager(String ownerUserId) {
        // One preference file per user, named "<userId>_safeguard", holding each device's guard
        // list as JSON under the device id.
        return PreferenceManager.getInstance(AppApplication.getInstance(), ownerUserId + "_safeguard");
    }

    /**
     * Creates the portrait map on first store; an entry under an existing key is overwritten.
     */
    private static void storeBitmapInCache(String portraitKey, Bitmap bitmap) {
        if (devicePortraitBitmapMap == null) {
            devicePortraitBitmapMap = new HashMap<>();
        }

        devicePortraitBitmapMap.put(portraitKey, bitmap);
    }

    /**
     * 添加请求
     */
    private static void appendRequestQueue(String requestTag) {
        // A tag could be added twice if called twice with one tag, but every caller checks
        // isRequesting first; removal drops one occurrence.
        if (requestTagList == null) {
            requestTagList = new ArrayList<>();
        }
        requestTagList.add(requestTag);
    }

    /**
     * 从请求队列中删除请求Tag
     */
    private static void removeFromRequestQueue(String requestTag) {
        if (requestTagList != null && !TextUtils.isEmpty(requestTag)) {
            requestTagList.remove(requestTag);
        }
    }

    /**
     * 是否正在请求
     */
    private static boolean isRequesting(String requestTag) {
        // A null list or an empty tag never counts as requesting.
        return requestTagList != null && !TextUtils.isEmpty(requestTag) && requestTagList.contains(requestTag);
    }

    /**
     * Callback for the void portrait overloads; it may run within the call itself or later from
     * the download callback.
     */
    public interface ImageDownloadListener {
        void onDownloadFinished(Bitmap bitmap);
    }
}
