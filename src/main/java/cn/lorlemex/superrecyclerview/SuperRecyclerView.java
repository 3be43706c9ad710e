/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout and layers an empty view, a loading view and a
 * bottom progress bar over it in a FrameLayout. A scroll listener asks for more data once the
 * items after the last visible one fall within a threshold, and it sets isLoadingMore so that each
 * page is asked for once. The adapter observer registered in setAdapter clears that flag and hides
 * every loading indicator on the next data change; otherwise the caller resets it with
 * setLoadingMore(false) and hideMoreProgress. Load-more works only with a support
 * LinearLayoutManager set through setLayoutManager.
 */
package cn.lorlemex.superrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.lorlemex.xwatch.R;

/**
 * RecyclerView 外加下拉刷新（SwipeRefreshLayout）、加载更多，以及加载中（layout_progress）、
 * 空数据（layout_empty）两个视图
 */
public class SuperRecyclerView extends FrameLayout {

    private SwipeRefreshLayout mSwipeToRefresh;
    private RecyclerView mRecycler;
    private View mProgressView;
    private View mMoreProgressView;
    private View mEmptyView;

    private OnMoreListener mOnMoreListener;
    /**
     * Number of remaining items below the last visible one that triggers load-more; it defaults to
     * 10 and setupMoreListener replaces it.
     */
    private int mItemLeftMoreToLoad = 10;
    /**
     * Blocks repeated onMoreAsked calls while a page is pending; the scroll listener sets it, and
     * the adapter observer or setLoadingMore clears it.
     */
    private boolean isLoadingMore;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without layout_empty a blank FrameLayout is used as the empty view; without
        // layout_progress the progress_loading layout is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperRecyclerView);
        int emptyId = a.getResourceId(R.styleable.SuperRecyclerView_layout_empty, 0);
        int progressId = a.getResourceId(R.styleable.SuperRecyclerView_layout_progress, R.layout.progress_loading);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        mSwipeToRefresh = new SwipeRefreshLayout(context);
        mRecycler = new RecyclerView(context);
        // Turning clipping off lets items scroll through the recycler's padding instead of being
        // cut at it.
        mRecycler.setClipToPadding(false);
        mSwipeToRefresh.addView(mRecycler, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Children are added in this order, so each draws over the previous one: list, empty view,
        // loading view, then the bottom progress bar.
        mEmptyView = emptyId != 0 ? inflater.inflate(emptyId, this, false) : new FrameLayout(context);
        mEmptyView.setVisibility(GONE);
        // Inflating against this without attaching gives the view FrameLayout params from its XML,
        // which addView keeps.
        addView(mEmptyView);
        mProgressView = inflater.inflate(progressId, this, false);
        mProgressView.setVisibility(GONE);
        addView(mProgressView);
        mMoreProgressView = new ProgressBar(context);
        mMoreProgressView.setVisibility(GONE);
        addView(mMoreProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Nothing happens when there is no listener, when a load is already pending, or
                // when the layout manager is not a support LinearLayoutManager.
                if (mOnMoreListener == null || isLoadingMore || !(lm instanceof android.support.v7.widget.LinearLayoutManager)) {
                    return;
                }
                int last = ((android.support.v7.widget.LinearLayoutManager) lm).findLastVisibleItemPosition();
                int total = lm.getItemCount();
                // With 30 items, last visible position 21 and threshold 10, 30 - 21 = 9 <= 10 asks
                // for more; at position 19 the gap of 11 does not.
                if (total - last <= mItemLeftMoreToLoad) {
                    // The flag is set before the listener runs, so scroll events during the
                    // request return early.
                    isLoadingMore = true;
                    mMoreProgressView.setVisibility(VISIBLE);
                    mOnMoreListener.onMoreAsked(total, mItemLeftMoreToLoad, last);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    /**
     * 数据变化时收起加载视图，没有数据时显示空视图
     */
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // Setting an adapter ends the initial loading state: the loading view is hidden, the list
        // shown and any refresh spinner stopped.
        mRecycler.setAdapter(adapter);
        mProgressView.setVisibility(GONE);
        mRecycler.setVisibility(VISIBLE);
        mSwipeToRefresh.setRefreshing(false);
        if (adapter == null) {
            return;
        }
        // Only onChanged and range insert or remove are handled; item changes and moves leave the
        // loading state untouched.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }

            private void update() {
                mProgressView.setVisibility(GONE);
                mMoreProgressView.setVisibility(GONE);
                isLoadingMore = false;
                mSwipeToRefresh.setRefreshing(false);
                // The empty view is decided only here, so an adapter that starts with zero items
                // shows no empty view until it notifies a change.
                mEmptyView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
            }
        });
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeToRefresh.setEnabled(true);
        mSwipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int... colRes) {
        mSwipeToRefresh.setColorSchemeResources(colRes);
    }

    /**
     * max becomes the threshold compared with total minus the last visible position; a larger
     * value asks for more sooner.
     */
    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        mOnMoreListener = onMoreListener;
        mItemLeftMoreToLoad = max;
    }

    /**
     * Dropping the listener makes the scroll check return early; isLoadingMore keeps its current
     * value.
     */
    public void disableLoadingMore() {
        mOnMoreListener = null;
        mMoreProgressView.setVisibility(GONE);
    }

    /**
     * The list stays visible underneath the loading view.
     */
    public void showProgress() {
        mEmptyView.setVisibility(GONE);
        mProgressView.setVisibility(VISIBLE);
    }

    /**
     * Also stops the refresh spinner and shows the list, but leaves the empty view and the bottom
     * progress bar as they are.
     */
    public void hideProgress() {
        mProgressView.setVisibility(GONE);
        mSwipeToRefresh.setRefreshing(false);
        mRecycler.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        mMoreProgressView.setVisibility(GONE);
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * Lets the caller clear the flag when a load fails or adds nothing, because otherwise only
     * adapter notifications clear it.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mSwipeToRefresh;
    }

    public View getProgressView() {
        return mProgressView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }
}
