/*
 * Holds a TimeSelectorHelper and a Dialog together so both can be passed as one object; either can
 * be replaced through its setter.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.app.Dialog;

import cn.lorlemex.xwatch.helper.TimeSelectorHelper;

public class TimeSelectorDialog {

    private TimeSelectorHelper mTimeSelectorHelper;

	private Dialog mDialog;

    /**
     * Stores both references as given; neither is checked for null.
     */
    public TimeSelectorDialog(TimeSelectorHelper timeSelectorHelper,Dialog dialog) {
        this.mTimeSelectorHelper = timeSelectorHelper;
        this.mDialog = dialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }


    public TimeSelectorHelper getTimeSelectorHelper() {
        return mTimeSelectorHelper;
    }

    public void setTimeSelectorHelper(TimeSelectorHelper timeSelectorHelper) {
        this.mTimeSelectorHelper = timeSelectorHelper;
    }

}
