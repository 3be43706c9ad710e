/*
 * Shows the phone number of the current device's SIM card on a grey screen under a fixed title.
 * onCreate binds the single text view and fills it from DeviceManager.curDevice. With no current
 * device it shows the template with blank space for the number. With an empty number it shows a
 * not-found message. Otherwise it shows the template with the number drawn in the color_F55066
 * color.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.util.ResUtil;

/**
 * 更换SIM卡信息界面
 *
 */
public class ReplaceSIMCardActivity extends BaseNavTitleActivity {

    @Bind(R.id.tv_current_phone)
    TextView mTvCurrentPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(false);
        super.setContentView(R.layout.activity_replace_sim_card);
        ButterKnife.bind(this);
        initTitleView();
        if (DeviceManager.curDevice!=null){
            if (TextUtils.isEmpty(DeviceManager.curDevice.mDevicePhone)){
                mTvCurrentPhone.setText(ResUtil.getString(R.string.no_find_sim_card_number));
            }else{
                String showText = String.format(ResUtil.getString(R.string.replace_sim_card_current_phone), DeviceManager.curDevice.mDevicePhone);
                if (!TextUtils.isEmpty(DeviceManager.curDevice.mDevicePhone)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(showText);
                    // The span covers the number where it first appears in the formatted text. For
                    // example, if the text reads "Number: 123", indexOf gives 8 and the span runs
                    // from 8 to 11, with the end excluded.
                    int startIndex = showText.indexOf(DeviceManager.curDevice.mDevicePhone);
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(ResUtil.getColor(R.color.color_F55066));
                    builder.setSpan(redSpan, startIndex, startIndex+DeviceManager.curDevice.mDevicePhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvCurrentPhone.setText(builder);
                }else{
                    mTvCurrentPhone.setText(showText);
                }
            }
        }else{
            // Two spaces fill the number slot, so the template still formats when no device is
            // selected.
            String showText = String.format(ResUtil.getString(R.string.replace_sim_card_current_phone), "  ");
            mTvCurrentPhone.setText(showText);
        }
    }

    private void initTitleView(){
        mBaseRootView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.replace_sim_card_title));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound text view after the base class has done its own teardown.
        ButterKnife.unbind(this);
    }
}
