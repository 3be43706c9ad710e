/*
 * A reusable title bar that inflates view_title_bar into itself. It holds optional left and right
 * buttons, each made of an icon and a text label, plus a centred title. The two-argument
 * constructor reads the CommonTitleBar attributes into fields. onFinishInflate then finds the
 * child views and applies those values through the same public setters that callers use later, so
 * those setters and the listener methods belong after inflation. Clicks are wired on the whole
 * left or right area and wrapped in a LimitClickOnClickListener, so repeated taps close together
 * are dropped.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;

public class CommonTitleBar extends RelativeLayout {

    private String leftBtnStr;
    private int leftBtnIconId;
    private String titleTxtStr;
    private String rightBtnStr;
    private int rightBtnIconId;
    private String bgStyle;

    private int bgRes;
    private int bgColor;
    private int titleColor;
    private int rightBtnTxtColor;
    private int leftBtnTxtColor;
    private ImageView leftButtonImg;
    private TextView leftButton;
    private TextView middleButton;
    private ImageView rightButtonImg;
    private TextView rightButton;

    /**
     * Minimum gap in milliseconds between accepted clicks. LimitClickOnClickListener keeps its
     * last-click time in a static field, so the left and right buttons share one window: a tap on
     * one also blocks the other for 500 ms.
     */
    private static final int BTN_LIMIT_TIME = 500;
    private LinearLayout rightArea;

    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute values are copied into fields here and applied in onFinishInflate. Unset
        // attributes fall back to 0 for icons and bgRes, white for title and button text, and
        // transparent for the background colour.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        leftBtnStr = ta.getString(R.styleable.CommonTitleBar_leftBtnTxt);
        leftBtnIconId = ta.getResourceId(R.styleable.CommonTitleBar_leftBtnIcon, 0);
        titleTxtStr = ta.getString(R.styleable.CommonTitleBar_titleTxt);
        rightBtnStr = ta.getString(R.styleable.CommonTitleBar_rightBtnTxt);
        rightBtnIconId = ta.getResourceId(R.styleable.CommonTitleBar_rightBtnIcon, 0);
        bgStyle = ta.getString(R.styleable.CommonTitleBar_bgStyle);
        titleColor = ta.getColor(R.styleable.CommonTitleBar_titleColor, Color.WHITE);
        bgColor = ta.getColor(R.styleable.CommonTitleBar_bgColor, getResources().getColor(R.color.transparent));
        bgRes = ta.getResourceId(R.styleable.CommonTitleBar_bgRes, 0);
        rightBtnTxtColor = ta.getColor(R.styleable.CommonTitleBar_rightBtnTxtColor, getResources().getColor(R.color.white));
        leftBtnTxtColor = ta.getColor(R.styleable.CommonTitleBar_leftBtnTxtColor, getResources().getColor(R.color.white));

        // Inflating with this as root attaches the layout's children directly, so later
        // findViewById calls on this view reach them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);

        ta.recycle();

    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor nothing below runs, so every child field stays null there.
        if (!isInEditMode()) {
            leftButtonImg = (ImageView) findViewById(R.id.title_left_btn);
            leftButton = (TextView) findViewById(R.id.title_left);
            middleButton = (TextView) findViewById(R.id.title_middle);
            rightButtonImg = (ImageView) findViewById(R.id.title_right_btn);
            rightButton = (TextView) findViewById(R.id.title_right);
            rightArea = (LinearLayout) findViewById(R.id.title_right_area);

            // An icon id of 0 means no icon attribute was given, so the image is set to GONE and
            // takes no space instead of leaving a blank gap.
            if (leftBtnIconId != 0) {
                leftButtonImg.setImageResource(leftBtnIconId);
                leftButtonImg.setVisibility(View.VISIBLE);
            } else {
                leftButtonImg.setVisibility(View.GONE);
            }

            if (rightBtnIconId != 0) {
                rightButtonImg.setImageResource(rightBtnIconId);
                rightButtonImg.setVisibility(View.VISIBLE);
            } else {
                rightButtonImg.setVisibility(View.GONE);
            }


            setLeftTxtBtn(leftBtnStr);
            setTitleTxt(titleTxtStr);
            setRightTxtBtn(rightBtnStr);
            // A background resource wins over bgColor, which is used only when bgRes is 0.
            if(bgRes != 0){
                setTitleBarBackgroundResource(bgRes);
            }else {
                setTitleBarBackgroundColor(bgColor);
            }
            super.onFinishInflate();
        }
    }

    public void setRightTxtBtn(String btnTxt) {
        // Null or empty text hides the label. Otherwise the text colour read from the attributes
        // is applied again on every call.
        if (!TextUtils.isEmpty(btnTxt)) {
            rightButton.setText(btnTxt);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(rightBtnTxtColor);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public void setLeftTxtBtn(String leftBtnStr) {
        if (!TextUtils.isEmpty(leftBtnStr)) {
            leftButton.setText(leftBtnStr);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setTextColor(leftBtnTxtColor);
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void setTitleTxt(String title) {
        if (!TextUtils.isEmpty(title)) {
            middleButton.setText(title);
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setTextColor(titleColor);
        } else {
            middleButton.setVisibility(View.GONE);
        }
        //强制为该控件重新计算和分配他的子View的位置和大小
        findViewById(R.id.title_out_frame).requestLayout();
    }

    /**
     * Hides the whole left area, icon and text together, and with it the click target that
     * setLeftBtnOnclickListener attaches to.
     */
    public void hideLeftBtn() {
        findViewById(R.id.title_left_area).setVisibility(View.GONE);
    }

    public void hideRightBtn() {
        findViewById(R.id.title_right_area).setVisibility(View.GONE);
    }

    public void showLeftBtn() {
        findViewById(R.id.title_left_area).setVisibility(View.VISIBLE);
    }

    public void showRightBtn() {
        findViewById(R.id.title_right_area).setVisibility(View.VISIBLE);
    }

    public void setLeftBtnOnclickListener(final OnClickListener listener) {
        // A null listener returns early and leaves any earlier listener attached, so this method
        // cannot clear one.
        if (listener == null) return;
        OnClickListener myListener = new LimitClickOnClickListener(BTN_LIMIT_TIME) {
            @Override
            public void onLimitClick(View v) {
                listener.onClick(v);
            }
        };

        // The listener goes on the left area rather than on the text or icon view, so a tap
        // anywhere in the area counts.
        findViewById(R.id.title_left_area).setOnClickListener(myListener);
    }

    public void setRightBtnOnclickListener(final OnClickListener listener) {
        if (listener == null) return;
        OnClickListener myListener = new LimitClickOnClickListener(BTN_LIMIT_TIME) {
            @Override
            public void onLimitClick(View v) {
                listener.onClick(v);
            }
        };
        findViewById(R.id.title_right_area).setOnClickListener(myListener);
    }

    /**
     * Both background setters colour the inner title_out_frame view, not this layout itself.
     */
    public void setTitleBarBackgroundColor(int color) {
        findViewById(R.id.title_out_frame).setBackgroundColor(color);
    }

    public void setTitleBarBackgroundResource(int resId) {
        findViewById(R.id.title_out_frame).setBackgroundResource(resId);
    }

    /**
     * An id of 0 is ignored rather than hiding the icon; the hide methods are the way to remove
     * it.
     */
    public void setLeftButtonImg(int resId) {
        if (resId == 0)
            return;
        leftButtonImg.setVisibility(View.VISIBLE);
        leftButtonImg.setImageResource(resId);
    }

    public void setRightButtonImg(int resId) {
        if (resId == 0)
            return;
        rightButtonImg.setVisibility(View.VISIBLE);
        rightButtonImg.setImageResource(resId);
    }


    /**
     * Returns the view found in onFinishInflate, which is null before that has run.
     */
    public TextView getRightButton() {
        return rightButton;
    }

    public LinearLayout getRightArea() {
        return rightArea;
    }
}
