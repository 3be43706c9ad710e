/*
 * Wraps each subclass's content in a base layout that holds a title bar whose left button finishes
 * the activity. Content from either setContentView form goes into the root frame at index 0, so
 * the title bar is drawn above it. Unless useDefaultPaddTop is set, the content is pushed down by
 * the title bar height measured in onCreate.
 */
package cn.lorlemex.xwatch.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;

public abstract class BaseNavTitleActivity extends BaseActivity {
    public CommonTitleBar mTitleLayout;
    public View mContentView;
    public int mContentViewPaddTop;
    public FrameLayout mBaseRootView;
    public RelativeLayout mRlNavTitle;
    protected Activity context;
    private boolean useDefaultPaddTop=false;

    public boolean isUseDefaultPaddTop() {
        return useDefaultPaddTop;
    }

    /**
     * This must be set before setContentView runs, because the padding is applied only at that
     * moment.
     */
    public void setUseDefaultPaddTop(boolean useDefaultPaddTop) {
        this.useDefaultPaddTop = useDefaultPaddTop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout goes through super's setContentView; this class's override would add
        // views into mBaseRootView, which is still null at this point.
        super.setContentView(R.layout.activity_base_nav_title);

        mBaseRootView = (FrameLayout) findViewById(R.id.frame_root);
        mRlNavTitle = (RelativeLayout) findViewById(R.id.rl_nav_title);
        mTitleLayout = (CommonTitleBar) findViewById(R.id.title_layout);
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Measured before any layout pass, so the title height is known when a subclass calls
        // setContentView in its own onCreate.
        mRlNavTitle.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewPaddTop=mRlNavTitle.getMeasuredHeight();

        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The root is given as parent only for layout params; the view is attached by addView at
        // index 0, below the title bar.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView, false);
        mBaseRootView.addView(mContentView, 0);

        setContentViewPaddingTop();
    }

    @Override
    public void setContentView(View view) {
        if (view != null) {
            mContentView = view;
            mBaseRootView.addView(mContentView, 0);

            setContentViewPaddingTop();
        }

    }

    private void setContentViewPaddingTop() {
        if (!useDefaultPaddTop){
            // 内容区域下移标题栏的高度
            mContentViewPaddTop+=mContentView.getPaddingTop();
            mContentView.setPadding(mContentView.getPaddingLeft(), mContentViewPaddTop, mContentView.getPaddingRight(), mContentView.getPaddingBottom());
        }
    }
}
