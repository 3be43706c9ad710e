/*
 * On bind, assigns the view with id container in source to MainActivity's mDrawerLayout, cast to
 * the field's type; on unbind, sets that field back to null.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class MainActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.container, "field 'mDrawerLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mDrawerLayout = null;
  }
}
