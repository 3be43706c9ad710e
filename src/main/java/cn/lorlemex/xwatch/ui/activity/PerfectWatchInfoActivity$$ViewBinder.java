/*
 * Finds the activity's avatar image and its two text fields by view ID and stores them on the
 * activity, failing through findRequiredView if any is missing. Clicks on the avatar go to the
 * activity's onClick. bind must run after the layout is set, and unbind clears the same three
 * fields so the activity no longer holds its views.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CircleImageView;

public class PerfectWatchInfoActivity$$ViewBinder<T extends PerfectWatchInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.sd_avatar, "field 'mSdAvatar' and method 'onClick'");
    target.mSdAvatar = (CircleImageView) finder.castView(view, R.id.sd_avatar, "field 'mSdAvatar'");
    // The debouncing wrapper drops a repeated tap that arrives before the first one has been
    // handled, then forwards the click to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.et_boby_nickname, "field 'mEtBabyNickname'");
    target.mEtBabyNickname = (EditText) finder.castView(view, R.id.et_boby_nickname, "field 'mEtBabyNickname'");
    view = (View) finder.findRequiredView(source, R.id.et_sim_card_number, "field 'mEtSimCardNumber'");
    target.mEtSimCardNumber = (EditText) finder.castView(view, R.id.et_sim_card_number, "field 'mEtSimCardNumber'");
  }

  @Override public void unbind(T target) {
    target.mSdAvatar = null;
    target.mEtBabyNickname = null;
    target.mEtSimCardNumber = null;
  }
}
