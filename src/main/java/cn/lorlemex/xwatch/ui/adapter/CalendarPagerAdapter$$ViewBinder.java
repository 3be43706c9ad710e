/*
 * Fills the two @Bind view fields of a CalendarPagerAdapter from an inflated calendar page and
 * clears them again. bind looks up each id with findRequiredView, whose description string names
 * the field if the view is absent, then casts it to the field's type; unbind sets both fields to
 * null.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

public class CalendarPagerAdapter$$ViewBinder<T extends CalendarPagerAdapter> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_calendar_weekday, "field 'mLLCalendarWeekday'");
        target.mLLCalendarWeekday = finder.<LinearLayout>castView(view, R.id.ll_calendar_weekday, "field 'mLLCalendarWeekday'");
        view = finder.findRequiredView(source, R.id.gv_calendar, "field 'mGVCalendar'");
        target.mGVCalendar = finder.<GridView>castView(view, R.id.gv_calendar, "field 'mGVCalendar'");
    }

    @Override public void unbind(T target) {
        target.mLLCalendarWeekday = null;
        target.mGVCalendar = null;
    }
}
