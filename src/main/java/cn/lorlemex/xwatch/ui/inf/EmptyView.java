/*
 * Contract for a view that can show and hide its empty-state display.
 */
package cn.lorlemex.xwatch.ui.inf;

public interface EmptyView {
    void showEmptyView();

    void hideEmptyView();
}
