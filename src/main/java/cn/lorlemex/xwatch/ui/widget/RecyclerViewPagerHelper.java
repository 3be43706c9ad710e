/*
 * Turns a RecyclerViewPager into a horizontal gallery. The constructor installs a horizontal
 * LinearLayoutManager, a decoration that pads the outer edge of the first and last pages, and two
 * listeners. Both listeners call scaleChildren, so children shrink by their distance from the
 * center while scrolling and also after each layout, including the first one. The helper keeps
 * only the pager reference, which the listeners reach through scaleChildren.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * 把 RecyclerViewPager 设成横向画廊：当前页停在中间，两边的页按离中间的距离缩小。
 * 构造后就生效，调用方不必保留它。
 */
public class RecyclerViewPagerHelper {

    /**
     * 离中间一个页面宽度及以上的页缩到这个比例
     */
    private static final float MIN_SCALE = 0.7f;

    private RecyclerViewPager mRecyclerViewPager;

    public RecyclerViewPagerHelper(RecyclerViewPager recyclerViewPager, Activity activity) {
        mRecyclerViewPager = recyclerViewPager;
        mRecyclerViewPager.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewPager.setHasFixedSize(true);
        // 第一页左边、最后一页右边各留出 (控件宽 - 页宽) / 2，让它们也能停在中间
        mRecyclerViewPager.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int last = state.getItemCount() - 1;
                // Middle pages get no offset; only the two end pages are padded.
                if (position != 0 && position != last) {
                    return;
                }
                // Early in layout the child may not be measured yet, so it is measured here to get
                // a width for the padding.
                if (view.getMeasuredWidth() == 0) {
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                }
                // For example, a 1080 px pager with a 700 px page gives (1080 - 700) / 2 = 190 px;
                // a page wider than the pager gives 0 rather than a negative offset.
                int space = Math.max(0, (parent.getWidth() - view.getMeasuredWidth()) / 2);
                if (position == 0) {
                    outRect.left = space;
                }
                // With a single item, position 0 is also last, so both sides are padded.
                if (position == last) {
                    outRect.right = space;
                }
            }
        });
        mRecyclerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleChildren();
            }
        });
        mRecyclerViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scaleChildren();
            }
        });
    }

    private void scaleChildren() {
        float center = mRecyclerViewPager.getWidth() / 2f;
        int count = mRecyclerViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerViewPager.getChildAt(i);
            // A child that is not laid out yet has zero width, which would divide by zero below.
            if (child.getWidth() == 0) {
                continue;
            }
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // fraction is the distance from the pager center, counted in child widths and capped
            // at 1.
            float fraction = Math.min(1f, Math.abs(childCenter - center) / child.getWidth());
            // For example, a 600 px child centered 300 px off center gives fraction 0.5 and scale
            // 1 - 0.3 × 0.5 = 0.85.
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
