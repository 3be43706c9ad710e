/*
 * Connects ModifyAlarmClockActivity to its layout through ButterKnife. bind looks up each view by
 * id in source, casts it, stores it in the activity's matching field and attaches the weekday
 * click handlers, and unbind clears the fields again. The activity calls ButterKnife.bind(this) in
 * onCreate and ButterKnife.unbind(this) in onDestroy, so the fields can be used only between those
 * two calls. Each lookup passes a description such as field 'mWheelViewHour', which ButterKnife
 * puts in the error it raises when the id is missing or the view has the wrong type.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.TimeWheelView;

/**
 * Writes straight into the activity's fields from the same package, so none of the bound fields in
 * the activity can be made private.
 */
public class ModifyAlarmClockActivity$$ViewBinder<T extends ModifyAlarmClockActivity> implements ButterKnife.ViewBinder<T> {
    public ModifyAlarmClockActivity$$ViewBinder() {
    }

    /**
     * Views are looked up in field order. A missing or mismatched id stops binding with an
     * exception, so the fields after it stay unset.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.wheel_view_hour, "field \'mWheelViewHour\'");
        target.mWheelViewHour = (TimeWheelView)finder.castView(view, R.id.wheel_view_hour, "field \'mWheelViewHour\'");
        view = (View)finder.findRequiredView(source, R.id.wheel_view_minute, "field \'mWheelViewMinute\'");
        target.mWheelViewMinute = (TimeWheelView)finder.castView(view, R.id.wheel_view_minute, "field \'mWheelViewMinute\'");
        view = (View)finder.findRequiredView(source, R.id.iv_monday, "field \'mIvMonday\'");
        target.mIvMonday = (ImageView)finder.castView(view, R.id.iv_monday, "field \'mIvMonday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_tuesday, "field \'mIvTuesday\'");
        target.mIvTuesday = (ImageView)finder.castView(view, R.id.iv_tuesday, "field \'mIvTuesday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_wednesday, "field \'mIvWednesday\'");
        target.mIvWednesday = (ImageView)finder.castView(view, R.id.iv_wednesday, "field \'mIvWednesday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_thursday, "field \'mIvThursday\'");
        target.mIvThursday = (ImageView)finder.castView(view, R.id.iv_thursday, "field \'mIvThursday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_friday, "field \'mIvFriday\'");
        target.mIvFriday = (ImageView)finder.castView(view, R.id.iv_friday, "field \'mIvFriday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_saturday, "field \'mIvSaturday\'");
        target.mIvSaturday = (ImageView)finder.castView(view, R.id.iv_saturday, "field \'mIvSaturday\'");
        view = (View)finder.findRequiredView(source, R.id.iv_sunday, "field \'mIvSunday\'");
        target.mIvSunday = (ImageView)finder.castView(view, R.id.iv_sunday, "field \'mIvSunday\'");
        view = (View)finder.findRequiredView(source, R.id.tv_delete, "field \'mTvDelete\'");
        target.mTvDelete = (TextView)finder.castView(view, R.id.tv_delete, "field \'mTvDelete\'");
        view = (View)finder.findRequiredView(source, R.id.ll_week, "field \'mLlWeek\'");
        target.mLlWeek = (LinearLayout)finder.castView(view, R.id.ll_week, "field \'mLlWeek\'");
        view = (View)finder.findRequiredView(source, R.id.switch_compat_repeat, "field \'mSwitchCompatRepeat\'");
        target.mSwitchCompatRepeat = (SwitchCompat)finder.castView(view, R.id.switch_compat_repeat, "field \'mSwitchCompatRepeat\'");
        // Each of the seven weekday rows gets a debounced listener, so rapid repeated taps are
        // dropped before they reach the activity.
        view = (View)finder.findRequiredView(source, R.id.rl_monday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            // Passes the tapped row itself to onClick, which toggles the check image inside that
            // row.
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_thursday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_tuesday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_wednesday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_friday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_saturday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.rl_sunday, "method \'onClick\'");
        ((View)view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls the twelve bound fields. The click listeners attached in bind stay on their views.
     */
    public void unbind(T target) {
        target.mWheelViewHour = null;
        target.mWheelViewMinute = null;
        target.mIvMonday = null;
        target.mIvTuesday = null;
        target.mIvWednesday = null;
        target.mIvThursday = null;
        target.mIvFriday = null;
        target.mIvSaturday = null;
        target.mIvSunday = null;
        target.mTvDelete = null;
        target.mLlWeek = null;
        target.mSwitchCompatRepeat = null;
    }
}
