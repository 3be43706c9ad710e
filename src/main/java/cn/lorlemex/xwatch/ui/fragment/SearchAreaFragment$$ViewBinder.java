/*
 * ButterKnife binder for SearchAreaFragment. It first lets the BaseMapFragment binder bind the
 * inherited views, then assigns the search box, search button, suggestion list, clear button and
 * search area fields. Clicks on the search button, clear button and back icon all reach the single
 * onClick(View), which switches on the view id. Each listener is a DebouncingOnClickListener.
 * findRequiredView fails if an id is missing, and unbind runs the parent's unbind first, then
 * nulls the five fields.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapFragment$$ViewBinder;

public class SearchAreaFragment$$ViewBinder<T extends SearchAreaFragment> extends BaseMapFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.et_search_box, "field 'mEtSearchBox'");
    target.mEtSearchBox = finder.<AutoCompleteTextView>castView(view, R.id.et_search_box, "field 'mEtSearchBox'");
    view = finder.findRequiredView(source, R.id.tv_search, "field 'mTvSearch' and method 'onClick'");
    target.mTvSearch = finder.<TextView>castView(view, R.id.tv_search, "field 'mTvSearch'");
    // p0 is the clicked view; onClick reads its id to tell the three sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_suggest, "field 'mLvSuggest'");
    target.mLvSuggest = finder.<ListView>castView(view, R.id.lv_suggest, "field 'mLvSuggest'");
    view = finder.findRequiredView(source, R.id.ip_clear, "field 'mIpClear' and method 'onClick'");
    target.mIpClear = finder.<LinearLayout>castView(view, R.id.ip_clear, "field 'mIpClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_area, "field 'mSearchArea'");
    target.mSearchArea = finder.<LinearLayout>castView(view, R.id.search_area, "field 'mSearchArea'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mEtSearchBox = null;
    target.mTvSearch = null;
    target.mLvSuggest = null;
    target.mIpClear = null;
    target.mSearchArea = null;
  }
}
