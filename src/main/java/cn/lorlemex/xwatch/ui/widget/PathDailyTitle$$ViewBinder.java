/*
 * Connects a PathDailyTitle to the views in its inflated layout and routes their clicks to its
 * methods. bind looks up each id in source, casts the view and stores it in the matching target
 * field; for ids that also have a handler, it attaches a DebouncingOnClickListener that calls the
 * target method. The five share ids all go to share(View), which receives the clicked view so it
 * can tell them apart. unbind drops the field references again but leaves the click listeners on
 * the views. PathDailyTitle drives both: ButterKnife.bind(this) in its constructor and
 * ButterKnife.unbind(this) in onDetachedFromWindow.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

public class PathDailyTitle$$ViewBinder<T extends PathDailyTitle> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so an id absent from source makes bind fail at once
   * instead of leaving a null field; the quoted text only names the field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is needed only until its field is
    // set or its listener is attached.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_brief_record, "field 'mTVTitleBriefRecord'");
    target.mTVTitleBriefRecord = finder.castView(view, R.id.tv_title_brief_record, "field 'mTVTitleBriefRecord'");
    view = finder.findRequiredView(source, R.id.tv_distance, "field 'mTVDistance'");
    target.mTVDistance = finder.castView(view, R.id.tv_distance, "field 'mTVDistance'");
    // tv_steps is both stored as a field and given a click handler, so the listener below goes on
    // the same view that was just cast.
    view = finder.findRequiredView(source, R.id.tv_steps, "field 'mTVSteps' and method 'openWatchSetting'");
    target.mTVSteps = finder.castView(view, R.id.tv_steps, "field 'mTVSteps'");
    // The debouncing listener collapses rapid repeated clicks into one call, so a double tap opens
    // the settings screen once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openWatchSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_data_show, "field 'mLLDataShow'");
    target.mLLDataShow = finder.castView(view, R.id.ll_data_show, "field 'mLLDataShow'");
    view = finder.findRequiredView(source, R.id.ll_no_data, "field 'mLLNoData'");
    target.mLLNoData = finder.castView(view, R.id.ll_no_data, "field 'mLLNoData'");
    view = finder.findRequiredView(source, R.id.progress_bar_history, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar_history, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.rl_steps_details, "field 'rlStepsDetails'");
    target.rlStepsDetails = finder.castView(view, R.id.rl_steps_details, "field 'rlStepsDetails'");
    view = finder.findRequiredView(source, R.id.rpbar, "field 'rpbarStepsGoal'");
    target.rpbarStepsGoal = finder.castView(view, R.id.rpbar, "field 'rpbarStepsGoal'");
    view = finder.findRequiredView(source, R.id.tv_steps_real, "field 'tvStepsReal'");
    target.tvStepsReal = finder.castView(view, R.id.tv_steps_real, "field 'tvStepsReal'");
    // tv_step_goal gets a handler too; setStepsGoal toggles the goal picker, so debouncing keeps a
    // quick double tap from opening and closing it again.
    view = finder.findRequiredView(source, R.id.tv_step_goal, "field 'tvStepsGoal' and method 'setStepsGoal'");
    target.tvStepsGoal = finder.castView(view, R.id.tv_step_goal, "field 'tvStepsGoal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setStepsGoal();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_step_as_description, "field 'tvStepAsDescription'");
    target.tvStepAsDescription = finder.castView(view, R.id.tv_step_as_description, "field 'tvStepAsDescription'");
    view = finder.findRequiredView(source, R.id.iv_step_as_description, "field 'ivStepAsDescription'");
    target.ivStepAsDescription = finder.castView(view, R.id.iv_step_as_description, "field 'ivStepAsDescription'");
    view = finder.findRequiredView(source, R.id.tv_step_as_distance, "field 'tvStepAsDistance'");
    target.tvStepAsDistance = finder.castView(view, R.id.tv_step_as_distance, "field 'tvStepAsDistance'");
    view = finder.findRequiredView(source, R.id.tv_step_as_calorie, "field 'tvStepAsCalorie'");
    target.tvStepAsCalorie = finder.castView(view, R.id.tv_step_as_calorie, "field 'tvStepAsCalorie'");
    view = finder.findRequiredView(source, R.id.tv_temperature, "field 'tvTemperature'");
    target.tvTemperature = finder.castView(view, R.id.tv_temperature, "field 'tvTemperature'");
    view = finder.findRequiredView(source, R.id.tv_pm25, "field 'tvPm25'");
    target.tvPm25 = finder.castView(view, R.id.tv_pm25, "field 'tvPm25'");
    view = finder.findRequiredView(source, R.id.rl_goal_set, "field 'rlGoalSet'");
    target.rlGoalSet = finder.castView(view, R.id.rl_goal_set, "field 'rlGoalSet'");
    view = finder.findRequiredView(source, R.id.wheel_goal, "field 'mWheelGoal'");
    target.mWheelGoal = finder.castView(view, R.id.wheel_goal, "field 'mWheelGoal'");
    view = finder.findRequiredView(source, R.id.rl_steps_pb, "field 'rlStepsProgressBar'");
    target.rlStepsProgressBar = finder.castView(view, R.id.rl_steps_pb, "field 'rlStepsProgressBar'");
    view = finder.findRequiredView(source, R.id.rl_err_steps_details, "field 'rlErrStepsDetails'");
    target.rlErrStepsDetails = finder.castView(view, R.id.rl_err_steps_details, "field 'rlErrStepsDetails'");
    view = finder.findRequiredView(source, R.id.tv_err_msg_steps_details, "field 'tvErrMsgStepsDetails'");
    target.tvErrMsgStepsDetails = finder.castView(view, R.id.tv_err_msg_steps_details, "field 'tvErrMsgStepsDetails'");
    // The refresh text is kept as a field so PathDailyTitle can show or hide it, and it also posts
    // the retry event on click.
    view = finder.findRequiredView(source, R.id.tv_refresh_steps_details, "field 'tvRefreshStepsDetails' and method 'refreshAfterErr'");
    target.tvRefreshStepsDetails = finder.castView(view, R.id.tv_refresh_steps_details, "field 'tvRefreshStepsDetails'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refreshAfterErr();
      }
    });
    // The cancel and confirm buttons get handlers only; the target keeps no reference to them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'cancelSetGoal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelSetGoal();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_confirm, "method 'confirmSetGoal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.confirmSetGoal();
      }
    });
    // The handler passes the clicked view p0 on to share, which switches on its id to choose the
    // share target; the same pattern repeats for the other four ids.
    view = finder.findRequiredView(source, R.id.qq, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wechat, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.weibo, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wechat_circle, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qzone, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share(p0);
      }
    });
  }

  /**
   * Clears exactly the 22 fields assigned in bind, in the same order. The null checks in
   * PathDailyTitle on mProgressBar, rlStepsDetails, tvStepsGoal and rlStepsProgressBar depend on
   * these fields becoming null here.
   */
  @Override public void unbind(T target) {
    target.mTVTitleBriefRecord = null;
    target.mTVDistance = null;
    target.mTVSteps = null;
    target.mLLDataShow = null;
    target.mLLNoData = null;
    target.mProgressBar = null;
    target.rlStepsDetails = null;
    target.rpbarStepsGoal = null;
    target.tvStepsReal = null;
    target.tvStepsGoal = null;
    target.tvStepAsDescription = null;
    target.ivStepAsDescription = null;
    target.tvStepAsDistance = null;
    target.tvStepAsCalorie = null;
    target.tvTemperature = null;
    target.tvPm25 = null;
    target.rlGoalSet = null;
    target.mWheelGoal = null;
    target.rlStepsProgressBar = null;
    target.rlErrStepsDetails = null;
    target.tvErrMsgStepsDetails = null;
    target.tvRefreshStepsDetails = null;
  }
}
