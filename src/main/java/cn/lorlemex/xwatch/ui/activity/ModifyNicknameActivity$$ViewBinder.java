/*
 * Connects the nickname screen to its layout. bind looks up the required view with id tv_nickname,
 * casts it and stores it in mEtNickname. unbind sets that field back to null.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class ModifyNicknameActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.ModifyNicknameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
    target.mEtNickname = finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
  }

  @Override
  public void unbind(T target) {
    target.mEtNickname = null;
  }
}
