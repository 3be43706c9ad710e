/*
 * Connects the contact screen's views and click handlers after its layout is inflated, and clears
 * those view fields when the screen is torn down. bind finds six views by resource ID through the
 * finder and casts each into the matching field on the target. It also gives the confirm and
 * delete views a listener that forwards to the target's single onClick. unbind is meant to follow
 * bind; it nulls the same six fields so the target stops referencing the views.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

public class ContactManagerActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.ContactManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the given description, when the ID is absent from the layout,
    // so every one of these views must exist.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
    target.mEtNickname = finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = finder.castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
    // The debouncing wrapper drops a further click that arrives before the current one has been
    // handled, so onClick is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_delete_contact, "field 'mTvDeleteContact' and method 'onClick'");
    target.mTvDeleteContact = finder.castView(view, R.id.tv_delete_contact, "field 'mTvDeleteContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_contact_hint, "field 'mTvAddContactHint'");
    target.mTvAddContactHint = finder.castView(view, R.id.tv_add_contact_hint, "field 'mTvAddContactHint'");
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields that bind assigned, in the same order.
    target.mViewpager = null;
    target.mEtNickname = null;
    target.mEtPhone = null;
    target.mTvConfirm = null;
    target.mTvDeleteContact = null;
    target.mTvAddContactHint = null;
  }
}
