/*
 * Binds the four time wheels and the delete text view of ModifyClassDisableActivity from its
 * layout, and routes clicks on the delete view to onDelete. ButterKnife.bind calls bind() after
 * the content view is set, and ButterKnife.unbind calls unbind() to null the same five fields.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.TimeWheelView;

public class ModifyClassDisableActivity$$ViewBinder<T extends ModifyClassDisableActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
    target.mWheelViewLeftHour = finder.castView(view, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
    view = finder.findRequiredView(source, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
    target.mWheelViewLeftMinute = finder.castView(view, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
    view = finder.findRequiredView(source, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
    target.mWheelViewRightHour = finder.castView(view, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
    view = finder.findRequiredView(source, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
    target.mWheelViewRightMinute = finder.castView(view, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
    // One lookup serves both the field and the click handler. findRequiredView throws with this
    // description if the id is not in the layout.
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onDelete'");
    target.mTvDelete = finder.castView(view, R.id.tv_delete, "field 'mTvDelete'");
    // DebouncingOnClickListener drops a click that comes right after an earlier one, so a double
    // tap triggers onDelete once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDelete(p0);
      }
    });
  }

  /**
   * Drops the view references so the destroyed activity no longer holds them. The click listener
   * stays on the view.
   */
  @Override public void unbind(T target) {
    target.mWheelViewLeftHour = null;
    target.mWheelViewLeftMinute = null;
    target.mWheelViewRightHour = null;
    target.mWheelViewRightMinute = null;
    target.mTvDelete = null;
  }
}
