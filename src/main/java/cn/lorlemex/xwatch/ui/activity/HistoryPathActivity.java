/*
 * Shows a watch's location trail for one chosen day on a map, with a calendar for picking a day
 * and arrows for stepping between days or between points. Each day is an integer day index, and
 * changeTodayIndex is the path to a new day: it sets the arrows, title and daily header, then
 * getHistoryData posts a GetHistoryDataRunnable through HistoryDataHandler. The network reply
 * reaches showHistoryDate, which refreshes the map overlay, the point list and the detail pager. A
 * separate request fetches the days that have data and feeds the calendar pager. curDayIndex and
 * showingCalendar are shared state kept in step by changeTodayIndex.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.RetryHistoryDataEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.listener.OnCalendarItemClickListener;
import cn.lorlemex.xwatch.map.BaseMapActivity;
import cn.lorlemex.xwatch.map.overlay.HistoryOverlay;
import cn.lorlemex.xwatch.model.CalendarItem;
import cn.lorlemex.xwatch.model.HistoryPathDailyData;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.adapter.CalendarPagerAdapter;
import cn.lorlemex.xwatch.ui.adapter.PointPathPagerAdapter;
import cn.lorlemex.xwatch.ui.adapter.PointPathRCVAdapter;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.PathDailyTitle;
import cn.lorlemex.xwatch.util.DateUtil;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;

import com.amap.api.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class HistoryPathActivity extends BaseMapActivity {
    @Bind(R.id.title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.vp_calendar)
    ViewPager mVPCalendar;
    @Bind(R.id.iv_recode_page_left)
    ImageView mIVPageLeft;
    @Bind(R.id.iv_recode_page_right)
    ImageView mIVPageRight;
    @Bind(R.id.ll_path_daily)
    PathDailyTitle mLLPathDaily;
    @Bind(R.id.rl_path_point)
    RelativeLayout mRLPathPoint;
    @Bind(R.id.vp_path_point)
    ViewPager mVPPathPoint;
    @Bind(R.id.iv_show_or_hide)
    ImageView mIVShowOrHide;
    @Bind(R.id.ll_bottom)
    LinearLayout mLLBottom;
    @Bind(R.id.recycler_view_path_point)
    RecyclerView mRecyclerViewPathPoint;
    @Bind(R.id.v_bg_title)
    View mVBgTitle;
    private CalendarPagerAdapter calendarPagerAdapter;
    private PointPathPagerAdapter pointPathPagerAdapter;
    private PointPathRCVAdapter pointPathRCVAdapter;
    private HistoryOverlay historyOverlay;
    private List<LocationPoint> locationPointList;
    /**
     * The day on screen. changeTodayIndex sets it from the index, and setTitle and
     * showOrHideCalendarView read it.
     */
    private Calendar showingCalendar;
    /**
     * Index of the day last requested. changeTodayIndex only fetches when a new index differs from
     * it.
     */
    private int curDayIndex;
    /**
     * Created on each resume; onPause removes its pending work and drops it.
     */
    private Handler handler;
    /**
     * The most recent trail request. Each GetHistoryDataRunnable.run replaces it.
     */
    private Subscription mSubscription;
    private Subscription mCalendarSubscription;
    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is collected is
     * dropped.
     */
    private HistoryDataHandler historyDataHandler = new HistoryDataHandler(this);
    /**
     * One runnable is reused for every request; only its date changes between posts.
     */
    private GetHistoryDataRunnable getHistoryDataRunnable;
    /**
     * Created on the first load and shown again for each later one; showHistoryDate dismisses it.
     */
    private Dialog loadingDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_history_path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for RetryHistoryDataEvent, which is delivered to onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // Below KitKat the title background is 66dp and the calendar 350dp. Otherwise they are
        // 91dp and 375dp, and each branch uses its own background image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mVBgTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(66f)));
            mVPCalendar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(350)));
            mVBgTitle.setBackgroundResource(R.mipmap.nav_title_bar_bg);
        }else {
            mVBgTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(91f)));
            mVPCalendar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(375)));
            mVBgTitle.setBackgroundResource(R.mipmap.nav_title_bg);
        }
        // Starts at the current date so setTitle has a day to show before any data arrives.
        showingCalendar = Calendar.getInstance();
        setTitle();

        // Collapses the point list before toggling the calendar, so the calendar does not open
        // over an expanded list.
        mTitleBar.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(HistoryPathActivity.this,"History_Calendar");
                hideDetailsPath();
                showOrHideCalendarView();
            }
        });
        mTitleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posting to the decor view defers loading until after onCreate has returned and the views
        // are attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                delayLoadView();
            }
        });
    }

    /**
     * initCalendarVP() fills the calendar pager right away in its not-prepared state. The reply to
     * initCalendarDataFromServer calls it again with the list of days.
     */
    private void delayLoadView() {
        initDailyData();
        initCalendarDataFromServer();
        initCalendarVP();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts with the list collapsed and the point pager hidden. initDailyData
        // then requests the shown day only if curDayIndex differs from it, as it does after cancel
        // in onPause.
        hideDetailsPath();
        handler = new Handler();

        mRLPathPoint.setVisibility(View.INVISIBLE);
        initDailyData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A map tap closes the calendar, the point pager and the list, and returns to the daily
     * header. changeTodayIndex(curDayIndex) sends no request here because the index is unchanged;
     * it only resets the arrows for day stepping.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);

        hideDetailsPath();
        mVPCalendar.setVisibility(View.INVISIBLE);
        mRLPathPoint.setVisibility(View.INVISIBLE);
        mLLPathDaily.setVisibility(View.VISIBLE);
        changeTodayIndex(curDayIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mSubscription holds the last trail request; one still in flight is unsubscribed, and
        // resume then loads its day again. The calendar request runs on until onDestroy.
        if (getHistoryDataRunnable != null) {
            getHistoryDataRunnable.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mCalendarSubscription stays null when no device was set, so the check is needed.
        if (mCalendarSubscription != null) {
            mCalendarSubscription.unsubscribe();
        }
    }

    /**
     * Sends nothing when there is no current device or its id is empty, which leaves the calendar
     * not prepared. The date range runs from DateUtil.getStartShowDate to today in yyyyMMdd.
     */
    private void initCalendarDataFromServer() {
        if (DeviceManager.curDevice != null && !TextUtils.isEmpty(DeviceManager.curDevice.deviceId)) {
            JSONObject calendarParamBuild = PosterUtil.getParamBuild2();
            try {
                calendarParamBuild.put("cmd", "Location.getAvailbleDays");
                calendarParamBuild.put("deviceId", DeviceManager.curDevice.deviceId);
                calendarParamBuild.put("startDate", DateUtil.getStartShowDate());
                calendarParamBuild.put("endDate", DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"));
            } catch (JSONException e) {
                // On a JSON error the request is still sent, carrying only the fields put before
                // the failure.
                e.printStackTrace();
            }

            mCalendarSubscription = RetrofitUtils.post(calendarParamBuild.toString(), new LorleMexSubscriber<ResList<String>>() {
                @Override
                public void onSucceed(ResList<String> stringResList) {
                    List<String> historyPathCalendars = stringResList.getDatas();
                    // Success and failure both mark the data as prepared; a failure passes a null
                    // list.
                    initCalendarVP(historyPathCalendars, true);
                }

                @Override
                public void onFailed(Throwable e) {
                    initCalendarVP(null, true);
                }
            });
        }
    }

    /**
     * Converts showingCalendar to its day index and routes it through changeTodayIndex, which
     * skips the request when that day is already curDayIndex.
     */
    private void initDailyData() {
        changeTodayIndex(DateUtil.calculateDayIndex(showingCalendar));
    }

    /**
     * Opens the detail pager at position. Returns early when there is no device, no points or a
     * negative index. The adapter and page listener are made once. Later calls swap in the current
     * list only when curDayIndex differs from the day the adapter holds.
     */
    private void initPointDataViewPager(int position) {
        if (DeviceManager.curDevice == null || locationPointList == null || position < 0) {
            return;
        }
        if (pointPathPagerAdapter == null) {
            pointPathPagerAdapter = new PointPathPagerAdapter(this, DeviceManager.curDevice.deviceNickName, curDayIndex, locationPointList);
            mVPPathPoint.setAdapter(pointPathPagerAdapter);
            mVPPathPoint.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Paging moves the map to the matching marker. The left arrow hides on the
                    // first page and the right arrow on the last.
                    if (historyOverlay != null) {
                        historyOverlay.moveToMarker(position);
                    }
                    mIVPageLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    mIVPageRight.setVisibility(position == mVPPathPoint.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        if (curDayIndex != pointPathPagerAdapter.getBelongDayInt()) {
            pointPathPagerAdapter.setBelongDayInt(curDayIndex);
            pointPathPagerAdapter.setLocationPointList(locationPointList);
            pointPathPagerAdapter.notifyDataSetChanged();
        }
        // setCurrentItem on the page already shown does not call onPageSelected, so the arrows are
        // set here as well.
        mVPPathPoint.setCurrentItem(position);
        mIVPageLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        mIVPageRight.setVisibility(position == mVPPathPoint.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initCalendarVP() {
        initCalendarVP(null, false);
    }

    /**
     * The adapter is created once, and tapping a day hides the calendar and loads that day. Each
     * call replaces the marked days and the prepared flag, then redraws.
     */
    private void initCalendarVP(List<String> hasDataDate, boolean isDataPrepared) {
        if (calendarPagerAdapter == null) {
            calendarPagerAdapter = new CalendarPagerAdapter(this, new OnCalendarItemClickListener() {
                @Override
                public void onClickDay(CalendarItem calendarItem) {
                    mVPCalendar.setVisibility(View.INVISIBLE);
                    changeTodayIndex(calendarItem.getCalendar());
                }
            });
            mVPCalendar.setAdapter(calendarPagerAdapter);
        }
        calendarPagerAdapter.setHasDataDateList(hasDataDate);
        calendarPagerAdapter.setIsDataPrepared(isDataPrepared);
        calendarPagerAdapter.notifyDataSetChanged();
    }

    private void setTitle() {
        // Puts the shown date into the title string resource, e.g. "2015.02.01".
        mTitleBar.setTitleTxt(String.format(getString(R.string.xliff_title_history_path), DateUtil.format(showingCalendar.getTime(), "yyyy.MM.dd")));
    }

    /**
     * The overlay is made once on mMap. Tapping a point hides the calendar, collapses the list and
     * opens the pager at that point. Each call hands the overlay the current list, which is null
     * after a failed request, and passes it to the base class.
     */
    private void makeMapOverlayOptions() {
        if (historyOverlay == null) {
            historyOverlay = new HistoryOverlay(this, mMap);
            historyOverlay.setOnHistoryPointClickListener(new HistoryOverlay.OnHistoryPointClickListener() {
                @Override
                public void onPointClick(List<LocationPoint> locationPointList, int position) {
                    StatisticsUtil.onEvent(HistoryPathActivity.this,"AnnationView");
                    if (isViewVisible(mVPCalendar))
                        mVPCalendar.setVisibility(View.INVISIBLE);
                    hideDetailsPath();
                    mRLPathPoint.setVisibility(View.VISIBLE);
                    initPointDataViewPager(position);
                }
            });
        }
        historyOverlay.setData(locationPointList);
        setHistoryOverlay(historyOverlay);
    }

    private void showOrHideCalendarView() {
        if (isViewVisible(mVPCalendar)) {
            mVPCalendar.setVisibility(View.INVISIBLE);
        } else {
            mVPCalendar.setVisibility(View.VISIBLE);
            // Only with more than one month page does it preselect the shown day, and it jumps to
            // that day's month only if that page exists.
            if (calendarPagerAdapter.getCount() > 1) {
                int showingMonthIndex = DateUtil.calculateMonthIndex(showingCalendar);
                int showingDayIndex = DateUtil.calculateDayIndex(showingCalendar);
                calendarPagerAdapter.setSelectedDayIndex(showingDayIndex);
                if (calendarPagerAdapter.getCount() > showingMonthIndex)
                    mVPCalendar.setCurrentItem(showingMonthIndex);
            }
        }
    }

    /**
     * Steps one day from the header's index: 100 becomes 101 for the right arrow and 99 for the
     * left. The limits come from arrow visibility set in changeTodayIndex(int), because an
     * invisible arrow takes no clicks.
     */
    private void changeTodayIndex(boolean isAdd) {
        int todayIndex = mLLPathDaily.getTodayIndex() + (isAdd ? 1 : -1);
        changeTodayIndex(todayIndex);
    }

    private void changeTodayIndex(Calendar calendar) {
        changeTodayIndex(DateUtil.calculateDayIndex(calendar));
    }

    private void changeTodayIndex(int todayIndex) {
        showingCalendar = DateUtil.getCalendarByDaysNum(todayIndex);
        String showingDate = DateUtil.format(showingCalendar.getTime(), "yyyyMMdd");
        String todayDate = DateUtil.format(new Date(), "yyyyMMdd");

        // yyyyMMdd strings sort in date order, e.g. "20150131" < "20150201". The left arrow shows
        // only after the start date, and the right arrow only before today.
        if (showingDate.compareTo(DateUtil.getStartShowDate()) > 0) {
            mIVPageLeft.setVisibility(View.VISIBLE);
        } else {
            mIVPageLeft.setVisibility(View.INVISIBLE);
        }
        if (showingDate.compareTo(todayDate) < 0) {
            mIVPageRight.setVisibility(View.VISIBLE);
        } else {
            mIVPageRight.setVisibility(View.INVISIBLE);
        }

        // The arrows update on every call. The title, header, panels and request change only when
        // the day does.
        if (curDayIndex != todayIndex) {
            curDayIndex = todayIndex;
            mLLPathDaily.setTodayIndex(todayIndex);
            setTitle();

            if (isViewVisible(mVPCalendar))
                mVPCalendar.setVisibility(View.INVISIBLE);
            mRLPathPoint.setVisibility(View.INVISIBLE);

            getHistoryData(todayIndex);
        }
    }

    private void getHistoryData(int todayIndex) {
        // The field initializer already sets this, so it is recreated here only if it is null.
        if (historyDataHandler == null){
            historyDataHandler = new HistoryDataHandler(this);
        }
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.showLoadingDialog(this, true, false, false, null);
        } else {
            loadingDialog.show();
        }
        if (getHistoryDataRunnable == null) {
            getHistoryDataRunnable = new GetHistoryDataRunnable(historyDataHandler);
        } else {
            // Removes any post of the runnable that is still queued. Both copies would read the
            // newest showDate, so without this the same day could be requested twice.
            historyDataHandler.removeCallbacksAndMessages(null);
        }
        // Reads todayIndex as days after 1 January 2015, e.g. 31 gives
        // "20150201". The current time of day is kept, but the yyyyMMdd format drops it.
        Calendar initCalendar = Calendar.getInstance();
        initCalendar.set(2015, Calendar.JANUARY, 1);
        initCalendar.add(Calendar.DAY_OF_YEAR, todayIndex);
        getHistoryDataRunnable.setShowDate(DateUtil.format(initCalendar.getTime(), "yyyyMMdd"));
        // The handler was created on the main thread, so run executes there on a later message.
        historyDataHandler.post(getHistoryDataRunnable);
    }

    /**
     * Builds a Location.getTrail request for showDate, using it as both start and end, and sends
     * it only when a device is set. The reply goes to HistoryDataHandler.showView; a failure
     * passes null so the screen clears.
     */
    private class GetHistoryDataRunnable implements Runnable {
        private HistoryDataHandler handler;
        private String showDate;
        private JSONObject dailyDataParamBuild;

        public GetHistoryDataRunnable(HistoryDataHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (DeviceManager.curDevice != null) {
                dailyDataParamBuild = PosterUtil.getParamBuild2();
                try {
                    dailyDataParamBuild.put("cmd", "Location.getTrail");
                    dailyDataParamBuild.put("deviceId", DeviceManager.curDevice.deviceId);
                    dailyDataParamBuild.put("startDate", showDate);
                    dailyDataParamBuild.put("endDate", showDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each run overwrites mSubscription, so cancel only reaches the newest request.
                mSubscription = RetrofitUtils.post(dailyDataParamBuild.toString(), new LorleMexSubscriber<HistoryPathDailyData>() {
                    @Override
                    public void onSucceed(HistoryPathDailyData historyPathDailyData) {
                        handler.showView(historyPathDailyData);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        handler.showView(null);
                    }
                });
            }
        }

        /**
         * Only a request still in flight is cancelled. A finished one leaves curDayIndex
         * unchanged, so resume does not reload that day.
         */
        public void cancel() {
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
                // No day is shown yet, so changeTodayIndex on resume loads this one again.
                curDayIndex = -1;
            }
        }

        public void setShowDate(String showDate){
            this.showDate = showDate;
        }

        public String getShowDate(){
            return this.showDate;
        }
    }

    /**
     * The class is static and holds a weak reference, so queued posts and request callbacks do not
     * keep a finished activity alive.
     */
    static class HistoryDataHandler extends Handler {

        WeakReference<HistoryPathActivity> mActivityReference;

        HistoryDataHandler(HistoryPathActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        public void showView(HistoryPathDailyData historyPathDailyData) {
            if (mActivityReference.get() != null){
                mActivityReference.get().showHistoryDate(historyPathDailyData);
            }
        }
    }


    /**
     * Applies a trail reply; null clears the points. It updates the header, then the overlay, then
     * the point list, whose adapter and click listener are created once. The loading dialog is
     * dismissed last.
     */
    private void showHistoryDate(HistoryPathDailyData historyPathDailyData) {

        if (historyPathDailyData != null){
            locationPointList = historyPathDailyData.datas;
        }else {
            locationPointList = null;
        }
        mLLPathDaily.setHistoryPathDailyData(historyPathDailyData, HistoryPathActivity.this);
        makeMapOverlayOptions();
        if (pointPathRCVAdapter == null) {
            mRecyclerViewPathPoint.setLayoutManager(new LinearLayoutManager(this));
            pointPathRCVAdapter = new PointPathRCVAdapter(locationPointList);
            pointPathRCVAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    hideDetailsPath();
                    if (locationPointList != null) {
                        // Converts the row position to an index in locationPointList before moving
                        // the marker and the pager, which both take source indices.
                        int sourceListIndex = pointPathRCVAdapter.transformIndex(position);
                        if (historyOverlay != null) {
                            historyOverlay.moveToMarker(sourceListIndex);
                        }
                        initPointDataViewPager(sourceListIndex);
                    }
                }
            });
        } else {
            pointPathRCVAdapter.setItemDataList(locationPointList);
        }
        // The adapter is set again and notified on every reply, so the list shows the new points.
        mRecyclerViewPathPoint.setAdapter(pointPathRCVAdapter);
        pointPathRCVAdapter.notifyDataSetChanged();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reloads the given day directly rather than through changeTodayIndex, so curDayIndex, the
     * title and the arrows stay as they were.
     */
    public void onEventMainThread(RetryHistoryDataEvent event) {
        getHistoryData(event.getDayIndex());
    }

    @OnClick(R.id.iv_show_or_hide)
    void showOrHideDetailsPath() {
        if (isViewVisible(mVPCalendar))
            mVPCalendar.setVisibility(View.INVISIBLE);
        if (mLLBottom != null) {
            // A negative bottom padding means the list is collapsed. Resetting it to zero expands
            // the list and swaps the icon; any other padding collapses it.
            if (mLLBottom.getPaddingBottom() < 0) {
                mLLBottom.setPadding(0, 0, 0, 0);
                mIVShowOrHide.setImageResource(R.mipmap.icon_modifyposition_detaile_2);
            } else {
                hideDetailsPath();
            }
        }
    }


    /**
     * The arrows serve two modes. When the point pager is visible they move one point. Otherwise,
     * when the daily header is visible, they step one day.
     */
    @OnClick(R.id.iv_recode_page_left)
    void toLeftPage() {
        if (mVPPathPoint != null && isViewVisible(mRLPathPoint)) {
            mVPPathPoint.arrowScroll(View.FOCUS_LEFT);
        } else if (mLLPathDaily != null && isViewVisible(mLLPathDaily)) {
            changeTodayIndex(false);
        }
    }

    @OnClick(R.id.iv_recode_page_right)
    void toRightPage() {
        if (mVPPathPoint != null && isViewVisible(mRLPathPoint)) {
            mVPPathPoint.arrowScroll(View.FOCUS_RIGHT);
        } else if (mLLPathDaily != null && isViewVisible(mLLPathDaily)) {
            changeTodayIndex(true);
        }
    }

    private void hideDetailsPath() {
        if (mLLBottom != null) {
            // Collapses the list by pushing the bottom panel down with a bottom padding of minus
            // 335dp, which showOrHideDetailsPath reads back as the hidden state.
            mLLBottom.setPadding(0, 0, 0, DensityUtil.dip2px(335f) * -1);
        }
        mIVShowOrHide.setImageResource(R.mipmap.icon_modifyposition_detaile);
    }
}
