/*
 * Lets the user choose between a panda and a duck character theme. onCreate binds the two option
 * views and styles them from ThemeHelper's flag. Each click asks for confirmation in a dialog, and
 * only a confirm writes the flag and restyles both options. setTextView keeps exactly one option
 * in the in-use style.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.ResUtil;

/**
 * 人偶形象
 */
public class PeelingActivity extends BaseNavTitleActivity {
    @Bind(R.id.tv_panda)
    TextView mTvPanda;
    @Bind(R.id.tv_duck)
    TextView mTvDuck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_peeling);
        ButterKnife.bind(this);
        initTitleView();
        // The first styling comes from ThemeHelper, so the screen opens showing the theme already
        // set there.
        setTextView(ThemeHelper.isPanderTheme());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.identity_theme));
    }

    @OnClick(R.id.tv_duck)
    public void duckTheme(View view) {
        DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.use_current_theme),
                new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        ThemeHelper.setIsPanderTheme(false);
                        // Re-reads the flag instead of passing false directly, so the views show
                        // whatever ThemeHelper now reports.
                        setTextView(ThemeHelper.isPanderTheme());
                    }

                    // Cancel leaves both the theme flag and the styling unchanged.
                    @Override
                    public void onChooseCancel() {

                    }
                }, true, true);
    }

    /**
     * Mirrors duckTheme, with the flag set to true on confirm.
     */
    @OnClick(R.id.tv_panda)
    public void pandaTheme(View view) {
        DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.use_current_theme),
                new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        ThemeHelper.setIsPanderTheme(true);
                        setTextView(ThemeHelper.isPanderTheme());
                    }

                    @Override
                    public void onChooseCancel() {

                    }
                }, true, true);

    }

    /**
     * Applies the in-use label, its background and white text to the given view.
     */
    public void setUseStyle(TextView textView) {
        textView.setText(ResUtil.getString(R.string.in_use));
        textView.setBackgroundResource(R.drawable.rectf_r_2dp_s_9cd202);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Applies the available label, a grey-bordered background and grey text.
     */
    public void setUnUseStyle(TextView textView) {
        textView.setText(ResUtil.getString(R.string.use));
        textView.setBackgroundResource(R.drawable.rectf_r_2dp_s_white_b_b3b3b3);
        textView.setTextColor(getResources().getColor(R.color.color_B3B3B3));
    }

    /**
     * true marks panda as in use and duck as available, and false does the reverse, so the two
     * views are always styled opposite each other.
     */
    public void setTextView(boolean isPander) {
        if (isPander) {
            setUseStyle(mTvPanda);
            setUnUseStyle(mTvDuck);
        } else {
            setUseStyle(mTvDuck);
            setUnUseStyle(mTvPanda);
        }
    }
}
