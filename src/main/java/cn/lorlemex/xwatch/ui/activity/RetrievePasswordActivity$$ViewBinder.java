/*
 * Binds the views of the retrieve-password screen onto the activity's fields and later clears
 * them. The bind step looks up each layout id in the source and casts the view to the field's
 * declared type. The unbind step drops those references so the views can be collected once the
 * screen is gone.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.ExtEditText;

public class RetrievePasswordActivity$$ViewBinder<T extends RetrievePasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the ten views is required. If one is missing, the lookup fails and the description
   * string names the field in the error. The cast then fits the view to the field's declared type,
   * such as ExtEditText for the password field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cartoon, "field 'mIvCartoon'");
    target.mIvCartoon = finder.castView(view, R.id.iv_cartoon, "field 'mIvCartoon'");
    view = finder.findRequiredView(source, R.id.bubble_tip, "field 'mBubbleTip'");
    target.mBubbleTip = finder.castView(view, R.id.bubble_tip, "field 'mBubbleTip'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'mEtSmsCode'");
    target.mEtSmsCode = finder.castView(view, R.id.et_sms_code, "field 'mEtSmsCode'");
    view = finder.findRequiredView(source, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    target.mTvGetSmsCode = finder.castView(view, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    view = finder.findRequiredView(source, R.id.ll_sms_code, "field 'mLlSmsCode'");
    target.mLlSmsCode = finder.castView(view, R.id.ll_sms_code, "field 'mLlSmsCode'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mTvRegister'");
    target.mTvRegister = finder.castView(view, R.id.tv_register, "field 'mTvRegister'");
    view = finder.findRequiredView(source, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    target.mTvExtraEnter = finder.castView(view, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
  }

  /**
   * Nulls the same ten fields set in bind. After this, any code in the activity that touches them
   * must first check for null.
   */
  @Override public void unbind(T target) {
    target.mIvCartoon = null;
    target.mBubbleTip = null;
    target.mEtPhone = null;
    target.mEtSmsCode = null;
    target.mTvGetSmsCode = null;
    target.mLlSmsCode = null;
    target.mEtPassword = null;
    target.mTvLogin = null;
    target.mTvRegister = null;
    target.mTvExtraEnter = null;
  }
}
