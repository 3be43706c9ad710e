/*
 * Supplies ViewPager pages, one per LocationPoint, each inflated from item_point_history_path_vp
 * and added to the container. A page shows a title built from the point's sample time, the device
 * name and its guard text. It also shows an address that LocateTransferAddressHelper fills into a
 * TextView, and the stay time. The list and the belong-day value can be replaced through setters.
 * Because getItemPosition returns POSITION_NONE, a following notifyDataSetChanged rebuilds every
 * page from the new list.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.LocateTransferAddressHelper;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class PointPathPagerAdapter extends PagerAdapter {


    private Context mContext;
    private String deviceName;
    private int belongDayInt;
    private List<LocationPoint> locationPointList;

    public PointPathPagerAdapter(Context context, String deviceName, int belongDayInt, List<LocationPoint> locationPointList) {
        this.mContext = context;
        this.deviceName = deviceName;
        this.belongDayInt = belongDayInt;
        this.locationPointList = locationPointList;
    }

    private TextView mTVTitleBriefRecord;
    private TextView mTVDetailsLocation;
    private TextView mTVStayTime;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = View.inflate(mContext, R.layout.item_point_history_path_vp, null);
        mTVTitleBriefRecord = (TextView) view.findViewById(R.id.tv_title_brief_record);
        mTVDetailsLocation = (TextView) view.findViewById(R.id.tv_details_location);
        mTVStayTime = (TextView) view.findViewById(R.id.tv_stay_time);

        LocationPoint locationPoint = locationPointList.get(position);

        Calendar calendarDay = Calendar.getInstance();
        calendarDay.set(2015, Calendar.JANUARY, 1); //2015年以1月1日为起点;
        calendarDay.add(Calendar.DAY_OF_YEAR, belongDayInt);
        // The format string xliff_title_location_home takes three arguments in this order: the
        // sample time formatted as month-day hour:minute, the device name, then the guard text.
        mTVTitleBriefRecord.setText(String.format(mContext.getResources().getString(R.string.xliff_title_location_home)
                , DateUtil.format(locationPoint.getSampleTimeInMills(), "MM月dd日 HH:mm"), deviceName, locationPoint.getHistoryInGuardStr()));

        LocateTransferAddressHelper.getAddress(mContext, locationPoint, mTVDetailsLocation);
        mTVStayTime.setText(locationPoint.getStayTime());

        // The inflated page itself is the key object returned to the pager, which is why
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {

        // A null list counts as zero pages, so the adapter can exist before any points are set.
        return locationPointList == null ? 0 : locationPointList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * Every page is built again on notifyDataSetChanged, so a replaced list shows its own points.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only View keys are removed; instantiateItem always returns one.
        if (object instanceof View)
            container.removeView((View) object);
    }

    public void setBelongDayInt(int belongDayInt) {
        this.belongDayInt = belongDayInt;
    }

    public int getBelongDayInt() {
        return belongDayInt;
    }

    public void setLocationPointList(List<LocationPoint> list) {
        this.locationPointList = list;
    }

    public List<LocationPoint> getLocationPointList(){
        return locationPointList;
    }
}
