/*
 * Connects ClassDisableActivity to its layout. bind looks up the recycler, hint text and
 * network-error views by id, casts them and stores them in the activity's fields, and hooks a
 * debounced click on the error icon to ivErrNetClick. unbind clears the three fields, but the
 * click listener stays on the view.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;

public class ClassDisableActivity$$ViewBinder<T extends ClassDisableActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'mTvHint'");
    target.mTvHint = finder.castView(view, R.id.tv_hint, "field 'mTvHint'");
    view = finder.findRequiredView(source, R.id.view_error_net, "field 'mErrorNetView'");
    target.mErrorNetView = view;
    // The icon itself is not stored; it is looked up only so it can receive the click listener.
    view = finder.findRequiredView(source, R.id.iv_err_net, "method 'ivErrNetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivErrNetClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mTvHint = null;
    target.mErrorNetView = null;
  }
}
