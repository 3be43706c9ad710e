/*
 * Callback through which SuperRecyclerView asks for the next page.
 */
package cn.lorlemex.superrecyclerview;

/**
 * 列表滚动到底部（剩余 itemsBeforeMore 条）时请求更多数据
 */
public interface OnMoreListener {

    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
