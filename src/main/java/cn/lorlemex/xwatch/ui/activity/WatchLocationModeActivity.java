/*
 * Lets the user pick one of three watch location modes, stored as "normal", "fast" or "savepower",
 * and marks the chosen row with a tick. The config comes from the "data" extra or else from the
 * presenter, which reports back through getDataSuccess or getDataError; until then a loading
 * animation stands in for the list. A click records the previous mode, ticks the new row and sends
 * the config to the presenter, unless the mode equals the config's current one. updateError rolls
 * the tick and the config back to the recorded mode.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.DeviceConfig;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.WatchLocationModePresenter;
import cn.lorlemex.xwatch.ui.view.IWatchLocationModeView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;

/**
 * 定位模式
 *
 */
public class WatchLocationModeActivity extends BaseNavTitleActivity implements View.OnClickListener, IWatchLocationModeView {


    @Bind(R.id.iv_optimal_location_mode)       //定位模式 强制定位模式(打勾或者无)
    ImageView mIvOptimalLocationMode;
    @Bind(R.id.iv_hf_location_mode)     //定位模式 高频定位模式
    ImageView mIvHfLocationMode;
    @Bind(R.id.iv_power_saving_mode)    //定位模式 省电定位模式
    ImageView mIvPowerSavingMode;
    @Bind(R.id.ll_location_mode)
    LinearLayout mLlLocationMode;
    @Bind(R.id.iv_loading)
    ImageView mIvLoading;
    @Bind(R.id.rl_normal_location_mode)
    RelativeLayout mRlNormalLocationMode;
    @Bind(R.id.rl_hf_location_mode)
    RelativeLayout mRlHfLocationMode;
    @Bind(R.id.rl_power_saving_mode)
    RelativeLayout mRlPowerSavingMode;

    /**
     * Built with this activity as its view, so its results come back through the
     * IWatchLocationModeView methods below.
     */
    private WatchLocationModePresenter mPresenter = new WatchLocationModePresenter(this);

    /**
     * Mode held before the latest click; updateError restores it.
     */
    private String lastWatchLocationMode;
    /**
     * Mode currently ticked; null until a row is ticked.
     */
    private String mWatchLocationMode = null;

    private AnimationDrawable mAnimationDrawable;
    private DeviceConfig mDeviceConfig;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_watch_location_mode);

        // Binding must follow setContentView, because it looks views up in the inflated layout.
        ButterKnife.bind(this);
        initTitleView();
        // The list stays hidden until getDataSuccess shows it.
        mLlLocationMode.setVisibility(View.GONE);

        // The cast requires the loading view's background to be an AnimationDrawable. Starting the
        // animation is posted so that it runs once the view is attached.
        mAnimationDrawable = (AnimationDrawable) mIvLoading.getBackground();
        mIvLoading.post(new Runnable() {
            public void run() {
                mAnimationDrawable.start();
            }
        });
        //数据
        mDeviceConfig = (DeviceConfig) getIntent().getSerializableExtra("data");
        if(mDeviceConfig != null){
            getDataSuccess(mDeviceConfig);
        }else{
            mPresenter.getData();
        }

    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_location_mode));
    }

    @OnClick({ R.id.rl_normal_location_mode, R.id.rl_hf_location_mode,R.id.rl_power_saving_mode})
    @Override
    public void onClick(View v) {
        // Saved before changeCheckIv overwrites the mode, so a failed update can restore it.
        lastWatchLocationMode = mWatchLocationMode;
        switch (v.getId()) {
            case R.id.rl_normal_location_mode:
            case R.id.rl_hf_location_mode:
            case R.id.rl_power_saving_mode:
                changeCheckIv(v);
                break;
        }

        // Tapping the mode the config already holds sends nothing; e.g. with config mode "fast",
        // tapping the fast row returns here. The comparison is exact, unlike the trimmed match in
        // getDataSuccess.
        if (mWatchLocationMode != null && mDeviceConfig != null && mWatchLocationMode.equals(mDeviceConfig.getMode())) {
            mDeviceConfig.setMode(mWatchLocationMode);
            return;
        }

        // With no loaded config, a new one carrying only the mode is created and kept for later
        // clicks and for rollback.
        if(mDeviceConfig == null){
            mDeviceConfig = new DeviceConfig();
            mDeviceConfig.setMode(mWatchLocationMode);
            mPresenter.update(mDeviceConfig);
        }else{
            mDeviceConfig.setMode(mWatchLocationMode);
            mPresenter.update(mDeviceConfig);
        }

    }

    private void changeCheckIv(View v) {
        // All three ticks are hidden first, so at most one shows. A view that is none of the three
        // rows, as updateError passes, leaves all hidden and the mode unchanged.
        mIvHfLocationMode.setVisibility(View.INVISIBLE);
        mIvPowerSavingMode.setVisibility(View.INVISIBLE);
        mIvOptimalLocationMode.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.rl_normal_location_mode://强制定位
                mIvOptimalLocationMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "normal";
                // Statistics events also fire when getDataSuccess or updateError calls this
                // method, not only on taps.
                StatisticsUtil.onEvent(this, "LocatingStrategy_Normal");
                break;

            case R.id.rl_hf_location_mode:
                mIvHfLocationMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "fast";
                StatisticsUtil.onEvent(this, "LocatingStrategy_HighFrequency");
                break;

            case R.id.rl_power_saving_mode:
                mIvPowerSavingMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "savepower";
                StatisticsUtil.onEvent(this, "LocatingStrategy_PowerSaving");
                break;
        }
    }

    @Override
    public void getDataSuccess(DeviceConfig deviceConfig) {
        if(deviceConfig != null){
            mDeviceConfig = deviceConfig;
            // Whitespace is trimmed before matching. Any other value, or none, leaves every tick
            // hidden.
            switch (deviceConfig.getMode() == null ? "" : deviceConfig.getMode().trim()) {
                case "normal":
                    changeCheckIv(mRlNormalLocationMode);
                    break;
                case "fast":
                    changeCheckIv(mRlHfLocationMode);
                    break;
                case "savepower":
                    changeCheckIv(mRlPowerSavingMode);
                    break;
            }
        }else {
            // A null config ticks "normal" but leaves mDeviceConfig unchanged and sends no update.
            changeCheckIv(mRlNormalLocationMode);
        }
        // Both branches show the list and stop showing the loader.
        mLlLocationMode.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void getDataError() {
        // On error, both list and loader are hidden, leaving an empty screen with no retry here.
        mLlLocationMode.setVisibility(View.GONE);
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void updateError() {
        // Puts the tick, the mode and the config's mode back to the value held before the failed
        // click. With none held (an unknown or absent loaded mode), every tick is hidden again.
        mWatchLocationMode = lastWatchLocationMode;
        // mDeviceConfig is not null here, since onClick sets or creates it before any update is
        // sent.
        mDeviceConfig.setMode(lastWatchLocationMode);
        switch (lastWatchLocationMode == null ? "" : lastWatchLocationMode) {
            case "normal":
                changeCheckIv(mRlNormalLocationMode);
                break;
            case "fast":
                changeCheckIv(mRlHfLocationMode);
                break;
            case "savepower":
                changeCheckIv(mRlPowerSavingMode);
                break;
            default:
                changeCheckIv(mLlLocationMode);
                break;
        }
    }

    @Override
    public void updateSuccess() {
    }

    @Override
    public void showLoadingView() {
        try {
            // Failures to show the dialog are only printed, and loadingDialog then keeps its
            // earlier value.
            loadingDialog = DialogHelper.showLoadingDialog(this, false, false, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoadingView() {
        try {
            // Null when the dialog was never shown; dismissing again after an earlier hide is
            // wrapped in the same catch.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
