/*
 * Looks up the four views of a calendar day cell by id and stores them in the holder's fields,
 * then clears them again on unbind.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class CalendarGVAdapter$ViewHolder$$ViewBinder<T extends CalendarGVAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView takes a description string that ButterKnife puts in its error when the
        // id is absent from the layout; castView then assigns the view with its field type.
        view = (View) finder.findRequiredView(source, R.id.iv_bg, "field 'mIVBg'");
        target.mIVBg = finder.castView(view, R.id.iv_bg, "field 'mIVBg'");
        view = (View) finder.findRequiredView(source, R.id.tv_day, "field 'mTVDay'");
        target.mTVDay = finder.castView(view, R.id.tv_day, "field 'mTVDay'");
        view = (View) finder.findRequiredView(source, R.id.iv_indicator_dot, "field 'mIVIndicatorDot'");
        target.mIVIndicatorDot = finder.castView(view, R.id.iv_indicator_dot, "field 'mIVIndicatorDot'");
        view = (View) finder.findRequiredView(source, R.id.tv_indicator_date_parent, "field 'mTVIndicatorDateParent'");
        target.mTVIndicatorDateParent = finder.castView(view, R.id.tv_indicator_date_parent, "field 'mTVIndicatorDateParent'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields stops the holder from keeping its views after unbind.
        target.mIVBg = null;
        target.mTVDay = null;
        target.mIVIndicatorDot = null;
        target.mTVIndicatorDateParent = null;
    }
}
