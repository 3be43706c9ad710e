/*
 * Hosts a single Fragment whose class name and arguments come from the launching Intent, and keeps
 * a reference to it in mFragment. A BaseFragment may consume the back press, and a
 * FragmentAnimation gets onFinish after the activity finishes.
 */
package cn.lorlemex.xwatch.ui.reuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.ui.base.BaseFragment;
import cn.lorlemex.xwatch.ui.inf.FragmentAnimation;

/**
 * 承载一个 Fragment 的通用 Activity，由 ReusingActivityHelper 的 Intent 打开。
 * 返回键先交给 Fragment 处理，关闭时由 Fragment 设置退出动画。
 */
public class ReusingActivity extends BaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reusing);
        // Only a fresh start adds the fragment, because after recreation the FragmentManager
        // restores it into fl_container and adding again would put a second copy there.
        if (savedInstanceState == null) {
            mFragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT_CLASS),
                    getIntent().getBundleExtra(ReusingActivityHelper.EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mFragment).commit();
        } else {
            // 重建时 FragmentManager 已经恢复了 Fragment
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).interceptOnBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so the fragment's onFinish acts once the finish has
        // already been requested.
        if (mFragment instanceof FragmentAnimation) {
            ((FragmentAnimation) mFragment).onFinish();
        }
    }
}
