/*
 * Base for pager pages: getRootView builds the view through initView on first call and returns the
 * cached view afterwards.
 */
package cn.lorlemex.xwatch.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public abstract class BasePager {
    public Activity context;
    public ImageButton title_btn_back;
    private ViewGroup viewGroup;
    public boolean is_load = false;
    public boolean loading = false;

    public boolean is_addTitleView = false;

    public BasePager(Activity context) {
        super();
        this.context = context;
    }

    private View view;

    public View getRootView() {
        if (view == null) {
            view = initView();
        }
        return view;
    }

    public abstract void refreshView();

    /**
     * Called at most once per instance unless it returns null, in which case the next getRootView
     * call builds again.
     */
    public abstract View initView();
}
