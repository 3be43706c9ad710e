/*
 * Draws a vertical column of text rows around the selected index and moves it by touch. Dragging
 * shifts offsetY, and moveBy changes selected each time that offset passes half a row. A fling
 * drives the Scroller, and computeScroll feeds its progress back through moveBy. Every scroll ends
 * in scrollToRow snapping to a whole row, and isSnapping tells computeScroll whether a finished
 * animation was a snap, which calls endSelect, or a fling, which then starts a snap. isCyclic
 * decides whether indices wrap or stop at the ends.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：一列文字上下滚动，停在中间一行的为选中项。
 * 滚动中经过每一项都回调 selecting，停下后回调 endSelect；setDefault 不回调。
 */
public class WheelView extends View {

    /**
     * 默认可见行数
     */
    private static final int DEF_ITEM_NUMBER = 7;

    private List<String> itemList = new ArrayList<>();
    private int itemNumber = DEF_ITEM_NUMBER;
    /**
     * 选中项下标，以及它相对中线的偏移（滚动中才不为0）
     */
    private int selected;
    /**
     * offsetY is in pixels and is positive when the rows are pushed down. moveBy keeps it within
     * half a row of zero.
     */
    private float offsetY;

    private int defUnitHeight;
    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint linePaint;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float downY, lastY;
    /**
     * computeScroll uses this to pass only the change since the last frame to moveBy. It is reset
     * to 0 before each fling or snap, because both start from y 0.
     */
    private int lastScrollerY;
    /**
     * 正在回弹到整行：结束时回调 endSelect
     */
    private boolean isSnapping;

    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defUnitHeight = dp(40);

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(sp(16));
        normalPaint.setColor(Color.parseColor("#B3B3B3"));

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(sp(19));
        selectedPaint.setColor(Color.parseColor("#333333"));

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        // The line is half a dp wide but at least one pixel.
        linePaint.setStrokeWidth(Math.max(1, dp(1) / 2));

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 时间滚轮首尾相接，普通滚轮到两端为止
     */
    protected boolean isCyclic() {
        return false;
    }

    public void setData(List<String> data) {
        // A null list becomes empty. The list is kept by reference, and selected is reset to 0
        // only when the old index falls outside it.
        itemList = data == null ? new ArrayList<String>() : data;
        if (selected >= itemList.size()) {
            selected = 0;
        }
        // This stops a running fling or snap so it no longer moves through the new data, and no
        // endSelect is sent for it.
        scroller.forceFinished(true);
        isSnapping = false;
        offsetY = 0;
        invalidate();
    }

    /**
     * 选中某一项，超出范围时不变
     */
    public void setDefault(int index) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        scroller.forceFinished(true);
        isSnapping = false;
        selected = index;
        offsetY = 0;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // An empty list returns an empty string instead of failing on get(selected).
        return itemList.isEmpty() ? "" : itemList.get(selected);
    }

    /**
     * 可见行数，行高为控件高度除以行数
     */
    public void setItemNumber(int itemNumber) {
        if (itemNumber > 0) {
            this.itemNumber = itemNumber;
            requestLayout();
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Unconstrained, 7 rows of 40 dp give 280 dp. AT_MOST takes the smaller of that and the
        // limit, and EXACTLY takes the given height.
        int height = defUnitHeight * itemNumber;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private int getUnitHeight() {
        // Before layout the height is 0, and a view shorter than itemNumber pixels also divides to
        // 0, so the 40 dp default is used in both cases.
        int unitHeight = getHeight() / itemNumber;
        return unitHeight > 0 ? unitHeight : defUnitHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = itemList.size();
        if (size == 0) {
            return;
        }
        int unitHeight = getUnitHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // 选中行上下的分隔线
        canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);

        // One extra row on each side keeps rows drawn as they slide in; with 7 rows, i runs from
        // -4 to 4.
        int half = itemNumber / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (isCyclic()) {
                // For example, 24 items, selected 1 and i = -3 give -2, and (-2 % 24 + 24) % 24 =
                // 22.
                index = (index % size + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * unitHeight + offsetY;
            float distance = Math.abs(y - centerY);
            // Only the row within half a row of the center line gets the larger selected style.
            Paint paint = distance < unitHeight / 2f ? selectedPaint : normalPaint;
            // 离中线越远越淡
            float alpha = 1f - distance / (centerY + unitHeight);
            // The 0.15 floor keeps the outermost rows faintly visible.
            paint.setAlpha((int) (255 * Math.max(0.15f, alpha)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centers the glyphs vertically on y
            // instead of sitting them on the baseline.
            canvas.drawText(itemList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches go to View's default handling, so no selection changes or
        // callbacks happen.
        if (itemList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch freezes any fling or snap at its current offset, and the endSelect
                // of that scroll is dropped.
                scroller.forceFinished(true);
                isSnapping = false;
                downY = lastY = event.getY();
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    lastScrollerY = 0;
                    // The fling moves on y only, starting at 0 with bounds of 1000 rows each way;
                    // computeScroll turns its progress into moveBy steps.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -getUnitHeight() * 1000, getUnitHeight() * 1000);
                    invalidate();
                } else if (Math.abs(event.getY() - downY) < touchSlop) {
                    // 点到上下的某一行，滚动到那一行
                    int rows = Math.round((event.getY() - getHeight() / 2f) / getUnitHeight());
                    if (!isCyclic()) {
                        // On a non-cyclic wheel the target is clamped to the first or last item.
                        rows = Math.max(0, Math.min(itemList.size() - 1, selected + rows)) - selected;
                    }
                    scrollToRow(rows);
                } else {
                    // A slow drag just snaps back to the nearest whole row.
                    scrollToRow(0);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also snaps and still ends in endSelect.
                scrollToRow(0);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * 移动 dy 像素，越过半行就换选中项；普通滚轮到两端时停住并返回 true
     */
    private boolean moveBy(float dy) {
        int size = itemList.size();
        float unitHeight = getUnitHeight();
        boolean changed = false;
        offsetY += dy;
        // Each pass moves one item and removes one row height from the offset, so a large dy can
        // change selected several times in one call.
        while (offsetY > unitHeight / 2) {
            if (!isCyclic() && selected == 0) {
                break;
            }
            // Adding size before the modulo keeps the index non-negative when a cyclic wheel steps
            // back from 0.
            selected = (selected - 1 + size) % size;
            offsetY -= unitHeight;
            changed = true;
        }
        while (offsetY < -unitHeight / 2) {
            if (!isCyclic() && selected == size - 1) {
                break;
            }
            selected = (selected + 1) % size;
            offsetY += unitHeight;
            changed = true;
        }
        boolean atBound = false;
        // At an end the offset is cleared so the wheel cannot be pulled past it, and returning
        // true lets computeScroll stop a fling there.
        if (!isCyclic() && ((selected == 0 && offsetY > 0) || (selected == size - 1 && offsetY < 0))) {
            offsetY = 0;
            atBound = true;
        }
        // selecting fires at most once per call and reports only the final index, even if several
        // items were passed.
        if (changed && onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
        return atBound;
    }

    /**
     * 回弹到相对当前选中项 rows 行的位置，停下后回调 endSelect
     */
    private void scrollToRow(int rows) {
        // distance is what the Scroller must add to offsetY to reach the target row at offset 0.
        // For example, with a row of 40 and offsetY 12, rows 0 gives -12 and rows 2 gives -92.
        int distance = Math.round(-rows * getUnitHeight() - offsetY);
        // The wheel is already aligned and no animation will reach computeScroll, so the result is
        // reported here.
        if (distance == 0) {
            offsetY = 0;
            endSelect();
            return;
        }
        isSnapping = true;
        lastScrollerY = 0;
        // The duration is 200 ms plus 100 ms per row, capped at 600 ms, so four or more rows all
        // take 600 ms.
        scroller.startScroll(0, 0, 0, distance, Math.min(600, 200 + Math.abs(rows) * 100));
        invalidate();
    }

    private void endSelect() {
        isSnapping = false;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.endSelect(selected, getSelectedText());
        }
    }

    @Override
    public void computeScroll() {
        // Once the Scroller has stopped, returning here also ends the invalidate loop below.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        boolean atBound = moveBy(y - lastScrollerY);
        lastScrollerY = y;
        // A fling that hits a non-cyclic end stops early.
        if (scroller.isFinished() || atBound) {
            scroller.forceFinished(true);
            if (isSnapping) {
                // Clearing offsetY drops the fraction left over because the rounded integer
                // distance did not cancel it exactly.
                offsetY = 0;
                endSelect();
            } else {
                // 惯性滚动停下后对齐到整行
                scrollToRow(0);
            }
        }
        invalidate();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * selecting can fire many times in one gesture, while endSelect fires when the final snap
     * completes. A new touch, setData or setDefault during a snap cancels it without that call.
     */
    public interface OnSelectListener {
        /**
         * 滚动停下
         *
         * @param id   选中项下标
         * @param text 选中项文字
         */
        void endSelect(int id, String text);

        /**
         * 滚动中经过某一项
         */
        void selecting(int id, String text);
    }
}
