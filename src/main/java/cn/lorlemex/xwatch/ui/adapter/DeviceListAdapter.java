/*
 * Shows each device as a round portrait with a name, giving the current device a different border
 * colour. The list passed in becomes the adapter's data as is. Every row uses the same layout and
 * a holder whose views ButterKnife binds.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ResUtil;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DeviceListAdapter extends BaseRecyclerAdapter<Device> {
    private String deviceId;


    public DeviceListAdapter(List<Device> deviceModelList) {
        mItemDataList = deviceModelList;
    }

    @Override
    protected int getItemViewLayoutId(int type) {
        return R.layout.item_device;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        Device device = mItemDataList.get(position);
        if (device != null) {
            ((DeviceListViewHolder) viewHolder).sdDevicePortrait.setImageURI(TextUtils.isEmpty(device.deviceHeadImageUrl) ? ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) : Uri.parse(device.deviceHeadImageUrl));
            GenericDraweeHierarchy hierarchy = ((DeviceListViewHolder) viewHolder).sdDevicePortrait.getHierarchy();
            // The rounding params are modified and then set back on the hierarchy, so the new
            // border takes effect.
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            int color = Color.parseColor("#E4FF99");

            // The second colour goes to the row whose deviceId equals the current device's, or to
            // row 0 when there is no current device; all other rows keep the first colour. Rows
            // with an empty deviceId never match.
            if ((position == 0 && DeviceManager.curDevice == null) || (DeviceManager.curDevice != null && !TextUtils.isEmpty(device.deviceId) && device.deviceId.equals(DeviceManager.curDevice.deviceId))) {
                color = Color.parseColor("#00DBFC");
            }

            // The border width is 2dp converted to pixels.
            roundingParams.setBorder(color, DensityUtil.dip2px(2));
            hierarchy.setRoundingParams(roundingParams);
            ((DeviceListViewHolder) viewHolder).mTVDeviceName.setText(TextUtils.isEmpty(device.deviceNickName) ? "" : device.deviceNickName);

        }
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new DeviceListViewHolder(view);
    }

    class DeviceListViewHolder extends BaseViewHolder {
        @Bind(R.id.sd_device_portrait)
        SimpleDraweeView sdDevicePortrait;
        @Bind(R.id.tv_device_name)
        TextView mTVDeviceName;


        public DeviceListViewHolder(View itemView) {
            super(itemView);

            // Fills the @Bind fields through DeviceListAdapter$DeviceListViewHolder$$ViewBinder.
            ButterKnife.bind(this, itemView);

        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
