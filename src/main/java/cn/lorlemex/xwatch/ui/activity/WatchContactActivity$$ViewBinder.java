/*
 * Assigns the recycler_view view to WatchContactActivity's mRecyclerViewContact when
 * ButterKnife.bind runs, failing with the quoted field name if the view is absent, and clears the
 * field again on unbind.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import cn.lorlemex.xwatch.R;

// Generated code from Butter Knife. Do not modify!
public class WatchContactActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.WatchContactActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerViewContact'");
    target.mRecyclerViewContact = finder.castView(view, R.id.recycler_view, "field 'mRecyclerViewContact'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewContact = null;
  }
}
