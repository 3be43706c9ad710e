/*
 * Adds or edits one safe area on a map: a name, an address with its centre point, and a radius
 * picked on a wheel of preset values. getBundleAttr reads the arguments, where a non-empty id
 * means edit mode, and keeps the original name, address and radius. Text watchers and the radius
 * code compare current values with these originals and set three change flags, and
 * changeSaveStatus turns those flags into a title-bar right button. In edit mode with nothing
 * changed the button is "clear" and deletes; otherwise it is "save" and posts SafeGuard.add or
 * SafeGuard.modify. The centre comes from the arguments, a location fix or a SearchEvent, and each
 * change redraws one circle through addSafeAreaOverlay.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.SearchEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.listener.BaseTextChangedListener;
import cn.lorlemex.xwatch.map.BaseTitleFragmentWithMap;
import cn.lorlemex.xwatch.map.MapUtil;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.MapLocation;
import cn.lorlemex.xwatch.map.convert.OnMapTouchListener;
import cn.lorlemex.xwatch.map.convert.SearchPoiInfo;
import cn.lorlemex.xwatch.map.helper.LocationHelper;
import cn.lorlemex.xwatch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.xwatch.model.SafeGuard;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.adapter.TextWatcherAdapter;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.ui.widget.WheelView;
import cn.lorlemex.xwatch.util.InputBoardUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.amap.api.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：添加或修改安全区
 */

public class SafeAreaFragment extends BaseTitleFragmentWithMap {
    /**
     * Argument keys for an existing safe area. getBundleAttr reads radius, latitude and longitude
     * as doubles and the rest as strings.
     */
    public static final String BundleKeyCategory = "Category";
    public static final String BundleKeySafeAreaId = "SafeAreaId";
    public static final String BundleKeySafeAreaName = "SafeAreaName";
    public static final String BundleKeySafeAreaLatitude = "SafeAreaLatitude";
    public static final String BundleKeySafeAreaLongitude = "SafeAreaLongitude";
    public static final String BundleKeySafeAreaRadius = "SafeAreaRadius";
    public static final String BundleKeySafeAreaLocation = "SafeAreaLocation";
    /**
     * Sentinel held in initRadiusStr until the first non-empty radius text becomes the baseline.
     */
    public static final String DEF_RADIUS_STR = "def";
    @Bind(R.id.root_view)
    ViewGroup rootView;
    @Bind(R.id.et_name)
    EditText mEtName;
    @Bind(R.id.tv_location)
    TextView mTvLocation;
    @Bind(R.id.tv_radius)
    TextView mTvRadius;
    @Bind(R.id.wheel_radius)
    WheelView mWheelRadius;
    @Bind(R.id.radius_select)
    LinearLayout mRadiusSelect;
    @Bind(R.id.iv_clear_name)
    ImageView mIvClearName;
    @Bind(R.id.iv_clear_location)
    ImageView mIvClearLocation;
    @Bind(R.id.tv_add_new)
    TextView mTvAddNew;
    @Bind(R.id.iv_location)
    ImageView mIvLocation;
    /**
     * An empty mSafeAreaId means add mode and a non-empty one means edit mode; the title, the save
     * command and the delete path all branch on it.
     */
    private String mCategory = SafeGuard.TYPE_SAFEGUARD_OTHER, mSafeAreaId = "";//安全区ID
    /**
     * Radius currently drawn and sent to the server. A 0 from the arguments is replaced by 500,
     * because addSafeAreaOverlay draws nothing for radius 0.
     */
    private int mCurrRadius = 500;
    /**
     * When true, the right button asks to delete the area instead of saving it.
     */
    private boolean isClear = false;
    /**
     * Gates the right button: when false, clicks do nothing.
     */
    private boolean canRightClick = false;
    /**
     * 初始化时的半径文字：首次设置半径时记录，之后用于判断半径是否被修改
     */
    private String initRadiusStr = DEF_RADIUS_STR;
    private String bundleName, bundleAddressStr;//用于修改安全区名称和地址时，看是否和原来保存的名称和地址不同
    /**
     * Original radius truncated to int, compared numerically with mCurrRadius in onClick and
     * restoreRadiusData.
     */
    private int bundleRadius;//用于修改安全区半径时，看是否和原来保存的半径不同

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_area;
    }

    /**
     * Loaded once per instance. Wheel index i always stands for radiusOptions[i], which endSelect
     * and setWheelRadiusDefault rely on.
     */
    private final int[] radiusOptions = ResUtil.getIntArray(R.array.radius_option);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: getTitleTxt and the mode check below both read mSafeAreaId, which is
        // only set from the arguments here.
        getBundleAttr();
        getTitleBar().setTitleTxt(getTitleTxt());
        if (TextUtils.isEmpty(mSafeAreaId)) {//添加安全区
            mTvAddNew.setVisibility(View.GONE);//“添加新安全区”按钮隐藏
            // Add mode has no centre yet, so it starts a location fix to get one.
            requestLocation();
        } else {//修改安全区
            mTvAddNew.setVisibility(View.VISIBLE);//“添加新安全区”按钮显示
            // Edit mode draws the circle at the centre taken from the arguments.
            addSafeAreaOverlay(mCurrCenter);
        }
        changeSaveStatus();
        initWheelRadius();
        // Watchers are attached only after getBundleAttr has filled the name and address, so that
        // initial setText does not mark either field as changed.
        observeTextChange();
        // Touching the map hides the keyboard and, if the radius picker is open, drops the wheel
        // preview and returns to the last confirmed radius.
        mMap.setOnMapTouchListener(new OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                InputBoardUtil.hideInputBoard(mEtName);
                if (mRadiusSelect != null && mRadiusSelect.isShown()) {
                    restoreRadiusData();
                }
            }
        });
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mRadiusSelect != null) {
                    restoreRadiusData();
                }
            }
        });
    }

    /**
     * Without arguments the defaults stay: an empty id (add mode), a null bundleName and a radius
     * of 500. With a null bundleName, any name typed later counts as changed.
     */
    private void getBundleAttr() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSafeAreaId = bundle.getString(BundleKeySafeAreaId, "");
            mCategory = bundle.getString(BundleKeyCategory, SafeGuard.TYPE_SAFEGUARD_OTHER);
            bundleName = bundle.getString(BundleKeySafeAreaName, "");
            mEtName.setText(bundleName);
            mEtName.setTextColor(ResUtil.getColor(R.color.color_333333));
            // Places the cursor after the restored name.
            if (!TextUtils.isEmpty(mEtName.getText())) {
                mEtName.setSelection(mEtName.getText().length());
            }
            bundleAddressStr = bundle.getString(BundleKeySafeAreaLocation, "");
            mTvLocation.setText(bundleAddressStr);
            mTvLocation.setTextColor(ResUtil.getColor(R.color.color_333333));
            // The radius arrives as a double and is truncated, so 350.7 becomes 350; a missing key
            // gives 500.
            bundleRadius = (int) bundle.getDouble(BundleKeySafeAreaRadius, 500.0);
            mCurrRadius = bundleRadius;
            // Missing coordinates default to 0, 0.
            double lat = bundle.getDouble(BundleKeySafeAreaLatitude, 0);
            double lon = bundle.getDouble(BundleKeySafeAreaLongitude, 0);
            mCurrCenter = new LatLng(lat, lon);
        }
        if (mCurrRadius == 0) {
            mCurrRadius = 500;
        }
        // mLastRadius is the last confirmed radius, which cancel, a map touch or name focus
        // restore.
        mLastRadius = mCurrRadius;
        // The first call while initRadiusStr is still "def" makes this text the baseline, so the
        // original radius counts as unchanged.
        setRadiusTextView(mCurrRadius);
    }

    /**
     * Builds one label per option with radius_format, keeping list order so the wheel's selected
     * id is an index into radiusOptions.
     */
    private void initWheelRadius() {
        final ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < radiusOptions.length; i++) {
            data.add(String.format(ResUtil.getString(R.string.radius_format), radiusOptions[i]));
        }
        mWheelRadius.setData(data);
        setWheelRadiusDefault();
        mWheelRadius.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(final int id, String text) {
                // A wheel stop is only a preview: mCurrRadius and the circle change but
                // mLastRadius does not, so cancelling reverts it. The id is range-checked before
                // indexing radiusOptions.
                AppApplication.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id >= 0 && id < radiusOptions.length) {
                            mCurrRadius = radiusOptions[id];
                            setRadiusTextView(mCurrRadius);
                            addSafeAreaOverlay(mCurrCenter);
                        }
                    }
                });
                canRightClick = true;
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    private boolean isNameChanged, isAddressStrChanged, isRadiusChanged;

    private void observeTextChange() {
        mEtName.addTextChangedListener(new BaseTextChangedListener(10, mEtName) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon shows only while there is text. Any edit leaves delete mode, and
                // the name counts as changed when it differs from the original; changeSaveStatus
                // then recomputes the button.
                mIvClearName.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
                isClear = false;
                isNameChanged = !s.toString().equals(bundleName);
                mEtName.setTextColor(ResUtil.getColor(R.color.color_333333));
                changeSaveStatus();
            }
        });
        mTvLocation.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The same steps as for the name. Every address change, including one made by a
                // location fix or a search result, also resets the location icon.
                mIvClearLocation.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
                isClear = false;
                mIvLocation.setImageResource(R.mipmap.icon_modifyposition_fix);
                isAddressStrChanged = !s.toString().equals(bundleAddressStr);
                mTvLocation.setTextColor(ResUtil.getColor(R.color.color_333333));
                changeSaveStatus();
            }
        });
    }


    /**
     * Formats the number into the radius label and passes it on as text, so change detection
     * compares labels, not numbers.
     */
    private void setRadiusTextView(int rds) {
        String str = String.format(ResUtil.getString(R.string.radius_format), String.valueOf(rds));
        setRadiusTextView(str);
    }

    /**
     * A null str changes nothing. The first non-empty text while the baseline is "def" becomes the
     * baseline and counts as unchanged. After that, any text that differs counts as changed:
     * baseline "500" then "1000" is changed, and going back to "500" is unchanged. An empty text
     * arriving after the baseline also counts as changed.
     */
    private void setRadiusTextView(String str) {
        if (str != null) {
            if (!TextUtils.isEmpty(str) && DEF_RADIUS_STR.equals(initRadiusStr)) {//在初始化的时候，isRadiusChanged为false
                initRadiusStr = str;
                isRadiusChanged = false;
            } else {
                isRadiusChanged = !str.equals(initRadiusStr);
            }
            mTvRadius.setText(str);
            mTvRadius.setTextColor(ResUtil.getColor(R.color.color_333333));
        }
    }

    /**
     * Edit mode with no flag set shows a white "clear" button that deletes. Otherwise the button
     * shows "save" and is usable only when the name, location and radius texts are all non-empty;
     * when it is not usable it is drawn in translucent white. The save branch also redraws the
     * circle.
     */
    private void changeSaveStatus() {
        if (!isNameChanged && !isAddressStrChanged && !isRadiusChanged && !TextUtils.isEmpty(mSafeAreaId)) {
            getTitleBar().setRightTxtBtn(ResUtil.getString(R.string.clear));
            getTitleBar().getRightButton().setTextColor(Color.WHITE);
            isClear = true;
            canRightClick = true;
        } else {
            isClear = false;
            canRightClick = true;
            getTitleBar().setRightTxtBtn(ResUtil.getString(R.string.save));
            // The location text "locating" or the failure tip is still non-empty and enables save
            // here; addSafeArea rejects those texts later.
            canRightClick = !(mEtName == null || mEtName.getText() == null || TextUtils.isEmpty(mEtName.getText().toString())
                    || mTvLocation == null || mTvLocation.getText() == null || TextUtils.isEmpty(mTvLocation.getText().toString())
                    || mTvRadius == null || mTvRadius.getText() == null || TextUtils.isEmpty(mTvRadius.getText().toString()));
            getTitleBar().getRightButton().setTextColor(ResUtil.getColor(canRightClick ? R.color.white : R.color.color_80FFFFFF));
            addSafeAreaOverlay(mCurrCenter);
        }
    }

    /**
     * Shows the locating text, then asks for location permission. Without permission the failure
     * tip is shown. With permission, an update that has a valid location and an address sets the
     * address and centre, redraws the circle and stops updates. An update without them shows a
     * toast and the failure tip, and updates are not stopped here.
     */
    private void requestLocation() {
        mTvLocation.setText(R.string.locating);
        PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
            @Override
            public void permissionGranted() {
                LocationHelper.requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onUpdateLocation(MapLocation location) {
                        // The callback can arrive after onDestroyView has unbound the views; a
                        // null mTvLocation means the update is ignored.
                        if (mTvLocation != null) {
                            if (MapUtil.isLocationValid(location) && !TextUtils.isEmpty(location.getAddress())) {
                                mTvLocation.setText(location.getAddress());
                                mCurrCenter = LatLngConvertUtil.getLatLng(location);
                                addSafeAreaOverlay(mCurrCenter);
                                LocationHelper.stopLocation();
                            } else {
                                ToastUtil.shortToast(R.string.safe_area_locate_failed);
                                mTvLocation.setText(R.string.safe_area_locate_failed_tips);
                            }
                        }
                    }
                });
            }

            @Override
            public void permissionUnGranted() {
                mTvLocation.setText(R.string.safe_area_locate_failed_tips);
            }
        });
    }

    private int mLastRadius;

    @OnClick({R.id.tv_confirm, R.id.tv_cancel, R.id.tv_add_new, R.id.et_name, R.id.location_area,
            R.id.radius_area, R.id.iv_clear_radius, R.id.iv_clear_name, R.id.tv_location, R.id.iv_clear_location, R.id.iv_location,
            R.id.tv_radius})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // Confirm commits the wheel choice, so mLastRadius follows the current radius and
                // later reverts keep it. The numeric flag is overwritten by setRadiusTextView,
                // which compares the wheel's label with the baseline text, unless the wheel
                // returns null text.
                isRadiusChanged = mCurrRadius != bundleRadius;
                mLastRadius = mCurrRadius;
                setRadiusTextView(mWheelRadius.getSelectedText());
                mRadiusSelect.setVisibility(View.INVISIBLE);
                changeSaveStatus();
                break;
            case R.id.tv_cancel:
                restoreRadiusData();
                break;
            case R.id.tv_add_new:
                // Counts the current device's locally stored areas of the "other" category. At 3
                // or more it refuses; with a null list there is no limit. Otherwise it opens a
                // fresh instance of this screen, with no arguments and so in add mode, and closes
                // this one.
                List<SafeGuard> list = DeviceManager.getLocalSafeGuardListByDeviceId(DeviceManager.curDevice.deviceId);
                if (list != null) {
                    int count = 0;
                    for (SafeGuard sg : list) {
                        if (SafeGuard.TYPE_SAFEGUARD_OTHER.equals(sg.category)) {
                            count++;
                        }
                    }
                    if (count >= 3) {
                        ToastUtil.shortToast("最多只能添加3个额外的安全区");
                        break;
                    }
                }
                ToastUtil.shortToast(R.string.add_new_safe_area_tips);
                startFragment(SafeAreaFragment.class);
                finish();
                break;
            case R.id.et_name:
                restoreRadiusData();
                break;
            case R.id.iv_clear_name:
                mEtName.setText("");
                break;
            // Opens the search screen; the chosen place comes back as a SearchEvent handled in
            // onEvent.
            case R.id.location_area:
            case R.id.tv_location:
                InputBoardUtil.hideInputBoard(mEtName);
                restoreRadiusData();
                SearchAreaFragment.start(this, rootView);
                break;
            case R.id.iv_location:
                requestLocation();
                break;

            case R.id.iv_clear_location:
                mTvLocation.setText("");
                break;
            case R.id.radius_area:
            case R.id.tv_radius:
                InputBoardUtil.hideInputBoard(mEtName);
                // Positions the wheel on the current radius before showing the picker.
                setWheelRadiusDefault();
                mRadiusSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_clear_radius:
                // An empty text counts as a radius change and leaves the radius text empty, so
                // the right button turns to a disabled save.
                setRadiusTextView("");
                mWheelRadius.setVisibility(View.VISIBLE);
                changeSaveStatus();
                break;
        }
    }

    /**
     * Selects the option equal to mCurrRadius. When the radius is 0 or below, or matches no
     * option, it selects the middle index instead: with 5 options, 5 / 2 = 2.
     */
    private void setWheelRadiusDefault() {
        int defaultIndex = -1;
        for (int i = 0; i < radiusOptions.length; i++) {
            if (mCurrRadius > 0 && mCurrRadius == radiusOptions[i]) {
                defaultIndex = i;
                break;
            }
        }
        if (mCurrRadius <= 0 || defaultIndex < 0) {
            mWheelRadius.setDefault(radiusOptions.length / 2);
        } else mWheelRadius.setDefault(defaultIndex);
    }

    /**
     * EventBus callback with a place picked in the search screen. Its title becomes the address
     * and its point becomes the centre. Once the view is gone (mTvLocation unbound) it is ignored.
     */
    public void onEvent(SearchEvent event) {
        if (event != null && event.getSearchPoiInfo() != null && mTvLocation != null) {
            SearchPoiInfo searchPoiInfo = event.getSearchPoiInfo();
            // Setting the text fires the address watcher, which updates the change flag and the
            // save button.
            mTvLocation.setText(searchPoiInfo.getTitle());
            mCurrCenter = searchPoiInfo.getLatLng();
            addSafeAreaOverlay(mCurrCenter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view is
        // bound; onEvent checks mTvLocation for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding here sets the view fields before onViewCreated uses them.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In edit mode this removes the first listed overlay whose safeguard name equals the
        // original name, so the stored copy of the area is not drawn next to the live circle. The
        // live circle is drawn again afterwards.
        if (!TextUtils.isEmpty(bundleName) && safeguardOverlayList.size() > 0) {
            int size = safeguardOverlayList.size();
            for (int i = 0; i < size; i++) {
                SafeGuardOverlay sgo = safeguardOverlayList.get(i);
                SafeGuard sg = sgo.getSafeGuard();
                if (sg != null && sg.name.equals(bundleName)) {
                    safeguardOverlayList.remove(i);
                    break;
                }
            }
        }
        addSafeAreaOverlay(mCurrCenter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates when the screen pauses, including ones from a fix that never
        // succeeded.
        LocationHelper.stopLocation();
    }

    /**
     * Drops the wheel preview: the radius goes back to the last confirmed value and the picker is
     * hidden. setRadiusTextView recomputes the change flag from the label, and then the circle and
     * the button are refreshed.
     */
    private void restoreRadiusData() {
        mCurrRadius = mLastRadius;
        isRadiusChanged = mCurrRadius != bundleRadius;
        mRadiusSelect.setVisibility(View.INVISIBLE);
        setRadiusTextView(mLastRadius);
        addSafeAreaOverlay(mCurrCenter);
        changeSaveStatus();
    }

    @Override
    protected String getTitleTxt() {
        // Depends on mSafeAreaId, so it only gives the edit title after getBundleAttr has run.
        return !TextUtils.isEmpty(mSafeAreaId) ? ResUtil.getString(R.string.modify_safe_area) : ResUtil.getString(R.string.add_safe_area);
    }

    @Override
    protected String getRightTxt() {
        return ResUtil.getString(R.string.save);
    }

    @Override
    protected View.OnClickListener rightBtnClick() {
        // When canRightClick is false a click is ignored; otherwise isClear decides between the
        // delete confirmation and saving.
        return new LimitClickOnClickListener(1000) {
            @Override
            public void onLimitClick(View v) {
                if (canRightClick) {
                    if (isClear) {
                        showDeleteSafeArea();
                    } else {
                        addSafeArea();
                    }
                }
            }
        };
    }

    private void showDeleteSafeArea() {
        // Only the confirm choice deletes; cancelling leaves everything as it was.
        DialogHelper.showChooseHintDialog(getActivity(), ResUtil.getString(R.string.clear_safe_area_confirm), new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                deleteSafeArea();
            }

            @Override
            public void onChooseCancel() {

            }
        }, false, false);
    }

    /**
     * Does nothing without a centre, with radius 0 or without a map. Otherwise it clears the map
     * and builds a temporary SafeGuard from the current name, radius and centre. Before adding the
     * new overlay it removes the first listed overlay whose hasCenter() is true, so repeated calls
     * replace the circle instead of stacking copies.
     */
    private void addSafeAreaOverlay(LatLng center) {
        if (center != null && mCurrRadius != 0 && mMap != null) {
            mMap.clear();
            SafeGuard sg = new SafeGuard();
            sg.name = (mEtName != null && mEtName.getText() != null ? mEtName.getText().toString() : "");
            sg.radius = String.valueOf(mCurrRadius);
            sg.setLat(center.latitude);
            sg.setLon(center.longitude);
            SafeGuardOverlay sgo = new SafeGuardOverlay(sg, true);
            if (safeguardOverlayList == null) {
                safeguardOverlayList = new ArrayList<>();
            } else if (safeguardOverlayList.size() > 0) {
                int size = safeguardOverlayList.size();
                for (int i = 0; i < size; i++) {
                    SafeGuardOverlay sgo1 = safeguardOverlayList.get(i);
                    if (sgo1.hasCenter()) {
                        safeguardOverlayList.remove(i);
                        break;
                    }
                }
            }
            addSafeGuardOverlay(sgo);
        }
    }


    /**
     * Needs a current device. The name and address must be non-empty, and the address must not be
     * the locating text or the failure tip. The request starts from PosterUtil's base parameters;
     * edit mode sends SafeGuard.modify with guardId, and add mode sends SafeGuard.add.
     */
    private void addSafeArea() {
        if (DeviceManager.curDevice != null) {
            String name = "";
            if (mEtName.getText() != null) {
                name = mEtName.getText().toString();
            }
            String address = "";
            if (mTvLocation.getText() != null) {
                address = mTvLocation.getText().toString();
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.shortToast("安全区名字为空");
            } else if (TextUtils.isEmpty(address)) {
                ToastUtil.shortToast("安全区地址为空");
            } else if (address.equals(ResUtil.getString(R.string.safe_area_locate_failed_tips)) || address.equals(ResUtil.getString(R.string.locating))) {
                ToastUtil.shortToast("安全区地址没获取到");
            } else {
                showCancelableProgress();
                JSONObject data = PosterUtil.getParamBuild2();
                try {
                    data.put("userId", UserManager.getUserId());
                    data.put("deviceId", DeviceManager.curDevice.deviceId);
                    if (!TextUtils.isEmpty(mSafeAreaId)) {//修改安全区
                        data.put("cmd", "SafeGuard.modify");
                        data.put("guardId", mSafeAreaId);
                    } else {//添加安全区
                        data.put("cmd", "SafeGuard.add");
                    }
                    // A copy of the name is kept for the success toast, because the callback runs
                    // after the request returns.
                    final String finalName = name;
                    data.put("category", mCategory);//安全区类型
                    data.put("name", name);//安全区名称
                    data.put("lon", mCurrCenter.longitude);//安全区中心经度
                    data.put("lat", mCurrCenter.latitude);//安全区中心纬度
                    data.put("radius", mCurrRadius);//半径
                    data.put("desc", address);//地址
                    RetrofitUtils.post(data.toString(), new LorleMexSubscriber<SafeGuard>() {
                        @Override
                        public void onSucceed(SafeGuard safeGuard) {
                            StatisticsUtil.appStartType(getActivity(), "Add_SafeArea_Success");
                            if (!TextUtils.isEmpty(mSafeAreaId)) {//修改安全区
                                ToastUtil.shortToast(String.format(ResUtil.getString(R.string.safe_area_modify_succeed), finalName));
                            } else {//添加安全区
                                ToastUtil.shortToast(String.format(ResUtil.getString(R.string.safe_area_save_succeed), finalName));
                            }
                            if (safeGuard != null) {
                                DeviceManager.addSafeguard(DeviceManager.curDevice.deviceId, safeGuard);
                            }
                            dismissProgress();
                            finish();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            dismissProgress();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With an id it posts SafeGuard.del with the id as ids. On success it removes the area locally
     * by device, id and category and closes; on failure it shows a toast and stays open. Without
     * an id there is nothing on the server, so it just closes.
     */
    private void deleteSafeArea() {
        if (!TextUtils.isEmpty(mSafeAreaId)) {
            JSONObject data = PosterUtil.getParamBuild2();
            try {
                data.put("cmd", "SafeGuard.del");
                data.put("ids", mSafeAreaId);
                data.put("deviceId", DeviceManager.curDevice.deviceId);
                RetrofitUtils.post(data.toString(), new LorleMexSubscriber<Integer>() {
                    @Override
                    public void onSucceed(Integer o) {
                        DeviceManager.delSafeguard(DeviceManager.curDevice.deviceId, mSafeAreaId, mCategory);
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        ToastUtil.shortToast("删除失败");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which the null checks in the async callbacks rely
        // on.
        ButterKnife.unbind(this);
    }
}
