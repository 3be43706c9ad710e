/*
 * Base fragment that binds a MapView from the subclass layout, passes the fragment lifecycle on to
 * it, and manages the map's overlays: one baby portrait, one set of POI results and a list of
 * safeguard overlays. Saved safeguards (no center) are replaced whenever a list arrives, either
 * from the cache or from a SafeGuardObtainedEvent for the current device, while safeguards being
 * edited (with a center) survive those refreshes. mMap is non-null only between onViewCreated and
 * onDestroyView; outside that window the overlay setters return early, except that
 * addSafeGuardOverlay still records its overlay.
 */
package cn.lorlemex.xwatch.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.SafeGuardObtainedEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.map.overlay.PoiOverlay;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.SafeGuard;
import cn.lorlemex.xwatch.ui.base.BaseFragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 带地图的Fragment基类：getLayoutId 的布局中需要有 id 为 map_view 的 MapView。
 * 负责地图的生命周期，以及宝贝头像、POI搜索结果和安全区覆盖物。
 * 子类自己注册到默认的 EventBus，安全区列表的更新事件 SafeGuardObtainedEvent 也就一起收到。
 */
public abstract class BaseMapFragment extends BaseFragment {
    /**
     * Bound in onCreateView from the view that super.onCreateView returns.
     */
    @Bind(R.id.map_view)
    MapView mMapView;

    protected AMap mMap;
    protected UiSettings mMapUiSettings;
    /** 当前显示的设备 */
    protected Device device;
    /** 地图上的安全区：设备已保存的安全区（不显示中心点），和正在编辑的安全区（显示中心点） */
    protected List<SafeGuardOverlay> safeguardOverlayList = new ArrayList<>();

    private PortraitOverlay babyPortraitOverlay;// 宝贝头像
    private PoiOverlay poiOverlay;// POI搜索结果

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is read once at creation; the event filter compares incoming ids with this
        // device's id.
        device = DeviceManager.curDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding on the returned view makes mMapView available before onViewCreated uses it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView.onCreate must come before getMap, and the saved state lets it restore itself.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        // Kept so subclasses can switch map controls on or off.
        mMapUiSettings = mMap.getUiSettings();
        mMap.moveCamera(CameraUpdateFactory.zoomTo(MapUtil.DEFAULT_ZOOM));
        mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return MapUtil.getInfoWindow(getContext(), marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state may be saved when this fragment's view was never created, so mMapView is
        // checked first.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Overlay references are dropped without removing them, since the map they were drawn on
        // is destroyed; a null mMap makes later setter calls return early.
        mMapView.onDestroy();
        mMap = null;
        babyPortraitOverlay = null;
        poiOverlay = null;
        // Clearing the list also discards any safeguard being edited along with the view.
        safeguardOverlayList.clear();
        super.onDestroyView();
    }

    /**
     * 替换地图上的宝贝头像，null 表示只移除；有头像时地图移到宝贝的位置
     */
    protected void setBabyPortraitOverlay(PortraitOverlay portraitOverlay) {
        // Without a map the call is ignored and the previous overlay stays referenced.
        if (mMap == null) {
            return;
        }
        if (babyPortraitOverlay != null) {
            babyPortraitOverlay.removeFromMap();
        }
        babyPortraitOverlay = portraitOverlay;
        if (PortraitOverlay.isValid(babyPortraitOverlay)) {
            babyPortraitOverlay.addOverlayOnMap(mMap);
            // Unlike the activity version, the camera moves to the baby's point instead of
            // spanning several portraits.
            MapUtil.moveToPoint(mMap, babyPortraitOverlay.getPortraitMarkerOptions().getPosition());
        }
    }

    /**
     * 显示新的POI搜索结果（替换上一次的），并缩放到这些结果
     */
    protected void setPoiOverlay(PoiOverlay overlay) {
        if (mMap == null) {
            return;
        }
        if (poiOverlay != null) {
            poiOverlay.removeFromMap();
        }
        poiOverlay = overlay;
        if (poiOverlay != null) {
            poiOverlay.addOverlayOnMap(mMap);
            poiOverlay.zoomToSpan(mMap);
        }
    }

    /**
     * 把安全区加入列表，并重新画出列表中所有的安全区；带中心点的（正在编辑的）安全区移到地图中间
     */
    protected void addSafeGuardOverlay(SafeGuardOverlay overlay) {
        // The overlay is kept in the list even with no map, and it is drawn only when a later
        // addSafeGuardOverlay redraws the whole list.
        safeguardOverlayList.add(overlay);
        if (mMap == null) {
            return;
        }
        // Each overlay, the new one included, is removed before it is drawn, so none appears
        // twice; two saved zones plus one new one means three removals and three additions.
        for (SafeGuardOverlay safeGuardOverlay : safeguardOverlayList) {
            removeFromMap(safeGuardOverlay);
            safeGuardOverlay.addOverlayOnMap(mMap);
        }
        // Only an overlay with a center and an existing marker moves the camera; adding a saved
        // zone leaves the view where it is.
        if (overlay.hasCenter() && overlay.getMarker() != null) {
            MapUtil.moveToPoint(mMap, overlay.getMarker().getPosition());
        }
    }

    /**
     * 移除地图上的宝贝头像、POI和安全区
     */
    protected void removeMapOverlay() {
        if (babyPortraitOverlay != null) {
            babyPortraitOverlay.removeFromMap();
            babyPortraitOverlay = null;
        }
        if (poiOverlay != null) {
            poiOverlay.removeFromMap();
            poiOverlay = null;
        }
        // Unlike showSafeGuardList, this also drops the safeguards being edited.
        for (SafeGuardOverlay safeGuardOverlay : safeguardOverlayList) {
            removeFromMap(safeGuardOverlay);
        }
        safeguardOverlayList.clear();
    }

    /**
     * 显示当前设备已保存的安全区：先用缓存，缓存没有时从服务器获取，结果通过 SafeGuardObtainedEvent 返回
     */
    protected void requestSafeGuardList() {
        if (device != null) {
            showSafeGuardList(DeviceManager.getSafeGuardListByDeviceId(device.deviceId, false));
        }
    }

    /**
     * EventBus calls this by its name on the main thread; nothing calls it directly, hence the
     * suppressed warning.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SafeGuardObtainedEvent event) {
        // Events for other devices are ignored, as are all events when this fragment has no device
        // id; calling equals on the local id makes a null event id simply not match.
        if (device != null && device.deviceId != null && device.deviceId.equals(event.getDeviceId())) {
            showSafeGuardList(event.getSafeGuardList());
        }
    }

    /**
     * 用新的列表替换已保存的安全区，正在编辑的（带中心点的）保留
     */
    private void showSafeGuardList(List<SafeGuard> safeGuardList) {
        // Without a map the incoming list is dropped, not queued; requestSafeGuardList has to run
        // again once a map exists.
        if (mMap == null) {
            return;
        }
        // Removing through the iterator deletes saved overlays during the loop without a
        // ConcurrentModificationException.
        Iterator<SafeGuardOverlay> iterator = safeguardOverlayList.iterator();
        while (iterator.hasNext()) {
            SafeGuardOverlay safeGuardOverlay = iterator.next();
            if (!safeGuardOverlay.hasCenter()) {
                removeFromMap(safeGuardOverlay);
                iterator.remove();
            }
        }
        // A null list only clears the saved zones; otherwise each entry becomes a new overlay
        // (second argument false), is drawn, and is appended after the edited ones.
        if (safeGuardList != null) {
            for (SafeGuard safeGuard : safeGuardList) {
                SafeGuardOverlay safeGuardOverlay = new SafeGuardOverlay(safeGuard, false);
                safeGuardOverlay.addOverlayOnMap(mMap);
                safeguardOverlayList.add(safeGuardOverlay);
            }
        }
    }

    /**
     * SafeGuardOverlay.removeFromMap 移除圆和中心的Marker，这里再移除一次Marker也无妨
     */
    private void removeFromMap(SafeGuardOverlay safeGuardOverlay) {
        safeGuardOverlay.removeFromMap();
        if (safeGuardOverlay.getMarker() != null) {
            safeGuardOverlay.getMarker().remove();
        }
    }
}
