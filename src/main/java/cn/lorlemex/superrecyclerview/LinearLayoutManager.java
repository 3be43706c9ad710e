/*
 * Subclasses the support LinearLayoutManager without changes and exposes only its three-argument
 * constructor.
 */
package cn.lorlemex.superrecyclerview;

import android.content.Context;

/**
 * SuperRecyclerView 使用的 LinearLayoutManager
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
