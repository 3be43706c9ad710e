/*
 * Hooks a shared title bar into a map fragment once its view exists. The back button calls
 * backPressed. The title text, right button text and right button listener come from overridable
 * methods whose defaults are empty strings and a null listener.
 */
package cn.lorlemex.xwatch.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.CommonTitleBar;
import cn.lorlemex.xwatch.util.LogUtil;

import com.amap.api.maps.model.LatLng;

/**
 * 带标题栏的地图Fragment：和 BaseTitleFragment 一样使用布局中 id 为 title_layout 的标题栏，
 * 地图上显示当前设备已保存的安全区。
 */
public abstract class BaseTitleFragmentWithMap extends BaseMapFragment {
    protected CommonTitleBar mTitleBar;
    /** 当前选中的位置（安全区中心） */
    protected LatLng mCurrCenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = (CommonTitleBar) findViewById(R.id.title_layout);
        // A layout without the title bar is only logged and the hooks are then never read, but the
        // safe-guard request below still runs in both cases.
        if (mTitleBar == null) {
            LogUtil.e("Not Found Title Layout");
        } else {
            mTitleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            });
            mTitleBar.setRightBtnOnclickListener(rightBtnClick());
            mTitleBar.setTitleTxt(getTitleTxt());
            mTitleBar.setRightTxtBtn(getRightTxt());
        }

        requestSafeGuardList();
    }

    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    protected String getTitleTxt() {
        return "";
    }

    protected String getRightTxt() {
        return "";
    }

    protected View.OnClickListener rightBtnClick() {
        return null;
    }
}
