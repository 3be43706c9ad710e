/*
 * Binds AlarmClockActivity's views by id. It stores the recycler list and the network-error view
 * in the activity's fields and wires the error icon's click to ivErrNetClick through a debouncing
 * listener. unbind clears only the two fields and leaves the click listener on its view.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;

public class AlarmClockActivity$$ViewBinder<T extends AlarmClockActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout, and the text names the
        // field in that error.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (SuperRecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");

        view = finder.findRequiredView(source, R.id.view_error_net, "field 'mErrorNetView'");
        target.mErrorNetView = view;

        view = finder.findRequiredView(source, R.id.iv_err_net, "method 'ivErrNetClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ivErrNetClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mErrorNetView = null;

    }
}
