/*
 * Copies seven views out of the inflated layout into LoginActivity's bound fields, and clears them
 * again. bind looks up each id in source through the finder, casts the view to the field's
 * declared type and assigns it. unbind sets the same seven fields back to null, so any later
 * access sees null.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class LoginActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error the finder raises when an id is missing from the
    // layout or its view cannot be cast. One failing id stops bind partway and leaves the later
    // fields unset.
    view = finder.findRequiredView(source, R.id.bubble_tip, "field 'mBubbleTip'");
    target.mBubbleTip = finder.castView(view, R.id.bubble_tip, "field 'mBubbleTip'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mTvRegister'");
    target.mTvRegister = finder.castView(view, R.id.tv_register, "field 'mTvRegister'");
    view = finder.findRequiredView(source, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    target.mTvExtraEnter = finder.castView(view, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    view = finder.findRequiredView(source, R.id.iv_cartoon, "field 'mIvCartoon'");
    target.mIvCartoon = finder.castView(view, R.id.iv_cartoon, "field 'mIvCartoon'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the set of fields that bind fills, so the two lists must change together when
    // a bound view is added or removed.
    target.mBubbleTip = null;
    target.mEtPhone = null;
    target.mEtPassword = null;
    target.mTvLogin = null;
    target.mTvRegister = null;
    target.mTvExtraEnter = null;
    target.mIvCartoon = null;
  }
}
