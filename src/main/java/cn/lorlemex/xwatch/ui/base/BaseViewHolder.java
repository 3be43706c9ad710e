/*
 * A RecyclerView holder that keeps its item view and looks up an optional R.id.container child
 * when it is built. findViewById casts to whatever view type the caller assigns.
 */
package cn.lorlemex.xwatch.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lorlemex.xwatch.R;

/**
 * 统一的RecyclerViewHolder
 */

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    protected View mContainer;

    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        mContainer = findViewById(R.id.container);
    }

    protected <T extends View> T findViewById(int viewId) {
        return itemView == null ? null : (T) itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }
}
