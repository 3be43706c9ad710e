/*
 * Keeps all of WheelView's drawing and scrolling but returns true from isCyclic. Indices then wrap
 * around at both ends instead of stopping at the first and last item.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 时、分滚轮：和 WheelView 一样，只是首尾相接，23 时之后接着 0 时，59 分之后接着 0 分。
 */
public class TimeWheelView extends WheelView {

    public TimeWheelView(Context context) {
        super(context);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isCyclic() {
        return true;
    }
}
