/*
 * Wraps each subclass layout in a shared title-bar frame. The map base class calls setContentView
 * with the screen layout. This override installs the frame layout instead, inflates the screen
 * layout into the root FrameLayout beneath the title bar, and pushes it down by the measured title
 * height. The inflated view's own top padding is kept in a field, so the padding can be recomputed
 * from it at any time, either during setContentView or later through setUseDefaultPaddingTop.
 */
package cn.lorlemex.xwatch.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;

/**
 * 带标题栏的地图Activity：和 BaseNavTitleActivity 一样把 getContentViewId 的布局放在
 * activity_base_nav_title 的标题栏下面（FrameLayout 中标题栏盖在内容上，内容默认下移标题栏的高度）。
 */
public abstract class BaseTitleActivityWithMap extends BaseMapActivity {
    public CommonTitleBar mTitleLayout;
    public View mContentView;
    public FrameLayout mBaseRootView;
    public RelativeLayout mRlNavTitle;
    private int mTitleHeight;// 标题栏高度
    private int mContentPaddingTop;// 内容布局自己的上边距
    private boolean useDefaultPaddingTop = false;

    /**
     * BaseMapActivity.onCreate 用它放入 getContentViewId 的布局
     */
    @Override
    public void setContentView(int layoutResID) {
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
        // No layout pass has run yet, so the title height comes from an explicit measure call
        // here; it is stored once and used for every later padding change.
        mRlNavTitle.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitleHeight = mRlNavTitle.getMeasuredHeight();

        // Inflated with attachToRoot false so it takes layout params from the FrameLayout but can
        // still be inserted at a chosen index.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView, false);
        mContentPaddingTop = mContentView.getPaddingTop();
        // 放在标题栏下层
        mBaseRootView.addView(mContentView, 0);
        setContentViewPaddingTop();
    }

    /**
     * true：内容保持自己的上边距，铺到标题栏下面；false（默认）：内容下移标题栏的高度。随时可以切换。
     */
    public void setUseDefaultPaddingTop(boolean useDefaultPaddingTop) {
        this.useDefaultPaddingTop = useDefaultPaddingTop;
        // Before setContentView there is no content view, so the flag is only stored and takes
        // effect when setContentView applies the padding.
        if (mContentView != null) {
            setContentViewPaddingTop();
        }
    }

    /**
     * Always starts from the saved original padding, so repeated calls never stack. With 8px of
     * own padding and a 120px title bar, the top padding is 128px when the flag is false and 8px
     * when it is true, however often it is toggled.
     */
    private void setContentViewPaddingTop() {
        mContentView.setPadding(mContentView.getPaddingLeft(),
                useDefaultPaddingTop ? mContentPaddingTop : mContentPaddingTop + mTitleHeight,
                mContentView.getPaddingRight(), mContentView.getPaddingBottom());
    }

    /**
     * Only usable after setContentView has assigned the title bar; before that the field is null.
     */
    public void setTitleTxt(String title) {
        mTitleLayout.setTitleTxt(title);
    }
}
