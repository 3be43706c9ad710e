/*
 * Connects the theme screen to its layout. bind stores the tv_panda and tv_duck TextViews in
 * mTvPanda and mTvDuck. It sends their clicks to pandaTheme and duckTheme through
 * DebouncingOnClickListener, which ignores taps that come too soon after another. unbind nulls
 * both fields but leaves the click listeners on the views.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

public class PeelingActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.PeelingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_panda, "field 'mTvPanda' and method 'pandaTheme'");
    target.mTvPanda = finder.castView(view, R.id.tv_panda, "field 'mTvPanda'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.pandaTheme(p0);
        }
      });
    // view is reused, and the panda listener has already been attached to the previous view.
    view = finder.findRequiredView(source, R.id.tv_duck, "field 'mTvDuck' and method 'duckTheme'");
    target.mTvDuck = finder.castView(view, R.id.tv_duck, "field 'mTvDuck'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.duckTheme(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTvPanda = null;
    target.mTvDuck = null;
  }
}
