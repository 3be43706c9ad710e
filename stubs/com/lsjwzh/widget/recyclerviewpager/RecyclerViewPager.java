// Stand-in for com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager (the served 1.0.8 lacks
// setScrollable/isScrollable): a RecyclerView that pages one item at a time with the support
// library's PagerSnapHelper, keeps the current page, tells page-change listeners when a scroll
// settles on another page, and can be locked against the user's swipes.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    private final PageSnapHelper mSnapHelper = new PageSnapHelper();
    private final List<OnPageChangedListener> mOnPageChangedListeners = new ArrayList<>();
    private int mCurrentPosition = 0;
    /** 布局前要求的滚动目标，布局后执行 */
    private int mPendingPosition = NO_POSITION;
    private boolean mScrollable = true;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        // The AttributeSet only goes on to RecyclerView here; the library's own pager attributes,
        // such as its fling factor and single-page fling, are not read.
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        mSnapHelper.attachToRecyclerView(this);
    }

    /** 当前页 */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListeners.add(listener);
    }

    /** false 时用户不能滑动翻页（子项仍可点击），代码中的翻页不受影响 */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    /** 平滑滚动到该页并居中；尚未布局时等布局后再滚 */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getAdapter() == null || getLayoutManager() == null || getChildCount() == 0) {
            mPendingPosition = position;
            return;
        }
        if (position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = mSnapHelper.scrollerFor(getLayoutManager());
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingPosition != NO_POSITION && getChildCount() > 0) {
            final int position = mPendingPosition;
            mPendingPosition = NO_POSITION;
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollToPosition(position);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
            return;
        }
        View snapView = mSnapHelper.findSnapView(getLayoutManager());
        int position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
        if (position != NO_POSITION && position != mCurrentPosition) {
            int oldPosition = mCurrentPosition;
            mCurrentPosition = position;
            for (OnPageChangedListener listener : new ArrayList<>(mOnPageChangedListeners)) {
                listener.OnPageChanged(oldPosition, position);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mScrollable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mScrollable && super.onTouchEvent(e);
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    /** PagerSnapHelper 的居中滚动器也用于代码中的翻页 */
    private static class PageSnapHelper extends PagerSnapHelper {
        LinearSmoothScroller scrollerFor(LayoutManager layoutManager) {
            return createSnapScroller(layoutManager);
        }
    }
}
