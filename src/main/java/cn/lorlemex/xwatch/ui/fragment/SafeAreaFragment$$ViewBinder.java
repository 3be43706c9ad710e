/*
 * Binds the views of the safe-area screen's layout onto SafeAreaFragment's fields and sends their
 * clicks to its single onClick handler. bind first runs the parent map binder. For each id it
 * looks the view up in source, casts it to the field's type and stores it. Clickable ids also get
 * a listener that passes the clicked view to target.onClick, which then switches on the view id.
 * unbind clears the same fields after the parent's unbind, so the fragment's later null checks on
 * them (for example mTvLocation) see null once the view is gone.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapFragment$$ViewBinder;
import cn.lorlemex.xwatch.ui.widget.WheelView;

/**
 * The type parameter lets the same binder fill any subclass of SafeAreaFragment, because every
 * field and callback is reached through target.
 */
public class SafeAreaFragment$$ViewBinder<T extends SafeAreaFragment> extends BaseMapFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first so the base map fields are set before this layout's own
        // fields and listeners.
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails when the id is missing from source. The quoted description names
        // the field or method in that error, so a layout without root_view stops binding here.
        view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.rootView = (ViewGroup) finder.castView(view, R.id.root_view, "field 'rootView'");
        view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName' and method 'onClick'");
        target.mEtName = (EditText) finder.castView(view, R.id.et_name, "field 'mEtName'");
        // ButterKnife's debouncing listener ignores a second click that arrives before the first
        // has been handled, so a quick double tap on the name field calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_location, "field 'mTvLocation' and method 'onClick'");
        target.mTvLocation = (TextView) finder.castView(view, R.id.tv_location, "field 'mTvLocation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_radius, "field 'mTvRadius' and method 'onClick'");
        target.mTvRadius = (TextView) finder.castView(view, R.id.tv_radius, "field 'mTvRadius'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The wheel and the picker container are bound without click listeners; the fragment
        // drives them through mWheelRadius callbacks and visibility changes.
        view = finder.findRequiredView(source, R.id.wheel_radius, "field 'mWheelRadius'");
        target.mWheelRadius = (WheelView) finder.castView(view, R.id.wheel_radius, "field 'mWheelRadius'");
        view = finder.findRequiredView(source, R.id.radius_select, "field 'mRadiusSelect'");
        target.mRadiusSelect = (LinearLayout) finder.castView(view, R.id.radius_select, "field 'mRadiusSelect'");
        view = finder.findRequiredView(source, R.id.iv_clear_name, "field 'mIvClearName' and method 'onClick'");
        target.mIvClearName = (ImageView) finder.castView(view, R.id.iv_clear_name, "field 'mIvClearName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_clear_location, "field 'mIvClearLocation' and method 'onClick'");
        target.mIvClearLocation = (ImageView) finder.castView(view, R.id.iv_clear_location, "field 'mIvClearLocation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_add_new, "field 'mTvAddNew' and method 'onClick'");
        target.mTvAddNew = (TextView) finder.castView(view, R.id.tv_add_new, "field 'mTvAddNew'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_location, "field 'mIvLocation' and method 'onClick'");
        target.mIvLocation = (ImageView) finder.castView(view, R.id.iv_location, "field 'mIvLocation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here the ids only get a click listener and no field. unbind therefore has nothing
        // to clear for location_area, radius_area, iv_clear_radius, tv_cancel or tv_confirm.
        view = finder.findRequiredView(source, R.id.location_area, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.radius_area, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_clear_radius, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The parent's fields are cleared first, then only the ten fields set in bind. Listeners
        // set in bind are left on the views.
        super.unbind(target);
        target.rootView = null;
        target.mEtName = null;
        target.mTvLocation = null;
        target.mTvRadius = null;
        target.mWheelRadius = null;
        target.mRadiusSelect = null;
        target.mIvClearName = null;
        target.mIvClearLocation = null;
        target.mTvAddNew = null;
        target.mIvLocation = null;
    }
}
