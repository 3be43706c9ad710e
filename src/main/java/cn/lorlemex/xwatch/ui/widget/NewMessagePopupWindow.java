/*
 * A popup that shows a short new-message text near the top right of a given view's window and
 * closes when tapped. getInstance creates it on first use and returns the same object after that.
 * showMessage updates the text and shows the popup only if it is not already visible.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.util.DensityUtil;

/**
 * 表示有新消息的PopupWindow
 *
 */
public class NewMessagePopupWindow extends PopupWindow {

    /**
     * One instance per process, built on the application context, so no activity outlives its
     * screen through it.
     */
    private static NewMessagePopupWindow newMessagePopupWindow;

    private TextView mTVNewMessage;

    public static NewMessagePopupWindow getInstance(Context context) {
        if (newMessagePopupWindow == null) {
            newMessagePopupWindow = new NewMessagePopupWindow(context.getApplicationContext());
        }
        return newMessagePopupWindow;
    }

    private NewMessagePopupWindow(Context context) {
        // Inflated with a null root, since the popup window holds the view rather than a parent
        // layout.
        View newMessagePopView = LayoutInflater.from(context).inflate(R.layout.popup_new_message, null);
        mTVNewMessage = (TextView) newMessagePopView.findViewById(R.id.tv_new_message);

        this.setContentView(newMessagePopView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable set, so a tap outside or the
        // back key can dismiss it. The transparent colour leaves the layout's own look unchanged.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A tap on the content itself also dismisses the popup.
        newMessagePopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMessagePopupWindow.this.dismiss();
            }
        });
    }

    public void showMessage(View parent, String message) {
        //如果parent不为空的话
        if (parent != null && !TextUtils.isEmpty(message)) {
            if (mTVNewMessage != null) {
                mTVNewMessage.setText(message);
                //如果不在展示的话
                if (!this.isShowing()) {
                    // While the popup is already visible, only the text changes and its position
                    // stays. The offsets are 72 and 35 dp converted by DensityUtil, measured from
                    // the right and top edges because of the gravity.
                    this.showAtLocation(parent, Gravity.RIGHT| Gravity.TOP, DensityUtil.dip2px(72), DensityUtil.dip2px(35));
                }
            }
        }
    }
}
