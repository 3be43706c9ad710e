/*
 * Binds the three TextViews of a PointPathViewHolder from tv_number, tv_position and tv_stay_time,
 * and clears them again in unbind.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class PointPathRCVAdapter$PointPathViewHolder$$ViewBinder<T extends PointPathRCVAdapter.PointPathViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent and names the field in its message, so a layout
    // missing one of these views is caught at bind time.
    view = finder.findRequiredView(source, R.id.tv_number, "field 'mTVNumber'");
    target.mTVNumber = finder.castView(view, R.id.tv_number, "field 'mTVNumber'");
    view = finder.findRequiredView(source, R.id.tv_position, "field 'mTVPosition'");
    target.mTVPosition = finder.castView(view, R.id.tv_position, "field 'mTVPosition'");
    view = finder.findRequiredView(source, R.id.tv_stay_time, "field 'mTVStayTime'");
    target.mTVStayTime = finder.castView(view, R.id.tv_stay_time, "field 'mTVStayTime'");
  }

  @Override public void unbind(T target) {
    // Setting the fields to null lets the holder drop its references to the row's views.
    target.mTVNumber = null;
    target.mTVPosition = null;
    target.mTVStayTime = null;
  }
}
