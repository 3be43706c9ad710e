/*
 * Fills the portrait and name fields of a DeviceListViewHolder from its item view and clears them
 * again. bind finds each id with findRequiredView, whose description string names the missing
 * field, and casts the view to SimpleDraweeView or TextView; unbind sets both fields to null. The
 * holder's constructor reaches this through ButterKnife.bind.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class DeviceListAdapter$DeviceListViewHolder$$ViewBinder<T extends DeviceListAdapter.DeviceListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sd_device_portrait, "field 'sdDevicePortrait'");
        target.sdDevicePortrait = finder.<SimpleDraweeView>castView(view, R.id.sd_device_portrait, "field 'sdDevicePortrait'");
        view = finder.findRequiredView(source, R.id.tv_device_name, "field 'mTVDeviceName'");
        target.mTVDeviceName = finder.<TextView>castView(view, R.id.tv_device_name, "field 'mTVDeviceName'");
    }

    @Override public void unbind(T target) {
        target.sdDevicePortrait = null;
        target.mTVDeviceName = null;
    }
}
