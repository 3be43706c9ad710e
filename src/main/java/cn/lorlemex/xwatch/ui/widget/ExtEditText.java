/*
 * An EditText that reports taps on its left or right compound drawable to separate listeners, so
 * callers can treat those icons as buttons. Only ACTION_UP is examined, and a hit consumes the
 * event without passing it on to EditText.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ExtEditText extends EditText {

    /**
     * Indices into the four-element array returned by getCompoundDrawables, which is ordered left,
     * top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public ExtEditText(Context context) {
        super(context);
    }

    public ExtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // ACTION_UP has no break after its checks. When neither drawable is hit, it falls through
        // to default and EditText handles the event as usual; a hit breaks out with result still
        // true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mRightListener != null) {
                    Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                    // Compares the raw screen X with a threshold measured from the right edge.
                    // With getRight() 500, a 40 px drawable and 10 px padding on each side, any X
                    // of 440 or more counts. The right drawable is tested first, so it wins when
                    // both tests pass.
                    if (drawableRight != null && event.getRawX() >= (getRight() - drawableRight.getBounds().width() - getPaddingRight() - getPaddingLeft())) {
                        mRightListener.onDrawableRightClick(this);
                        break;
                    }
                }
                if (mLeftListener != null) {
                    Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                    // With getLeft() 0, 10 px left padding and a 40 px drawable, any raw X up to
                    // 50 counts as a tap on the left icon.
                    if (drawableLeft != null && event.getRawX() <= (getLeft() + getPaddingLeft() + drawableLeft.getBounds().width())) {
                        mLeftListener.onDrawableLeftClick(this);
                        break;
                    }
                }
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }
}
