/*
 * Lists LocationPoints as numbered rows sorted by stay duration, longest first. Each row shows the
 * address, a text colour that depends on the guard state, the sample time and the stay time.
 * setItemDataList keeps the given list in locationPointList and displays a sorted copy in
 * mItemDataList, so the order of the caller's list is untouched. transformIndex maps a row in the
 * sorted copy back to the index of the same point, matched by id, in the caller's list.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.LocateTransferAddressHelper;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointPathRCVAdapter extends BaseRecyclerAdapter<LocationPoint> {

    private List<LocationPoint> locationPointList;

    public PointPathRCVAdapter(List<LocationPoint> dataList) {
        setItemDataList(dataList);
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_point_history_point_rcv;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {

        LocationPoint locationPoint = mItemDataList.get(position);
        ((PointPathViewHolder) viewHolder).mTVNumber.setText(String.valueOf(position + 1));
        LocateTransferAddressHelper.getAddress(AppApplication.getInstance().getApplicationContext(), locationPoint, ((PointPathViewHolder) viewHolder).mTVPosition);
        ((PointPathViewHolder) viewHolder).mTVPosition.setTextColor(ResUtil.getColor(locationPoint.isInGuard() ? R.color.color_9CD20A : R.color.color_333333));
        ((PointPathViewHolder) viewHolder).mTVStayTime.setText(TimeUtils.getTimeByLong
                (locationPoint.sampleTime * 1000) + "  " + locationPoint.getStayTime());

    }

    @Override
    public BaseViewHolder createViewHolder(View itemView, int viewType) {
        return new PointPathViewHolder(itemView);
    }

    @Override
    public void setItemDataList(List dataList) {
        locationPointList = dataList;
        mItemDataList = dataList;
        if (locationPointList != null) {
            mItemDataList = new ArrayList<>(locationPointList);
            // Only the copy is sorted, with ComparatorLocationPoint; an empty copy is left as it
            // is.
            if(locationPointList.size() > 0) Collections.sort(mItemDataList, new ComparatorLocationPoint());
        }
    }

    public int transformIndex(int clickPosition) {
        // Returns -1 when either list is null or when the position is out of range in either one.
        if (mItemDataList == null || locationPointList == null || mItemDataList.size() <= clickPosition || locationPointList.size() <= clickPosition) {
            return -1;
        }

        LocationPoint transform = mItemDataList.get(clickPosition);
        // Example: an original list [A (stay 60), B (stay 300)] is shown as [B, A]. Clicking row 0
        // finds B's id at index 1 and returns 1. A point whose id matches nothing also yields -1.
        for (int i = 0; i < locationPointList.size(); i++) {
            if (locationPointList.get(i).id.equals(transform.id)) {
                return i;
            }
        }
        return -1;
    }

    class ComparatorLocationPoint implements Comparator<LocationPoint> {

        @Override
        public int compare(LocationPoint lhs, LocationPoint rhs) {
            /**
             * 排序 list按停留时间由大到小排序
             */
            return (int)(rhs.residenceTime-lhs.residenceTime);
        }
    }

    class PointPathViewHolder extends BaseViewHolder {

        @Bind(R.id.tv_number)
        TextView mTVNumber;
        @Bind(R.id.tv_position)
        TextView mTVPosition;
        @Bind(R.id.tv_stay_time)
        TextView mTVStayTime;

        public PointPathViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
