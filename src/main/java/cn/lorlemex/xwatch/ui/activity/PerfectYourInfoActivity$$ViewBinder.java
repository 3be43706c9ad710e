/*
 * Connects the activity's three bound fields to views in its layout: bind looks up each ID in
 * source, casts the view to the field's type and stores it on the target. Unbind sets the same
 * three fields back to null. The activity's ButterKnife.bind and ButterKnife.unbind calls run
 * these two methods, and findRequiredView fails rather than returning null when an ID is absent.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class PerfectYourInfoActivity$$ViewBinder<T extends PerfectYourInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
    target.mViewpager = (RecyclerViewPager) finder.castView(view, R.id.viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
    target.mEtNickname = (EditText) finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = (EditText) finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
  }

  @Override public void unbind(T target) {
    target.mViewpager = null;
    target.mEtNickname = null;
    target.mEtPhone = null;
  }
}
