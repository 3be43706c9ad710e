/*
 * Sets up a shared title bar for fragments once their view exists. onViewCreated finds the bar by
 * R.id.title_layout and gives it listeners, title text, and left and right button text and images
 * from overridable hooks. By default the text is empty, the images are 0, the left button calls
 * backPressed and the right button has no listener, so a subclass overrides only what it shows. If
 * the layout has no title bar, an error is logged and mTitleBar stays null, which getTitleBar then
 * returns.
 */
package cn.lorlemex.xwatch.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;
import cn.lorlemex.xwatch.util.LogUtil;

/**
 * 标题的fragment
 */

public abstract class BaseTitleFragment extends BaseFragment {
    protected CommonTitleBar mTitleBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = findViewById(R.id.title_layout);

        if (mTitleBar == null) {
            LogUtil.e("Not Found Title Layout");
        } else {
            mTitleBar.setLeftBtnOnclickListener(leftBtnClick());
            mTitleBar.setRightBtnOnclickListener(rightBtnClick());

            mTitleBar.setTitleTxt(getTitleTxt());

            mTitleBar.setLeftTxtBtn(getLeftTxt());
            mTitleBar.setRightTxtBtn(getRightTxt());

            mTitleBar.setLeftButtonImg(getLeftImg());
            mTitleBar.setRightButtonImg(getRightImg());
        }
    }

    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    protected int getLeftImg() {
        return 0;
    }

    protected String getLeftTxt() {
        return "";
    }

    protected int getRightImg() {
        return 0;
    }

    protected String getTitleTxt() {
        return "";
    }

    protected String getRightTxt() {
        return "";
    }

    protected View.OnClickListener leftBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        };
    }

    protected View.OnClickListener rightBtnClick() {
        return null;
    }

}
