/*
 * Binds the location-mode screen's ticks, list container and loading icon, plus three clickable
 * rows, onto the activity's fields. A click on any of the three rows is routed to the activity's
 * single onClick. Unbind nulls all eight fields. Unlike the location screen's binder, it has no
 * parent binder to call.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

public class WatchLocationModeActivity$$ViewBinder<T extends WatchLocationModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // Each findRequiredView fails with the quoted description when the id is absent from the
    // layout, so a layout change that drops an id breaks at bind time rather than leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.iv_optimal_location_mode, "field 'mIvOptimalLocationMode'");
    target.mIvOptimalLocationMode = finder.castView(view, R.id.iv_optimal_location_mode, "field 'mIvOptimalLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_hf_location_mode, "field 'mIvHfLocationMode'");
    target.mIvHfLocationMode = finder.castView(view, R.id.iv_hf_location_mode, "field 'mIvHfLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_power_saving_mode, "field 'mIvPowerSavingMode'");
    target.mIvPowerSavingMode = finder.castView(view, R.id.iv_power_saving_mode, "field 'mIvPowerSavingMode'");
    view = finder.findRequiredView(source, R.id.ll_location_mode, "field 'mLlLocationMode'");
    target.mLlLocationMode = finder.castView(view, R.id.ll_location_mode, "field 'mLlLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'mIvLoading'");
    target.mIvLoading = finder.castView(view, R.id.iv_loading, "field 'mIvLoading'");
    // Each row is bound both as a field and as a click source; the description names both so a
    // missing id reports both uses.
    view = finder.findRequiredView(source, R.id.rl_normal_location_mode, "field 'mRlNormalLocationMode' and method 'onClick'");
    target.mRlNormalLocationMode = finder.castView(view, R.id.rl_normal_location_mode, "field 'mRlNormalLocationMode'");
    // The debouncing listener ignores a click that comes before clicks are enabled again on the
    // main thread, so a fast double tap reaches onClick once. The row view itself is passed on,
    // and onClick reads its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_hf_location_mode, "field 'mRlHfLocationMode' and method 'onClick'");
    target.mRlHfLocationMode = finder.castView(view, R.id.rl_hf_location_mode, "field 'mRlHfLocationMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_power_saving_mode, "field 'mRlPowerSavingMode' and method 'onClick'");
    target.mRlPowerSavingMode = finder.castView(view, R.id.rl_power_saving_mode, "field 'mRlPowerSavingMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay set on the views.
   */
  @Override public void unbind(T target) {
    target.mIvOptimalLocationMode = null;
    target.mIvHfLocationMode = null;
    target.mIvPowerSavingMode = null;
    target.mLlLocationMode = null;
    target.mIvLoading = null;
    target.mRlNormalLocationMode = null;
    target.mRlHfLocationMode = null;
    target.mRlPowerSavingMode = null;
  }
}
