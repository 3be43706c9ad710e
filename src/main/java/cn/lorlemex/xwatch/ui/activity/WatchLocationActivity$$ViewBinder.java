/*
 * Binds the location screen's two text views, the message line and the address line, after the
 * parent binder has bound the map screen's views. Unbind clears the parent's fields first, then
 * these two.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapActivity$$ViewBinder;

public class WatchLocationActivity$$ViewBinder<T extends WatchLocationActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so a
    // renamed id breaks at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.tv_content, "field 'mTvContent'");
    view = finder.findRequiredView(source, R.id.tv_addr, "field 'mTvAddr'");
    target.mTvAddr = finder.castView(view, R.id.tv_addr, "field 'mTvAddr'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTvContent = null;
    target.mTvAddr = null;
  }
}
