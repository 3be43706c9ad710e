/*
 * Fills up to four WheelViews, a left and a right hour/minute pair, with shared hour and minute
 * label lists and exposes their selections as labels or as two-digit numbers. The label lists are
 * built once per class load from string resources and given to every wheel in the constructor, so
 * the wheels must exist before construction. Wheels may be null; the setters skip null wheels,
 * while the getters read their wheel directly and need it to be non-null.
 */
package cn.lorlemex.xwatch.helper;

import android.view.View;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.WheelView;
import cn.lorlemex.xwatch.util.ResUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TimeSelectorHelper {

    private WheelView mWheelViewLeftHour;
    private WheelView mWheelViewLeftMinute;
    private WheelView mWheelViewRightHour;
    private WheelView mWheelViewRightMinute;

    private View mLlRoot;

    private int mLeftHour;
    private int mLeftMinute;
    private int mRightHour;
    private int mRightMinute;

    private String mLeftHourText;
    private String mLeftMinuteText;
    private String mRightHourText;
    private String mRightMinuteText;

    /**
     * Static, so every instance shares the same 24 hour and 60 minute labels; item i is built from
     * the number i.
     */
    private static ArrayList<String> mHourItems = new ArrayList<>();
    private static ArrayList<String> mMinuteItems = new ArrayList<>();

    static {
        // Hours and minutes share the first 24 values; the second loop adds minutes 24 to 59 only.
        for (int i = 0; i < 24; i++) {
            // Each label is the formatted string resource applied to the number, so the string
            // resources must be readable when the class loads.
            mHourItems.add(String.format(ResUtil.getString(R.string.hour), i));
            mMinuteItems.add(String.format(ResUtil.getString(R.string.minute), i));
        }

        for (int i = 24; i < 60; i++) {
            mMinuteItems.add(String.format(ResUtil.getString(R.string.minute), i));
        }
    }

    /**
     * Wheels are stored and immediately populated, so any default set afterwards applies to wheels
     * that already have data.
     */
    public TimeSelectorHelper(WheelView wheelViewLeftHour, WheelView wheelViewLeftMinute,
                              WheelView wheelViewRightHour, WheelView wheelViewRightMinute) {
        this.mWheelViewLeftHour = wheelViewLeftHour;
        this.mWheelViewLeftMinute = wheelViewLeftMinute;
        this.mWheelViewRightMinute = wheelViewRightMinute;
        this.mWheelViewRightHour = wheelViewRightHour;

        initView();
    }

    public View getRootView() {
        return mLlRoot;
    }

    /**
     * The "00" pattern pads to two digits, e.g. 7 becomes "07" while 12 stays "12".
     */
    NumberFormat df = new DecimalFormat("00");

    /**
     * Applies each default to its own wheel; a null wheel just skips its value.
     */
    public void setDefault(int leftHourDefault, int leftMinuteDefault, int rightHourDefault, int rightMinuteDefault) {
        if (null != mWheelViewLeftHour) {
            mWheelViewLeftHour.setDefault(leftHourDefault);
        }
        if (null != mWheelViewLeftMinute) {
            mWheelViewLeftMinute.setDefault(leftMinuteDefault);
        }
        if (null != mWheelViewRightHour) {
            mWheelViewRightHour.setDefault(rightHourDefault);
        }
        if (null != mWheelViewRightMinute) {
            mWheelViewRightMinute.setDefault(rightMinuteDefault);
        }
    }

    /**
     * Passes the same item number to every non-null wheel.
     */
    public void setItemNumber(int itemNumber){
        if (null != mWheelViewLeftHour) {
            mWheelViewLeftHour.setItemNumber(itemNumber);
        }
        if (null != mWheelViewLeftMinute) {
            mWheelViewLeftMinute.setItemNumber(itemNumber);
        }
        if (null != mWheelViewRightHour) {
            mWheelViewRightHour.setItemNumber(itemNumber);
        }
        if (null != mWheelViewRightMinute) {
            mWheelViewRightMinute.setItemNumber(itemNumber);
        }
    }


    public void setLeftHourDefault(int hourDefault) {
        if (null != mWheelViewLeftHour) {
            mWheelViewLeftHour.setDefault(hourDefault);
        }
    }

    public void setLeftMinuteDefault(int minuteDefault) {
        if (null != mWheelViewLeftMinute) {
            mWheelViewLeftMinute.setDefault(minuteDefault);
        }
    }

    public void setRightHourDefault(int hourDefault) {
        if (null != mWheelViewRightHour) {
            mWheelViewRightHour.setDefault(hourDefault);
        }
    }

    public void setRightMinuteDefault(int minuteDefault) {
        if (null != mWheelViewRightMinute) {
            mWheelViewRightMinute.setDefault(minuteDefault);
        }
    }

    private void initView() {

        if (null != mWheelViewLeftHour) {
            mWheelViewLeftHour.setData(mHourItems);
        }
        if (null != mWheelViewLeftMinute) {
            mWheelViewLeftMinute.setData(mMinuteItems);
        }
        if (null != mWheelViewRightHour) {
            mWheelViewRightHour.setData(mHourItems);
        }
        if (null != mWheelViewRightMinute) {
            mWheelViewRightMinute.setData(mMinuteItems);
        }
    }

    public WheelView getLeftHourView() {
        return mWheelViewLeftHour;
    }

    public WheelView getLeftMinuteView() {
        return mWheelViewLeftMinute;
    }

    public WheelView getRightHourView() {
        return mWheelViewRightHour;
    }

    public WheelView getRightMinuteView() {
        return mWheelViewRightMinute;
    }

    /**
     * Returns the wheel's selected label, unlike getLeftHour, which returns the padded number.
     */
    public String getLeftHourText() {
        return mWheelViewLeftHour.getSelectedText();
    }

    public String getRightHourText() {
        return mWheelViewRightHour.getSelectedText();
    }

    public String getLeftMinuteText() {
        return mWheelViewLeftMinute.getSelectedText();
    }

    public String getRightMinuteText() {
        return mWheelViewRightMinute.getSelectedText();
    }

    /**
     * Formats the wheel's getSelected() value with df, giving a two-digit string.
     */
    public String getLeftHour() {
        return df.format(mWheelViewLeftHour.getSelected());
    }

    public String getRightHour() {
        return df.format(mWheelViewRightHour.getSelected());
    }

    public String getLeftMinute() {
        return df.format(mWheelViewLeftMinute.getSelected());
    }

    public String getRightMinute() {
        return df.format(mWheelViewRightMinute.getSelected());
    }
}
