/*
 * Draws a scanner overlay: a dark shade over the whole view with the rounded rectangle of the
 * child framing_view cut out of it, a coloured border around that rectangle, and a line bitmap
 * that steps down inside it and wraps to the top. onSizeChanged records the full-view rectangle
 * used for the shade. The frame rectangle is read again from the child's position on every draw.
 * computeScroll invalidates after each draw, which keeps the scan line moving.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.util.DensityUtil;

public class ScanQrShadeView extends RelativeLayout {
	
	private View mFramingView;
	private int mMeasuredWidth = 0;
	private int mMeasuredHeight = 0;
	/**
	 * The full-view rectangle set in onSizeChanged, and the frame rectangle rebuilt in each
	 * onDraw.
	 */
	private RectF mCurrentViewRectF,mFramingRect;
	private Handler mHandler=new Handler();
	private Bitmap mLineBitmap;
	
	public ScanQrShadeView(Context context) {
		super(context);
	}

	public ScanQrShadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScanQrShadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Without a child with this id, onDraw draws nothing.
		mFramingView = findViewById(R.id.framing_view);
		mLineBitmap=BitmapFactory.decodeResource(getResources(),
                R.mipmap.bg_scan_code_line);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mMeasuredWidth = getMeasuredWidth();
		mMeasuredHeight = getMeasuredHeight();
		mCurrentViewRectF = new RectF();
		mCurrentViewRectF.set(0, 0, mMeasuredWidth, mMeasuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mFramingView == null) {
			return;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.parseColor("#bb000000"));
		canvas.drawRect(mCurrentViewRectF, paint);

		// SRC_OUT discards the shade under the rounded frame, so that area is drawn much lighter
		// than its surround.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		paint.setColor(Color.parseColor("#aa000000"));

		// getLeft and the other bounds are relative to the child's parent, so this rectangle lines
		// up only when that parent is this view.
		mFramingRect = new RectF(mFramingView.getLeft(), mFramingView.getTop(),
                mFramingView.getRight(), mFramingView.getBottom());
		canvas.drawRoundRect(mFramingRect, DensityUtil.dip2px(10), DensityUtil.dip2px(10), paint);

		paint.setColor(Color.parseColor("#9CD20A"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dip2px(1.5f));

		paint.setXfermode(new Xfermode());
		canvas.drawRoundRect(mFramingRect, DensityUtil.dip2px(10), DensityUtil.dip2px(10), paint);
		if(mLineBitmap==null&&mFramingRect!=null){
			return;
		}
		// 扫描线每隔约12ms下移一次，到达底部后回到顶部
		if (System.currentTimeMillis()-preTime>12) {
			preTime=System.currentTimeMillis();
			mLineBitmapTop+=DensityUtil.dip2px(2.5f);
			if (mLineBitmapTop<mFramingRect.top) {
				mLineBitmapTop=mFramingRect.top;
			}
			if (mLineBitmapTop+mLineBitmap.getHeight()>=mFramingRect.bottom) {
				mLineBitmapTop=mFramingRect.top;
			}
			// The line is centred only when it is narrower than the frame; e.g. a frame 600 wide
			// at left 40 with a 500 wide bitmap gives left 90. Otherwise the previous left,
			// initially 0, is kept.
			if (((mFramingRect.width()-mLineBitmap.getWidth())/2)>0) {
				mLineBitmapLeft=(int) ((mFramingRect.width()-mLineBitmap.getWidth())/2+mFramingRect.left);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawBitmap(mLineBitmap, mLineBitmapLeft, mLineBitmapTop,paint);
		}else {
			// Between steps the line is redrawn at its old place and another redraw is requested.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawBitmap(mLineBitmap, mLineBitmapLeft, mLineBitmapTop,paint);
			invalidate();
		}
		
	}
	
	/**
	 * Horizontal and vertical position of the scan line and the time in ms of its last step, kept
	 * across draws.
	 */
	int mLineBitmapLeft=0;
	float mLineBitmapTop=0;
	long preTime=0;

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Requests a redraw each time the view is drawn, so the overlay animates continuously.
		invalidate();
	}

}
