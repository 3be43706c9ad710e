/*
 * Connects the SIM card screen to its layout. bind stores the tv_confirm TextView in mTvConfirm
 * and the et_sim EditText in mEtSim. It sends clicks on the confirm view to target.onClick through
 * a DebouncingOnClickListener, which ignores rapid repeat taps. unbind nulls both fields.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

public class ModifySIMCardActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.ModifySIMCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = finder.castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
    // view still points at the confirm view here, so the listener goes on it before view is
    // reassigned to et_sim.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_sim, "field 'mEtSim'");
    target.mEtSim = finder.castView(view, R.id.et_sim, "field 'mEtSim'");
  }

  @Override
  public void unbind(T target) {
    target.mTvConfirm = null;
    target.mEtSim = null;
  }
}
