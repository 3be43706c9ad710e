/*
 * Connects MainFragment's layout to its fields and click handlers through ButterKnife. bind finds
 * each required view by id in source, casts it to the field's type and stores it on target. It
 * also attaches debouncing click listeners that call the fragment's handler methods. unbind clears
 * the same fields. Both methods call the map base binder first, so the superclass's views are
 * handled before the fragment's own. bind must run before any code reads these fields, and after
 * unbind they are null again.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapFragment$$ViewBinder;
import cn.lorlemex.xwatch.ui.widget.FunctionItem;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * T lets this binder serve MainFragment or any subclass of it, and the same T is passed up to the
 * base binder.
 */
public class MainFragment$$ViewBinder<T extends MainFragment> extends BaseMapFragment$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so the map views it binds are already set when the
        // fragment's own views are bound.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from the layout being bound, and the quoted
        // description goes into that error. Fields declared as plain View, like this one, are
        // assigned without castView.
        view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
        target.mContainer = view;
        view = finder.findRequiredView(source, R.id.tv_title_location, "field 'mTvTitleLocation'");
        // castView checks the found view against the field's declared type, here TextView, and
        // reports the id and description on a mismatch.
        target.mTvTitleLocation = finder.castView(view, R.id.tv_title_location, "field 'mTvTitleLocation'");
        view = finder.findRequiredView(source, R.id.tv_info_location, "field 'mTvInfoLocation'");
        target.mTvInfoLocation = finder.castView(view, R.id.tv_info_location, "field 'mTvInfoLocation'");
        view = finder.findRequiredView(source, R.id.iv_msg, "field 'mIvMsg'");
        target.mIvMsg = finder.castView(view, R.id.iv_msg, "field 'mIvMsg'");
        view = finder.findRequiredView(source, R.id.prl_device, "field 'mPrlDevice'");
        target.mPrlDevice = finder.castView(view, R.id.prl_device, "field 'mPrlDevice'");
        view = finder.findRequiredView(source, R.id.rl_no_device, "field 'mRLNoDevice'");
        target.mRLNoDevice = finder.castView(view, R.id.rl_no_device, "field 'mRLNoDevice'");
        // A single lookup serves both the field and the click handler, so the description names
        // both uses.
        view = finder.findRequiredView(source, R.id.sd_device_portrait, "field 'mSdDevicePortrait' and method 'openLeft'");
        target.mSdDevicePortrait = finder.castView(view, R.id.sd_device_portrait, "field 'mSdDevicePortrait'");
        // DebouncingOnClickListener ignores clicks that arrive before the runnable it posts
        // re-enables it, so a fast double tap calls openLeft once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.openLeft();
            }
        });
        // The delete panel is stored for visibility switching and also routes taps to delDevice,
        // which opens the confirmation dialog.
        view = finder.findRequiredView(source, R.id.ll_unauthorized_del, "field 'mLLUnauthorizedDel' and method 'delDevice'");
        target.mLLUnauthorizedDel = finder.castView(view, R.id.ll_unauthorized_del, "field 'mLLUnauthorizedDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.delDevice();
            }
        });
        view = finder.findRequiredView(source, R.id.prl_guide_bg, "field 'mPrlGuideBg'");
        target.mPrlGuideBg = finder.castView(view, R.id.prl_guide_bg, "field 'mPrlGuideBg'");
        view = finder.findRequiredView(source, R.id.tv_new_message_count, "field 'mTvNewMessageCount'");
        target.mTvNewMessageCount = finder.castView(view, R.id.tv_new_message_count, "field 'mTvNewMessageCount'");
        view = finder.findRequiredView(source, R.id.tv_un_authorized_map, "field 'mTvUnAuthorizedMap'");
        target.mTvUnAuthorizedMap = finder.castView(view, R.id.tv_un_authorized_map, "field 'mTvUnAuthorizedMap'");
        // This view and v_bg_content_location both route to locationDetails, so a tap on either
        // location background behaves the same.
        view = finder.findRequiredView(source, R.id.v_bg_title_location, "field 'mVBgTitleLocation' and method 'locationDetails'");
        target.mVBgTitleLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.locationDetails();
            }
        });
        view = finder.findRequiredView(source, R.id.v_bg_content_location, "field 'mVBgContentLocation' and method 'locationDetails'");
        target.mVBgContentLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.locationDetails();
            }
        });
        // The locate button is both a field, because its drawable is swapped for the animation,
        // and the trigger for fixWatchLocation.
        view = finder.findRequiredView(source, R.id.iv_fix_watch_location, "field 'mIvFixWatchLocation' and method 'fixWatchLocation'");
        target.mIvFixWatchLocation = finder.castView(view, R.id.iv_fix_watch_location, "field 'mIvFixWatchLocation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.fixWatchLocation();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_un_authorized_portrait, "field 'mTvUnAuthorizedPortrait'");
        target.mTvUnAuthorizedPortrait = finder.castView(view, R.id.tv_un_authorized_portrait, "field 'mTvUnAuthorizedPortrait'");
        view = finder.findRequiredView(source, R.id.rl_err_net, "field 'mRLErrNet'");
        target.mRLErrNet = view;
        view = finder.findRequiredView(source, R.id.func_item1, "field 'mFuncItem1' and method 'funcBtnClick'");
        target.mFuncItem1 = finder.castView(view, R.id.func_item1, "field 'mFuncItem1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                // castParam casts the clicked view to FunctionItem, so funcBtnClick receives
                // whichever of the five items was tapped. The two zeros name argument 0 of doClick
                // and parameter 0 of funcBtnClick for its error message.
                target.funcBtnClick(finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.func_item2, "field 'mFuncItem2' and method 'funcBtnClick'");
        target.mFuncItem2 = finder.castView(view, R.id.func_item2, "field 'mFuncItem2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.funcBtnClick(finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.func_item3, "field 'mFuncItem3' and method 'funcBtnClick'");
        target.mFuncItem3 = finder.castView(view, R.id.func_item3, "field 'mFuncItem3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.funcBtnClick(finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.func_item4, "field 'mFuncItem4' and method 'funcBtnClick'");
        target.mFuncItem4 = finder.castView(view, R.id.func_item4, "field 'mFuncItem4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.funcBtnClick(finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0));
            }
        });
        // root_func_menu is kept in mFuncMore but routed to startFunc, not funcBtnClick, so it
        // never goes through the per-item function dispatch.
        view = finder.findRequiredView(source, R.id.root_func_menu, "field 'mFuncMore' and method 'startFunc'");
        target.mFuncMore = finder.castView(view, R.id.root_func_menu, "field 'mFuncMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.startFunc();
            }
        });
        view = finder.findRequiredView(source, R.id.func_item5, "field 'mFuncItem5' and method 'funcBtnClick'");
        target.mFuncItem5 = finder.castView(view, R.id.func_item5, "field 'mFuncItem5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.funcBtnClick(finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0));
            }
        });
        // iv_portrait, iv_add_device and iv_err_net only get listeners. No field keeps them, so
        // unbind has nothing to clear for them. iv_portrait shares openLeft with
        // sd_device_portrait.
        view = finder.findRequiredView(source, R.id.iv_portrait, "method 'openLeft'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.openLeft();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_add_device, "method 'addNewDevice'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.addNewDevice();
            }
        });
        // The retry icon on the network error panel calls refresh, which refetches the device
        // list.
        view = finder.findRequiredView(source, R.id.iv_err_net, "method 'refresh'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.refresh();
            }
        });
    }

    /**
     * The base binder clears its own fields first, then this method nulls exactly the fields bind
     * set. The click listeners stay attached to the views themselves.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.mContainer = null;
        target.mTvTitleLocation = null;
        target.mTvInfoLocation = null;
        target.mIvMsg = null;
        target.mPrlDevice = null;
        target.mRLNoDevice = null;
        target.mSdDevicePortrait = null;
        target.mLLUnauthorizedDel = null;
        target.mPrlGuideBg = null;
        target.mTvNewMessageCount = null;
        target.mTvUnAuthorizedMap = null;
        target.mVBgTitleLocation = null;
        target.mVBgContentLocation = null;
        target.mIvFixWatchLocation = null;
        target.mTvUnAuthorizedPortrait = null;
        target.mRLErrNet = null;
        target.mFuncItem1 = null;
        target.mFuncItem2 = null;
        target.mFuncItem3 = null;
        target.mFuncItem4 = null;
        target.mFuncMore = null;
        target.mFuncItem5 = null;
    }
}
