/*
 * ButterKnife binder that wires up MenuLeftFragment's views. It assigns the category list and
 * error icon fields, and routes clicks on the error icon, the add-device button, the setting entry
 * and the peeling entry to the fragment's matching methods through debouncing listeners.
 * findRequiredView fails if any of these ids is missing from the inflated layout.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;

public class MenuLeftFragment$$ViewBinder<T extends MenuLeftFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_left_menu, "field 'mSRCCategories'");
    target.mSRCCategories = finder.<SuperRecyclerView>castView(view, R.id.list_left_menu, "field 'mSRCCategories'");
    view = finder.findRequiredView(source, R.id.iv_err_net, "field 'mIVErrNet' and method 'refresh'");
    target.mIVErrNet = finder.<ImageView>castView(view, R.id.iv_err_net, "field 'mIVErrNet'");
    // The same view is both the mIVErrNet field and the source of refresh clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_device, "method 'addNewDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_setting, "method 'setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setting();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_peeling, "method 'peeling'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.peeling();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mSRCCategories = null;
    target.mIVErrNet = null;
  }
}
