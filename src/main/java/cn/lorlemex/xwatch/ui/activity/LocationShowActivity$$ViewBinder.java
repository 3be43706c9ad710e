/*
 * Wires LocationShowActivity's views and tap handlers to its layout. bind runs the base map binder
 * first, then looks up each required view by id from the source and casts it into the matching
 * target field. Where a method is named, it attaches a debounced click listener that calls that
 * handler on the activity. unbind clears the same fields after the base unbind.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapActivity$$ViewBinder;

public class LocationShowActivity$$ViewBinder<T extends LocationShowActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base map binder runs first, so the inherited map fields are set before this class's own
    // views are looked up.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the id is missing from the inflated layout, so every view listed
    // here must exist in activity_location_show.
    view = finder.findRequiredView(source, R.id.tv_brief_location, "field 'mTVBriefLocation'");
    target.mTVBriefLocation = finder.castView(view, R.id.tv_brief_location, "field 'mTVBriefLocation'");
    view = finder.findRequiredView(source, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    target.mTVDetailsLocation = finder.castView(view, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    // A single lookup serves both the field and the click handler, so the description names both;
    // it appears in the error if the view is missing.
    view = finder.findRequiredView(source, R.id.iv_fix_phone_location, "field 'mIvPhoneLocate' and method 'fixPhoneLocation'");
    target.mIvPhoneLocate = finder.castView(view, R.id.iv_fix_phone_location, "field 'mIvPhoneLocate'");
    // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so a double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fixPhoneLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.nav_area, "field 'mNavArea'");
    target.mNavArea = finder.castView(view, R.id.nav_area, "field 'mNavArea'");
    // android.R.id.content is the platform's window content frame, so rootView is the whole screen
    // content rather than a view from this layout.
    view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.tv_locate_getting, "field 'mTvLocateGetting'");
    target.mTvLocateGetting = finder.castView(view, R.id.tv_locate_getting, "field 'mTvLocateGetting'");
    // Views bound only for a click handler get no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.title_left_area, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_be_there, "method 'beThere'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.beThere();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_fix_watch_location, "method 'fixWatchLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fixWatchLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_history_path, "method 'historyPath'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.historyPath();
      }
    });
  }

  /**
   * Only the six fields are nulled; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTVBriefLocation = null;
    target.mTVDetailsLocation = null;
    target.mIvPhoneLocate = null;
    target.mNavArea = null;
    target.rootView = null;
    target.mTvLocateGetting = null;
  }
}
