/*
 * Wires the settings screen's views to its fields and its click handler at runtime. bind looks up
 * each view by id in the source and stores twelve of them in the target's fields. It also attaches
 * a debouncing listener to ten views, and each listener forwards the tap to the single
 * target.onClick, which branches on the view id. unbind only nulls those twelve fields; the
 * listeners set in bind stay on their views.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;

/**
 * T is bounded by the activity type, so the same binder serves subclasses too. Fields are assigned
 * directly, which works because they are package-private and this class lives in the same package.
 */
public class MobilePhoneSetActivity$$ViewBinder<T extends MobilePhoneSetActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that quotes the given description when the id is
        // absent from the source. A layout missing any of these ids therefore fails at bind time
        // instead of leaving a null field. castView then casts the view to the field's declared
        // type.
        view = finder.findRequiredView(source, R.id.tv_buy, "field 'mTvBuy' and method 'onClick'");
        target.mTvBuy = finder.castView(view, R.id.tv_buy, "field 'mTvBuy'");
        // The debouncing listener suppresses repeated taps in quick succession. A double tap
        // therefore does not open two pages or send two server requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share, "field 'mTvShare' and method 'onClick'");
        target.mTvShare = finder.castView(view, R.id.tv_share, "field 'mTvShare'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_clear_message, "field 'mTvClearMessage' and method 'onClick'");
        target.mTvClearMessage = finder.castView(view, R.id.tv_clear_message, "field 'mTvClearMessage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_trouble_shooting, "field 'mTvTroubleShooting' and method 'onClick'");
        target.mTvTroubleShooting = finder.castView(view, R.id.tv_trouble_shooting, "field 'mTvTroubleShooting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'onClick'");
        target.mTvFeedback = finder.castView(view, R.id.tv_feedback, "field 'mTvFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_comment, "field 'mTvComment' and method 'onClick'");
        target.mTvComment = finder.castView(view, R.id.tv_comment, "field 'mTvComment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_user_agreement, "field 'mTvUserAgreement' and method 'onClick'");
        target.mTvUserAgreement = finder.castView(view, R.id.tv_user_agreement, "field 'mTvUserAgreement'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // tv_mobile_phone only displays text, so it gets a field and no click listener.
        view = finder.findRequiredView(source, R.id.tv_mobile_phone, "field 'mTvMobilePhone'");
        target.mTvMobilePhone = finder.castView(view, R.id.tv_mobile_phone, "field 'mTvMobilePhone'");
        // The ll_mobile_phone row is stored in mLlVersionUpdate and also forwards its taps to
        // onClick.
        view = finder.findRequiredView(source, R.id.ll_mobile_phone, "field 'mLlVersionUpdate' and method 'onClick'");
        target.mLlVersionUpdate = finder.castView(view, R.id.ll_mobile_phone, "field 'mLlVersionUpdate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_log_off, "field 'mTvLogOff' and method 'onClick'");
        target.mTvLogOff = finder.castView(view, R.id.tv_log_off, "field 'mTvLogOff'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Both of these views are display-only: they get fields and no listeners.
        view = finder.findRequiredView(source, R.id.ll_mobile_version, "field 'mLlVersionApp'");
        target.mLlVersionApp = finder.castView(view, R.id.ll_mobile_version, "field 'mLlVersionApp'");
        view = finder.findRequiredView(source, R.id.tv_version_code, "field 'mTvAppVersionCode'");
        target.mTvAppVersionCode = finder.castView(view, R.id.tv_version_code, "field 'mTvAppVersionCode'");
        // offline_map gets a click listener but no field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.offline_map, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Sets each bound field back to null so the activity stops holding its views after
     * destruction.
     */
    @Override public void unbind(T target) {
        target.mTvBuy = null;
        target.mTvShare = null;
        target.mTvClearMessage = null;
        target.mTvTroubleShooting = null;
        target.mTvFeedback = null;
        target.mTvComment = null;
        target.mTvUserAgreement = null;
        target.mTvMobilePhone = null;
        target.mLlVersionUpdate = null;
        target.mTvLogOff = null;
        target.mLlVersionApp = null;
        target.mTvAppVersionCode = null;
    }
}
