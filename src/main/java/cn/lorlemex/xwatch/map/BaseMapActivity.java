/*
 * Base activity that sets up an AMap map from the subclass layout, passes the activity lifecycle
 * on to the MapView, and manages three overlay slots: the baby portrait, the user portrait and a
 * history track. Replacing a portrait removes the old one, draws the new one when
 * PortraitOverlay.isValid accepts it, then rezooms so that both portrait positions stay in view.
 * Taps on history markers go to the history overlay, and a tap on the map closes open info
 * windows. mMap exists only after this onCreate, so subclasses must call super.onCreate before
 * using it.
 */
package cn.lorlemex.xwatch.map;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.map.convert.OnMapClickListener;
import cn.lorlemex.xwatch.map.overlay.HistoryOverlay;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 带地图的Activity基类：布局由 getContentViewId 提供，其中需要有 id 为 map_view 的 MapView。
 * 负责地图的生命周期，以及宝贝头像、手机头像和历史轨迹覆盖物。
 */
public abstract class BaseMapActivity extends BaseActivity implements OnMapClickListener {
    /**
     * Filled by ButterKnife.bind in onCreate; findRequiredView fails when the layout has no
     * map_view.
     */
    @Bind(R.id.map_view)
    MapView mMapView;

    protected AMap mMap;
    /** 打开页面时的当前设备 */
    protected Device device;

    private PortraitOverlay babyPortraitOverlay;// 宝贝头像
    private PortraitOverlay userPortraitOverlay;// 手机（用户）头像
    private HistoryOverlay historyOverlay;// 历史轨迹

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up map_view in it.
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        // The device is read once; later changes to DeviceManager.curDevice do not update this
        // field.
        device = DeviceManager.curDevice;

        // MapView.onCreate must run before getMap so the map exists, and the saved state lets it
        // restore itself.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        mMap.moveCamera(CameraUpdateFactory.zoomTo(MapUtil.DEFAULT_ZOOM));
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 历史轨迹点交给轨迹覆盖物处理，其他Marker走地图默认处理（显示信息窗口）
                if (historyOverlay != null && marker.getObject() instanceof MarkerExt
                        && ((MarkerExt) marker.getObject()).type == 15) {
                    return historyOverlay.onMarkerClick(marker);
                }
                return false;
            }
        });
        mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return MapUtil.getInfoWindow(BaseMapActivity.this, marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each lifecycle callback passed on to it to pause, resume and release
        // its rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The track is destroyed while the map it was drawn on still exists, before
        // MapView.onDestroy.
        if (historyOverlay != null) {
            historyOverlay.destroyView();
            historyOverlay = null;
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 点击地图：收起宝贝头像和轨迹点的信息窗口
     */
    @Override
    public void onMapClick(LatLng latLng) {
        hideBabyInfoWindow();
        // Both checks are needed: there may be no track, or the track may have no marker list.
        if (historyOverlay != null && historyOverlay.getMarkerList() != null) {
            for (Marker marker : historyOverlay.getMarkerList()) {
                marker.hideInfoWindow();
            }
        }
    }

    /**
     * 替换地图上的宝贝头像，null 表示只移除；之后地图显示宝贝和手机的位置
     */
    protected void setBabyPortraitOverlay(PortraitOverlay portraitOverlay) {
        // The old overlay is removed even when the new one is the same object; it is then drawn
        // again if valid.
        if (babyPortraitOverlay != null) {
            babyPortraitOverlay.removeFromMap();
        }
        babyPortraitOverlay = portraitOverlay;
        // An overlay that fails isValid is still stored, so the slot is replaced, but nothing new
        // is drawn.
        if (PortraitOverlay.isValid(babyPortraitOverlay)) {
            babyPortraitOverlay.addOverlayOnMap(mMap);
        }
        showPortraits();
    }

    /**
     * 替换地图上的手机头像，null 表示只移除；之后地图显示宝贝和手机的位置
     */
    protected void setUserPortraitOverlay(PortraitOverlay portraitOverlay) {
        if (userPortraitOverlay != null) {
            userPortraitOverlay.removeFromMap();
        }
        userPortraitOverlay = portraitOverlay;
        if (PortraitOverlay.isValid(userPortraitOverlay)) {
            userPortraitOverlay.addOverlayOnMap(mMap);
        }
        showPortraits();
    }

    private void showPortraits() {
        // Only valid portraits with a known position are collected, so the list holds zero, one or
        // two points.
        List<LatLng> latLngList = new ArrayList<>();
        if (PortraitOverlay.isValid(babyPortraitOverlay) && babyPortraitOverlay.getPortraitMarkerOptions().getPosition() != null) {
            latLngList.add(babyPortraitOverlay.getPortraitMarkerOptions().getPosition());
        }
        if (PortraitOverlay.isValid(userPortraitOverlay) && userPortraitOverlay.getPortraitMarkerOptions().getPosition() != null) {
            latLngList.add(userPortraitOverlay.getPortraitMarkerOptions().getPosition());
        }
        MapUtil.zoomToSpan(mMap, latLngList);
    }

    /**
     * 显示宝贝头像上的定位精度窗口，没有头像或没有精度时不显示
     *
     * @return 是否显示了
     */
    protected boolean showBabyInfoWindow() {
        Marker marker = babyPortraitOverlay == null ? null : babyPortraitOverlay.getMarker();
        if (marker == null) {
            return false;
        }
        marker.showInfoWindow();
        // Reading isInfoWindowShown after the call makes the result reflect the map's actual state
        // rather than the attempt.
        return marker.isInfoWindowShown();
    }

    protected void hideBabyInfoWindow() {
        if (babyPortraitOverlay != null && babyPortraitOverlay.getMarker() != null) {
            babyPortraitOverlay.getMarker().hideInfoWindow();
        }
    }

    /**
     * 显示历史轨迹（轨迹数据已由 HistoryOverlay.setData 生成），并缩放到整条轨迹
     */
    protected void setHistoryOverlay(HistoryOverlay overlay) {
        // Passing the same overlay again skips removal, then draws it and rezooms; passing null
        // removes the current track and empties the slot.
        if (historyOverlay != null && historyOverlay != overlay) {
            historyOverlay.removeFromMap();
        }
        historyOverlay = overlay;
        if (historyOverlay != null) {
            historyOverlay.addOverlayOnMap(mMap);
            MapUtil.zoomToSpan(mMap, historyOverlay.getLatLngList());
        }
    }
}
