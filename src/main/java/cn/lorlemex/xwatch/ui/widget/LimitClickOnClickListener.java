/*
 * A click-listener base that forwards a click to onLimitClick only when enough time has passed
 * since the last accepted click.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.view.View;

public abstract class LimitClickOnClickListener implements View.OnClickListener {

    private long intervalClick = 500;
    /**
     * Static, so the last accepted click is shared by every instance: an accepted tap on any
     * listener blocks all the others for their own interval.
     */
    private static long lastClick = 0;

    public LimitClickOnClickListener() {

    }

    public LimitClickOnClickListener(long limitIntervalTime) {
        this.intervalClick = limitIntervalTime;
    }

    @Override
    public void onClick(View v) {
        // With an interval of 500 and lastClick at 1000, a tap at 1400 is dropped and one at 1501
        // passes. A time at or before lastClick, as after a clock change, also passes.
        if (System.currentTimeMillis() <= lastClick || System.currentTimeMillis() - lastClick > intervalClick) {
            onLimitClick(v);
            lastClick = System.currentTimeMillis();
        }
    }

    public abstract void onLimitClick(View v);
}
