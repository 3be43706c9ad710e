/*
 * Map screen for searching places around the user's city. The static start method asks for
 * location permission, takes a location fix, opens this fragment with the located city in its
 * arguments and stops locating; without permission it only shows a toast. Once the view exists, a
 * PoiHelper bound to the map and the city watches the search box, and non-empty results are drawn
 * as a PoiOverlay. The fragment listens on EventBus from onCreate to onDestroy and finishes when a
 * SearchEvent carrying a POI arrives.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.SearchEvent;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.map.BaseMapFragment;
import cn.lorlemex.xwatch.map.MapUtil;
import cn.lorlemex.xwatch.map.convert.MapLocation;
import cn.lorlemex.xwatch.map.convert.SearchPoiInfo;
import cn.lorlemex.xwatch.map.helper.LocationHelper;
import cn.lorlemex.xwatch.map.helper.PoiHelper;
import cn.lorlemex.xwatch.map.overlay.PoiOverlay;
import cn.lorlemex.xwatch.ui.base.BaseFragment;
import cn.lorlemex.xwatch.util.InputBoardUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 搜索以及定位的界面
 */

public class SearchAreaFragment extends BaseMapFragment {

    public static final String KEY_BUNDLE_CITY = "cityName";

    /**
     * Null when the fragment has no arguments, otherwise never null, because a missing or null
     * value reads back as "".
     */
    private String cityName;

    @Bind(R.id.et_search_box)
    AutoCompleteTextView mEtSearchBox;
    @Bind(R.id.tv_search)
    TextView mTvSearch;
    @Bind(R.id.lv_suggest)
    ListView mLvSuggest;
    @Bind(R.id.ip_clear)
    LinearLayout mIpClear;
    @Bind(R.id.search_area)
    LinearLayout mSearchArea;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_area;
    }

    // 启动定位的静态方法
    public static void start(final BaseFragment fragment, final ViewGroup rootView) {
        PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
            @Override
            public void permissionGranted() {
                LocationHelper.requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onUpdateLocation(MapLocation location) {
                        String city = null;
                        // The city stays null when the fix is invalid or has no city name;
                        // onCreate later reads that null as "".
                        if (MapUtil.isLocationValid(location) && !TextUtils.isEmpty(location.getCity())) {
                            city = location.getCity();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_BUNDLE_CITY, city);

                        // The fragment opens from inside the location callback, only after
                        // permission and a fix have both arrived.
                        fragment.startFragment(SearchAreaFragment.class, bundle);

                        // Locating stops right after the first update is handled.
                        LocationHelper.stopLocation();
                    }
                });
            }

            @Override
            public void permissionUnGranted() {
                ToastUtil.shortToast(R.string.title_denied_location);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // For example, start with an invalid fix puts null under KEY_BUNDLE_CITY, and
            // getString with a default turns it into "".
            cityName = getArguments().getString(KEY_BUNDLE_CITY, "");
        }

        // The toast only warns; the fragment still opens and searches with an empty city.
        if (TextUtils.isEmpty(cityName)) {
            ToastUtil.shortToast(R.string.locating_failed);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search button, clear button and suggestion list start hidden. mIpClear is handed to
        // setTextWatcher together with the search box.
        mTvSearch.setVisibility(View.GONE);
        mIpClear.setVisibility(View.GONE);
        mLvSuggest.setVisibility(View.GONE);

        // 配置搜索信息
        PoiHelper poiHelper = new PoiHelper(this, mMap, cityName);
        // mMap is inherited from BaseMapFragment and read here after super.onViewCreated has run.
        poiHelper.setTextWatcher(mEtSearchBox, mIpClear);
        poiHelper.setPoiSearchResultListener(new PoiHelper.PoiSearchResultListener() {
            @Override
            public void onGetSearchResult(List<SearchPoiInfo> searchPoiInfoList) {
                // A null or empty result returns early and keeps the previous overlay.
                if (searchPoiInfoList == null || searchPoiInfoList.size() <= 0)
                    return;

                setPoiOverlay(new PoiOverlay(searchPoiInfoList));
            }
        });

        // Below KitKat the search area gets a background image; newer versions keep the layout's
        // own background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mSearchArea.setBackgroundResource(R.mipmap.nav_title_bar_bg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow super.onCreateView, which supplies the root view the fields are
        // found in.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick({R.id.iv_back, R.id.ip_clear, R.id.tv_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                backPressed();
                break;
            case R.id.ip_clear:
                mEtSearchBox.setText("");
                break;
            case R.id.tv_search:
                // This only hides the keyboard; no search is started from here.
                InputBoardUtil.hideInputBoard(mEtSearchBox);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SearchEvent searchEvent) {
        // A SearchEvent without a POI leaves the screen open.
        if (searchEvent != null && searchEvent.getSearchPoiInfo() != null)
            finish();
    }

}
