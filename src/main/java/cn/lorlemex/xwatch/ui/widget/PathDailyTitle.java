/*
 * Shows a one-day activity brief: a title with the date and device nickname, distance, steps, a
 * progress ring against a step goal, derived descriptions, temperature and PM2.5, plus a wheel for
 * changing the goal and share buttons. setTodayIndex fixes the date and switches to a loading
 * state, and setHistoryPathDailyData then ends the loading and chooses between a no-data view, a
 * steps-off view and the full display. Confirming a goal updates the ring locally and posts a
 * Setting.setGoal request when the goal differs from the loaded one. The refresh button posts a
 * RetryHistoryDataEvent carrying todayIndex so another component can reload the data. mActivity is
 * set only by setHistoryPathDailyData, so openWatchSetting and sharing rely on that call having
 * happened first.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.RetryHistoryDataEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ShareBitmapHelper;
import cn.lorlemex.xwatch.model.HistoryPathDailyData;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.activity.WatchSettingActivity;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.util.DateUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ShareUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PathDailyTitle extends RelativeLayout {

    @Bind(R.id.tv_title_brief_record)
    TextView mTVTitleBriefRecord;
    @Bind(R.id.tv_distance)
    TextView mTVDistance;
    @Bind(R.id.tv_steps)
    TextView mTVSteps;
    @Bind(R.id.ll_data_show)
    LinearLayout mLLDataShow;
    @Bind(R.id.ll_no_data)
    LinearLayout mLLNoData;
    @Bind(R.id.progress_bar_history)
    ProgressBar mProgressBar;
    @Bind(R.id.rl_steps_details)
    RelativeLayout rlStepsDetails;
    @Bind(R.id.rpbar)
    RoundProgressBar rpbarStepsGoal;
    @Bind(R.id.tv_steps_real)
    TextView tvStepsReal;
    @Bind(R.id.tv_step_goal)
    TextView tvStepsGoal;
    @Bind(R.id.tv_step_as_description)
    TextView tvStepAsDescription;
    @Bind(R.id.iv_step_as_description)
    ImageView ivStepAsDescription;
    @Bind(R.id.tv_step_as_distance)
    TextView tvStepAsDistance;
    @Bind(R.id.tv_step_as_calorie)
    TextView tvStepAsCalorie;
    @Bind(R.id.tv_temperature)
    TextView tvTemperature;
    @Bind(R.id.tv_pm25)
    TextView tvPm25;
    @Bind(R.id.rl_goal_set)
    RelativeLayout rlGoalSet;
    @Bind(R.id.wheel_goal)
    WheelView mWheelGoal;
    @Bind(R.id.rl_steps_pb)
    RelativeLayout rlStepsProgressBar;

    private final int DEF_GOAL = 7000;

    /**
     * Holds 26 goals, from 5000 up to 30000 in steps of 1000; option i is 5000 + 1000 * i, and the
     * wheel shows the same values at the same indexes.
     */
    private int[] stepsGoalOptions;
    private BaseActivity mActivity;
    private Calendar todayCalendar;
    private String todayStr;
    private HistoryPathDailyData historyPathDailyData;
    /**
     * Stays 0 until setHistoryPathDailyData copies the loaded goal; confirmSetGoal then overwrites
     * it with the wheel choice.
     */
    private int mCurGoal;//当前设置的目标
    /**
     * Created lazily on the first startGoalAnim and reused on later calls.
     */
    private ScaleAnimation animToRemindGoalSet;
    /**
     * Day offset where 0 is 1 January 2015. It is also sent with the retry event. -1 until the
     * first setTodayIndex, so that index 0 is set too.
     */
    private int todayIndex = -1;

    /**
     * The order of steps matters. The layout is inflated before ButterKnife.bind so the ids exist,
     * and the options are filled before initWheelRadius reads them through mWheelGoal. For
     * example, i = 25 gives 5000 + 25000 = 30000.
     */
    public PathDailyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_path_daily, this);
        //初始化步数目标
        stepsGoalOptions = new int[26];
        for (int i = 0; i < stepsGoalOptions.length; i++) {
            stepsGoalOptions[i] = 5000 + i * 1000;
        }

        ButterKnife.bind(this);

        //初始化滚轮半径
        initWheelRadius();
    }

    public PathDailyTitle(Context context) {
        this(context, null);
    }

    /**
     * 设置最新的简报记录
     *
     * @param todayIndex 0表示2015年1月1日
     */
    public void setTodayIndex(int todayIndex) {
        // When the index is unchanged the call does nothing, so it does not reset the spinner or
        // recompute the title.
        if (this.todayIndex != todayIndex) {
            this.todayIndex = todayIndex;

        /*将历史数据的index转换为时间*/
            todayCalendar = Calendar.getInstance();
            // Only the year, month and day are reset, and add rolls across month and year ends.
            // For example, index 31 gives 1 February 2015 and index 365 gives 1 January 2016.
            todayCalendar.set(2015, 0, 1);
            todayCalendar.add(Calendar.DAY_OF_YEAR, todayIndex);

            todayStr = DateUtil.format(todayCalendar.getTime(), "MM月dd日");

            mTVTitleBriefRecord.setText(String.format(
                    getResources().getString(R.string.xliff_title_history_path_daily), todayStr, DeviceManager.curDevice == null ? "" : DeviceManager.curDevice.deviceNickName));

            // Enters the loading state: both panels stay hidden until setHistoryPathDailyData
            // hides the spinner.
            mProgressBar.setVisibility(VISIBLE);
            mLLNoData.setVisibility(INVISIBLE);
            mLLDataShow.setVisibility(INVISIBLE);
        }
    }

    public void setHistoryPathDailyData(final HistoryPathDailyData historyPathDailyData, BaseActivity activity) {

        // Bound fields are null after onDetachedFromWindow, so this may run on a detached view,
        // which then shows nothing.
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setVisibility(INVISIBLE);

        // Clears the goal request spinner and the goal picker left over from earlier data or a
        // retry, whatever state is shown next.
        hideStepsProgressBar();
        rlGoalSet.setVisibility(INVISIBLE);

        mActivity = activity;

        this.historyPathDailyData = historyPathDailyData;

        // A null or empty result shows the no-data panel and an error box with an empty message.
        // The refresh button stays visible so the user can post a retry.
        if (historyPathDailyData == null || historyPathDailyData.isNoData()) {
            mLLNoData.setVisibility(VISIBLE);
            mLLDataShow.setVisibility(INVISIBLE);

            rlErrStepsDetails.setVisibility(VISIBLE);
            rlStepsDetails.setVisibility(INVISIBLE);
            tvErrMsgStepsDetails.setText("");
            tvRefreshStepsDetails.setVisibility(VISIBLE);
            return;
        }

        mLLNoData.setVisibility(INVISIBLE);
        mLLDataShow.setVisibility(VISIBLE);
        /*设置距离值*/
        mTVDistance.setText(String.format(ResUtil.getString(R.string.xliff_distance_history_path), historyPathDailyData.getDistance()));
       /*设置目标值*/
        mCurGoal = historyPathDailyData.goal;//保存当前设置的目标

        // 如果步数模块关闭
        if (historyPathDailyData.stepOff) {
            mTVSteps.setText(R.string.function_not_open);

            rlErrStepsDetails.setVisibility(VISIBLE);
            rlStepsDetails.setVisibility(INVISIBLE);
            tvErrMsgStepsDetails.setText(R.string.func_count_step_off);
            tvRefreshStepsDetails.setVisibility(INVISIBLE);
            return;
        }

        mTVSteps.setText(String.format(ResUtil.getString(R.string.xliff_steps_history_path), historyPathDailyData.step));

        rlErrStepsDetails.setVisibility(INVISIBLE);
        rlStepsDetails.setVisibility(VISIBLE);
        tvStepsGoal.setText(historyPathDailyData.getGoalStr());

        // With a goal set, the ring shows step / goal capped at 1: 3500 of 7000 gives 0.5, and
        // 9000 of 7000 gives 1. A goal of 0 or less skips the division, leaves the ring empty and
        // pulses the goal label to prompt setting one.
        if (historyPathDailyData.goal > 0) {
            stopGoalAnim();
            rpbarStepsGoal.setCurrentProgress(Math.min(1, historyPathDailyData.step * 1f / mCurGoal));
        } else {
            startGoalAnim();
            rpbarStepsGoal.setCurrentProgress(0);
        }

        tvStepsReal.setText(String.valueOf(historyPathDailyData.step));
        ivStepAsDescription.setImageResource(historyPathDailyData.getStepAsDescIcon());
        tvStepAsDescription.setText(historyPathDailyData.getStepAsDescription());
        tvStepAsDistance.setText(historyPathDailyData.getStepAsDistance());
        tvStepAsCalorie.setText(historyPathDailyData.getStepAsCalorific());
        tvTemperature.setText(historyPathDailyData.getTemperature());
        tvPm25.setText(historyPathDailyData.getPM25());
    }

    @OnClick(R.id.tv_steps)
    void openWatchSetting() {
        // This navigates only when loaded data reports the step module off. Otherwise clicks on
        // the steps text are ignored.
        if (mActivity != null && historyPathDailyData != null && historyPathDailyData.stepOff) {
            mActivity.startActivity(WatchSettingActivity.class);
        }
    }

    @OnClick(R.id.tv_step_goal)
    void setStepsGoal() {
        // Each click toggles the picker. When it opens, the wheel is first moved to the option
        // matching mCurGoal.
        if (rlGoalSet.getVisibility() == VISIBLE) {
            rlGoalSet.setVisibility(GONE);
        } else {
            setWheelRadiusDefault();//把滚轮设置为当前目标
            rlGoalSet.setVisibility(VISIBLE);
        }
    }

    @OnClick(R.id.tv_cancel)
    void cancelSetGoal() {
        rlGoalSet.setVisibility(GONE);
    }

    @OnClick(R.id.tv_confirm)
    void confirmSetGoal() {
        rlGoalSet.setVisibility(GONE);

        // If the selection falls outside stepsGoalOptions, mCurGoal keeps its previous value, and
        // the label and ring are redrawn with it.
        int selected = mWheelGoal.getSelected();
        if (stepsGoalOptions != null && selected >= 0 && stepsGoalOptions.length > selected) {
            mCurGoal = stepsGoalOptions[selected];
        }
        tvStepsGoal.setText(String.format(ResUtil.getString(R.string.xliff_tag_step), mCurGoal));

        // Uses the same capping and zero-goal rule as setHistoryPathDailyData, so the ring matches
        // the newly chosen goal before the server answers.
        if (mCurGoal > 0) {
            rpbarStepsGoal.setCurrentProgress(Math.min(1, historyPathDailyData.step * 1f / mCurGoal));
            stopGoalAnim();
        } else {
            rpbarStepsGoal.setCurrentProgress(0);
            startGoalAnim();
        }

        // A request is sent only when the choice differs from the goal in the loaded data, which
        // takes the goal once the server has it.
        if (historyPathDailyData != null && mCurGoal != historyPathDailyData.goal) {
            showStepsProgressBar();
            // The loaded data and the goal are captured in finals, so the callback writes the goal
            // onto the object that was current when the request began, even if newer data has
            // replaced historyPathDailyData by then.
            final HistoryPathDailyData loaded = historyPathDailyData;
            final int goal = mCurGoal;

            // The request body carries cmd, deviceId and step. If a put throws, the trace is
            // printed and the request is still sent.
            JSONObject paramBuild = PosterUtil.getParamBuild2();
            try {
                paramBuild.put("cmd", "Setting.setGoal");
                paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
                paramBuild.put("step", mCurGoal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(
                    paramBuild.toString(),
                    new LorleMexSubscriber<JsonObject>() {
                        @Override
                        public void onSucceed(JsonObject jsonObject) {
                            // Storing the goal on the loaded data makes a later confirm with the
                            // same value send nothing. After a failure, loaded.goal keeps its old
                            // value while the label and ring keep the new choice, so confirming
                            // again resends the request.
                            loaded.goal = goal;
                            hideStepsProgressBar();
                            ToastUtil.shortToast(R.string.succeed_set_steps_tag);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            hideStepsProgressBar();
                        }
                    });
        }

    }

    @Bind(R.id.tv_err_msg_steps_details)
    TextView tvErrMsgStepsDetails;
    @Bind(R.id.tv_refresh_steps_details)
    TextView tvRefreshStepsDetails;
    /**
     * These three views form the error box that setHistoryPathDailyData shows in place of
     * rlStepsDetails for the no-data and steps-off states.
     */
    @Bind(R.id.rl_err_steps_details)
    RelativeLayout rlErrStepsDetails;

    @OnClick(R.id.tv_refresh_steps_details)
    void refreshAfterErr() {
        // The spinner shown here is hidden the next time setHistoryPathDailyData runs, through its
        // hideStepsProgressBar call.
        showStepsProgressBar();
        EventBus.getDefault().post(new RetryHistoryDataEvent(todayIndex));
    }


    @OnClick({R.id.qq, R.id.wechat, R.id.weibo, R.id.wechat_circle, R.id.qzone})
    void share(View view) {
        // Sharing works only while the steps details panel is actually on screen. isShown is false
        // in the no-data and steps-off states and after unbind, so clicks there do nothing.
        if (rlStepsDetails == null || !rlStepsDetails.isShown()) {
            return;
        }
        SHARE_MEDIA share_media = null;
        int viewId = view.getId();
        switch (viewId) {
            case R.id.qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.wechat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.weibo:
                share_media = SHARE_MEDIA.SINA;
                break;
            case R.id.wechat_circle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
        }
        if (share_media != null) {
            ToastUtil.shortToast(R.string.remind_creating_share_pic);
            // The helper's flag is true only for the R.id.wechat button. An unknown id leaves
            // share_media null, so nothing is built or shared.
            ShareBitmapHelper helper = new ShareBitmapHelper(viewId == R.id.wechat);
            // The image is rendered from the rlStepsDetails panel, captioned with the step
            // description and the date from setTodayIndex.
            Bitmap bitmap = helper.createBitmap(rlStepsDetails,
                    historyPathDailyData == null ? "" : ResUtil.getString(historyPathDailyData.getShareStepDescription()),
                    todayStr);
            // The text includes the step count when data is loaded. A fixed fallback string is
            // used when historyPathDailyData is null.
            ShareUtil.shareStepData(mActivity
                    , share_media
                    , bitmap
                    , historyPathDailyData == null ? "小邦儿童手表——保障孩子安全" : String.format(ResUtil.getString(R.string.xliff_share_step_content), historyPathDailyData.step));

        }
    }


    private void startGoalAnim() {
        if (tvStepsGoal != null) {
            if (animToRemindGoalSet == null) {
                // Scales the label from 1.0 to 1.2 about its centre with a bounce. It repeats
                // every 500 ms with no end, until stopGoalAnim clears it.
                animToRemindGoalSet = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);

                animToRemindGoalSet.setInterpolator(new BounceInterpolator());
                animToRemindGoalSet.setRepeatCount(Animation.INFINITE);
                animToRemindGoalSet.setDuration(500);
            }
            // Clearing first makes each call restart the pulse from the beginning instead of
            // stacking animations.
            if (tvStepsGoal.getAnimation() != null) {
                tvStepsGoal.clearAnimation();
            }
            tvStepsGoal.startAnimation(animToRemindGoalSet);
        }
    }

    private void stopGoalAnim() {
        // clearAnimation runs only once the pulse has been created, because no goal animation can
        // be running before that.
        if (tvStepsGoal != null && animToRemindGoalSet != null) {
            tvStepsGoal.clearAnimation();
        }
    }

    /**
     * Wheel rows are built from stepsGoalOptions in the same order, which is why confirmSetGoal
     * can use the wheel index directly as an option index.
     */
    private void initWheelRadius() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < stepsGoalOptions.length; i++) {
            list.add(String.format(ResUtil.getString(R.string.xliff_tag_select), stepsGoalOptions[i]));
        }
        mWheelGoal.setData(list);
        setWheelRadiusDefault();
    }

    private void setWheelRadiusDefault() {
        // Index 2 is 5000 + 2 * 1000 = 7000, the same value as DEF_GOAL. It is used when mCurGoal
        // is 0 or matches no option; 7500, for example, falls back to 7000.
        int defaultIdx = 2;
        for (int i = 0; i < stepsGoalOptions.length; i++) {
            if (mCurGoal > 0 && mCurGoal == stepsGoalOptions[i]) {
                defaultIdx = i;
                break;
            }
        }
        mWheelGoal.setDefault(defaultIdx);
    }

    public int getTodayIndex() {
        return todayIndex;
    }

    /**
     * The null check covers the window after onDetachedFromWindow has cleared the bound fields,
     * such as a late goal-request callback.
     */
    private void showStepsProgressBar() {
        if (rlStepsProgressBar != null) {
            rlStepsProgressBar.setVisibility(VISIBLE);
        }
    }

    private void hideStepsProgressBar() {
        if (rlStepsProgressBar != null) {
            rlStepsProgressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles the touch, but returning true consumes every touch that reaches this
        // view, so it never falls through to views behind it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the bound fields here is what the null checks across this class rely on when
        // callbacks arrive after detach.
        ButterKnife.unbind(this);
    }
}
