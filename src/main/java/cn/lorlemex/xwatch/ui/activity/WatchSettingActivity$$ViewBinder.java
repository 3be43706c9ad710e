/*
 * Binds the settings screen's views into WatchSettingActivity. The binder finds each view by
 * resource id in the given source and casts it into the matching field on the target activity.
 * Several rows also get a click listener that forwards the click to the activity's single onClick,
 * which then switches on the view id. unbind is the reverse step and clears the same fields. It
 * runs once the views are gone, so the activity holds no view references after that.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Generic over the activity type, so any subclass of WatchSettingActivity can reuse this binder.
 * Every field it writes must be reachable from this package, which is why the activity's bound
 * fields are not private.
 */
public class WatchSettingActivity$$ViewBinder<T extends cn.lorlemex.xwatch.ui.activity.WatchSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The order of lookups matters only for error reporting, because the first missing id stops the
   * whole bind. findRequiredView throws when an id is absent from source. The description string
   * names the field or method that needed it, so the error points to the member that lost its
   * view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup and holds only the most recent view. castView
    // converts it to the declared field type, such as SimpleDraweeView here.
    view = finder.findRequiredView(source, R.id.sd_watch_avatar, "field 'mSdWatchAvatar'");
    target.mSdWatchAvatar = finder.castView(view, R.id.sd_watch_avatar, "field 'mSdWatchAvatar'");
    // Views named "field ... and method 'onClick'" serve twice: they are stored in a field and
    // also given a click listener.
    view = finder.findRequiredView(source, R.id.rl_avatar, "field 'mRlAvatar' and method 'onClick'");
    target.mRlAvatar = finder.castView(view, R.id.rl_avatar, "field 'mRlAvatar'");
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled. This keeps a quick double tap from, for example, opening two avatar popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
    target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
    view = finder.findRequiredView(source, R.id.rl_nickname, "field 'mRlNickname' and method 'onClick'");
    target.mRlNickname = finder.castView(view, R.id.rl_nickname, "field 'mRlNickname'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sim_card, "field 'mTvSimCard'");
    target.mTvSimCard = finder.castView(view, R.id.tv_sim_card, "field 'mTvSimCard'");
    view = finder.findRequiredView(source, R.id.rl_sim_card, "field 'mRlSimCard' and method 'onClick'");
    target.mRlSimCard = finder.castView(view, R.id.rl_sim_card, "field 'mRlSimCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_watch_alert_volume_hint, "field 'mTvWatchAlertVolumeHint'");
    target.mTvWatchAlertVolumeHint = finder.castView(view, R.id.tv_watch_alert_volume_hint, "field 'mTvWatchAlertVolumeHint'");
    view = finder.findRequiredView(source, R.id.tv_watch_alert_volume, "field 'mTvWatchAlertVolume'");
    target.mTvWatchAlertVolume = finder.castView(view, R.id.tv_watch_alert_volume, "field 'mTvWatchAlertVolume'");
    view = finder.findRequiredView(source, R.id.rl_watch_alert_volume, "field 'mRlWatchAlertVolume' and method 'onClick'");
    target.mRlWatchAlertVolume = finder.castView(view, R.id.rl_watch_alert_volume, "field 'mRlWatchAlertVolume'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_watch_alert_shake_hint, "field 'mTvWatchAlertShakeHint'");
    target.mTvWatchAlertShakeHint = finder.castView(view, R.id.tv_watch_alert_shake_hint, "field 'mTvWatchAlertShakeHint'");
    view = finder.findRequiredView(source, R.id.tv_watch_alert_shake, "field 'mTvWatchAlertShake'");
    target.mTvWatchAlertShake = finder.castView(view, R.id.tv_watch_alert_shake, "field 'mTvWatchAlertShake'");
    // This row is stored but gets no click listener here. Only the volume row, not the shake row,
    // reaches the activity's onClick.
    view = finder.findRequiredView(source, R.id.rl_watch_alert_shake, "field 'mRlWatchAlertShake'");
    target.mRlWatchAlertShake = finder.castView(view, R.id.rl_watch_alert_shake, "field 'mRlWatchAlertShake'");
    view = finder.findRequiredView(source, R.id.tv_add_friend_function, "field 'mTvAddFriendFunction'");
    target.mTvAddFriendFunction = finder.castView(view, R.id.tv_add_friend_function, "field 'mTvAddFriendFunction'");
    view = finder.findRequiredView(source, R.id.tv_add_friend_function_hint, "field 'mTvAddFriendFunctionHint'");
    target.mTvAddFriendFunctionHint = finder.castView(view, R.id.tv_add_friend_function_hint, "field 'mTvAddFriendFunctionHint'");
    view = finder.findRequiredView(source, R.id.switch_compat_add_friend_function, "field 'mSwitchCompatAddFriendFunction'");
    target.mSwitchCompatAddFriendFunction = finder.castView(view, R.id.switch_compat_add_friend_function, "field 'mSwitchCompatAddFriendFunction'");
    view = finder.findRequiredView(source, R.id.tv_refuse_to_call, "field 'mTvRefuseToCall'");
    target.mTvRefuseToCall = finder.castView(view, R.id.tv_refuse_to_call, "field 'mTvRefuseToCall'");
    view = finder.findRequiredView(source, R.id.tv_refuse_to_call_hint, "field 'mTvRefuseToCallHint'");
    target.mTvRefuseToCallHint = finder.castView(view, R.id.tv_refuse_to_call_hint, "field 'mTvRefuseToCallHint'");
    view = finder.findRequiredView(source, R.id.switch_compat_refuse_to_call, "field 'mSwitchCompatRefuseToCall'");
    target.mSwitchCompatRefuseToCall = finder.castView(view, R.id.switch_compat_refuse_to_call, "field 'mSwitchCompatRefuseToCall'");
    view = finder.findRequiredView(source, R.id.tv_watch_firmware_version, "field 'mTvWatchFirmwareVersion'");
    target.mTvWatchFirmwareVersion = finder.castView(view, R.id.tv_watch_firmware_version, "field 'mTvWatchFirmwareVersion'");
    view = finder.findRequiredView(source, R.id.tv_current_version, "field 'mTvCurrentVersion'");
    target.mTvCurrentVersion = finder.castView(view, R.id.tv_current_version, "field 'mTvCurrentVersion'");
    view = finder.findRequiredView(source, R.id.tv_reset, "field 'mTvReset' and method 'onClick'");
    target.mTvReset = finder.castView(view, R.id.tv_reset, "field 'mTvReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_compat_alert_volume, "field 'mSwitchCompatAlertVolume'");
    target.mSwitchCompatAlertVolume = finder.castView(view, R.id.switch_compat_alert_volume, "field 'mSwitchCompatAlertVolume'");
    view = finder.findRequiredView(source, R.id.switch_compat_alert_shake, "field 'mSwitchCompatAlertShake'");
    target.mSwitchCompatAlertShake = finder.castView(view, R.id.switch_compat_alert_shake, "field 'mSwitchCompatAlertShake'");
    view = finder.findRequiredView(source, R.id.switch_compat_step_function, "field 'mSwitchCompatStepFunction'");
    target.mSwitchCompatStepFunction = finder.castView(view, R.id.switch_compat_step_function, "field 'mSwitchCompatStepFunction'");
    // tv_delete is bound for its click only and has no field. For that reason unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Sets every field written in bind back to null so the activity stops pointing at its views. The
   * click listeners stay on the views themselves. Code that runs after this and touches these
   * fields will see null.
   */
  @Override public void unbind(T target) {
    target.mSdWatchAvatar = null;
    target.mRlAvatar = null;
    target.mTvNickname = null;
    target.mRlNickname = null;
    target.mTvSimCard = null;
    target.mRlSimCard = null;
    target.mTvWatchAlertVolumeHint = null;
    target.mTvWatchAlertVolume = null;
    target.mRlWatchAlertVolume = null;
    target.mTvWatchAlertShakeHint = null;
    target.mTvWatchAlertShake = null;
    target.mRlWatchAlertShake = null;
    target.mTvAddFriendFunction = null;
    target.mTvAddFriendFunctionHint = null;
    target.mSwitchCompatAddFriendFunction = null;
    target.mTvRefuseToCall = null;
    target.mTvRefuseToCallHint = null;
    target.mSwitchCompatRefuseToCall = null;
    target.mTvWatchFirmwareVersion = null;
    target.mTvCurrentVersion = null;
    target.mTvReset = null;
    target.mSwitchCompatAlertVolume = null;
    target.mSwitchCompatAlertShake = null;
    target.mSwitchCompatStepFunction = null;
  }
}
