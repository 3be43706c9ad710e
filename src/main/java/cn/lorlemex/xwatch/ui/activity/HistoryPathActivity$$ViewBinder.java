/*
 * Binds HistoryPathActivity's layout to its fields and click handlers, after the base map binder
 * has bound its own views. bind finds each required view in source by id, casts it to the field's
 * type and stores it on target. Three of the views also get debounced click listeners that call
 * the activity's page-left, page-right and show/hide methods. unbind clears the same eleven fields
 * so the activity stops holding the views.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapActivity$$ViewBinder;

public class HistoryPathActivity$$ViewBinder<T extends HistoryPathActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass runs first, so the base map views are bound before this class adds its own.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when source has no view with this id; the quoted text only labels
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'mLLBottom'");
    target.mLLBottom = finder.castView(view, R.id.ll_bottom, "field 'mLLBottom'");
    view = finder.findRequiredView(source, R.id.iv_recode_page_left, "field 'mIVPageLeft' and method 'toLeftPage'");
    target.mIVPageLeft = finder.castView(view, R.id.iv_recode_page_left, "field 'mIVPageLeft'");
    // DebouncingOnClickListener drops further clicks until a posted reset has run, so a quick
    // double tap calls toLeftPage only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toLeftPage();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_recode_page_right, "field 'mIVPageRight' and method 'toRightPage'");
    target.mIVPageRight = finder.castView(view, R.id.iv_recode_page_right, "field 'mIVPageRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toRightPage();
        }
      });
    view = finder.findRequiredView(source, R.id.vp_path_point, "field 'mVPPathPoint'");
    target.mVPPathPoint = finder.castView(view, R.id.vp_path_point, "field 'mVPPathPoint'");
    view = finder.findRequiredView(source, R.id.iv_show_or_hide, "field 'mIVShowOrHide' and method 'showOrHideDetailsPath'");
    target.mIVShowOrHide = finder.castView(view, R.id.iv_show_or_hide, "field 'mIVShowOrHide'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showOrHideDetailsPath();
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.vp_calendar, "field 'mVPCalendar'");
    target.mVPCalendar = finder.castView(view, R.id.vp_calendar, "field 'mVPCalendar'");
    view = finder.findRequiredView(source, R.id.recycler_view_path_point, "field 'mRecyclerViewPathPoint'");
    target.mRecyclerViewPathPoint = finder.castView(view, R.id.recycler_view_path_point, "field 'mRecyclerViewPathPoint'");
    view = finder.findRequiredView(source, R.id.rl_path_point, "field 'mRLPathPoint'");
    target.mRLPathPoint = finder.castView(view, R.id.rl_path_point, "field 'mRLPathPoint'");
    view = finder.findRequiredView(source, R.id.ll_path_daily, "field 'mLLPathDaily'");
    target.mLLPathDaily = finder.castView(view, R.id.ll_path_daily, "field 'mLLPathDaily'");
    view = finder.findRequiredView(source, R.id.v_bg_title, "field 'mVBgTitle'");
    // mVBgTitle is declared as a plain View, so no cast is needed.
    target.mVBgTitle = view;
  }

  @Override public void unbind(T target) {
    // Clears the base fields through the superclass, then nulls every field that bind set here.
    super.unbind(target);

    target.mLLBottom = null;
    target.mIVPageLeft = null;
    target.mIVPageRight = null;
    target.mVPPathPoint = null;
    target.mIVShowOrHide = null;
    target.mTitleBar = null;
    target.mVPCalendar = null;
    target.mRecyclerViewPathPoint = null;
    target.mRLPathPoint = null;
    target.mLLPathDaily = null;
    target.mVBgTitle = null;
  }
}
