/*
 * RecyclerView adapter base that inflates item layouts by view type and delegates holder creation
 * and binding to subclasses. onBindViewHolder stores each item's position as its view tag, and the
 * click and long-click listeners set at creation read that tag to report positions. The data list
 * is held by reference and can be swapped without notifying the RecyclerView.
 */
package cn.lorlemex.xwatch.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> mItemDataList;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnRecyclerItemLongClickListener onRecyclerItemLongClickListener;

    public BaseRecyclerAdapter() {
        mItemDataList = new ArrayList<>();
    }

    public BaseRecyclerAdapter(List dataList) {
        // The caller's list is stored as is, so later changes to it show through after a notify
        // call.
        mItemDataList = dataList;
    }


    /**
     * 创建RecyclerView的ViewHolder
     */
    public abstract BaseViewHolder createViewHolder(View itemView, int viewType);

    protected abstract int getItemViewLayoutId(int viewType);


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches nothing here; RecyclerView adds the view itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemViewLayoutId(viewType), parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at the last bind, so it can lag behind moves
                // or inserts until the item is bound again.
                if (onRecyclerItemClickListener != null && v.getTag() instanceof Integer) {
                    onRecyclerItemClickListener.onItemClick((Integer) v.getTag());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerItemLongClickListener != null && v.getTag() instanceof Integer) {
                    onRecyclerItemLongClickListener.onItemLongClick((Integer) v.getTag());
                }
                // The long click is always consumed, even without a listener, so a plain click
                // does not follow it.
                return true;
            }
        });

        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, int position) {
        if (viewHolder.getItemView() != null) {
            viewHolder.getItemView().setTag(position);
        }
        // showData runs only for positions inside the list; the tag is set either way.
        if (mItemDataList != null && mItemDataList.size() > position) {
            showData(viewHolder, position);
            viewHolder.position = position;
        }
    }


    //设置数据
    public abstract void showData(final BaseViewHolder viewHolder, int position);

    @Override
    public int getItemCount() {
        return mItemDataList == null ? 0 : mItemDataList.size();
    }

    public List<T> getDataList() {
        return mItemDataList;
    }


    public T getDataByIndex(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        return mItemDataList == null || mItemDataList.size() <= position ? null : mItemDataList.get(position);
    }

    public void setItemDataList(List itemList) {
        // Nothing is notified here; the caller must call notifyDataSetChanged for the RecyclerView
        // to show the new list.
        mItemDataList = itemList;
    }


    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public void setOnRecyclerItemLongClickListener(OnRecyclerItemLongClickListener onRecyclerItemLongClickListener) {
        this.onRecyclerItemLongClickListener = onRecyclerItemLongClickListener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 长按点击处理
     */
    public interface OnRecyclerItemLongClickListener {
        void onItemLongClick(int position);
    }
}
