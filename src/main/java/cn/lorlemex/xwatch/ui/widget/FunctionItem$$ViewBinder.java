/*
 * Binds FunctionItem's five annotated view fields. bind looks up each id under the source view,
 * requiring it to exist, and casts it into the target's package-private field; the description
 * string names that field for the failure message. unbind sets all five back to null.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class FunctionItem$$ViewBinder<T extends FunctionItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_func, "field 'mIVFunc'");
    target.mIVFunc = finder.castView(view, R.id.iv_func, "field 'mIVFunc'");
    view = finder.findRequiredView(source, R.id.tv_desc1, "field 'mTVDesc1'");
    target.mTVDesc1 = finder.castView(view, R.id.tv_desc1, "field 'mTVDesc1'");
    view = finder.findRequiredView(source, R.id.tv_desc2, "field 'mTVDesc2'");
    target.mTVDesc2 = finder.castView(view, R.id.tv_desc2, "field 'mTVDesc2'");
    view = finder.findRequiredView(source, R.id.tv_name_func, "field 'mTVNameFunc'");
    target.mTVNameFunc = finder.castView(view, R.id.tv_name_func, "field 'mTVNameFunc'");
    view = finder.findRequiredView(source, R.id.iv_red_dot, "field 'mIVRedDot'");
    target.mIVRedDot = finder.castView(view, R.id.iv_red_dot, "field 'mIVRedDot'");
  }

  /**
   * After this the item holds no view references. In FunctionItem, only setAlpha checks for this
   * null state.
   */
  @Override public void unbind(T target) {
    target.mIVFunc = null;
    target.mTVDesc1 = null;
    target.mTVDesc2 = null;
    target.mTVNameFunc = null;
    target.mIVRedDot = null;
  }
}
