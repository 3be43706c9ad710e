/*
 * Looks up the tv_current_phone view in the SIM card screen's layout, casts it into
 * mTvCurrentPhone, and clears that field on unbind.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class ReplaceSIMCardActivity$$ViewBinder<T extends ReplaceSIMCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_current_phone, "field 'mTvCurrentPhone'");
    target.mTvCurrentPhone = finder.castView(view, R.id.tv_current_phone, "field 'mTvCurrentPhone'");
  }

  @Override public void unbind(T target) {
    target.mTvCurrentPhone = null;
  }
}
