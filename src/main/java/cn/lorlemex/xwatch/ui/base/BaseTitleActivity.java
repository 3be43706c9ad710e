/*
 * Wraps each subclass screen in a shared layout whose title bar's left button finishes the
 * activity. onCreate installs that layout and looks up its root LinearLayout and title bar. The
 * overridden setContentView methods then append the subclass's content to that root, after the
 * children the base layout already holds. Subclasses must call setContentView only after
 * super.onCreate, because mBaseRootView is null until then.
 */
package cn.lorlemex.xwatch.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;

/**
 * 标题头
 */

public class BaseTitleActivity extends BaseActivity {
    public CommonTitleBar mTitleLayout;
    public LinearLayout mBaseRootView;
    public View mContentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must go through super: this class's own setContentView would add into
        // mBaseRootView, which is still null at this point.
        super.setContentView(R.layout.activity_base_title);

        mBaseRootView = (LinearLayout) findViewById(R.id.base_title_ll_root);
        mTitleLayout = (CommonTitleBar) findViewById(R.id.title_layout);

        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against the root with attachToRoot false keeps the layout's own params for a
        // LinearLayout parent; addView then attaches it once.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView, false);
        mBaseRootView.addView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored and leaves any earlier mContentView in place.
        if (view != null) {
            mContentView = view;
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mBaseRootView.addView(mContentView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
