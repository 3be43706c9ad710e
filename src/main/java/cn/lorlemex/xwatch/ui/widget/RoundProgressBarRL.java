/*
 * Draws the same circular progress ring as RoundProgressBar, but as a RelativeLayout so other
 * views can sit inside the ring. The ring and arc are painted in onDraw, which a ViewGroup runs
 * before drawing its children, so the children appear on top. Progress comes from
 * setCurrentProgress or from a chain of TimerTask steps animated by a ValueAnimator. Each change
 * redraws the view, and computeScroll then passes the value to the listener no more often than
 * callbackListenerMinInterval allows, except for the final value 1.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import cn.lorlemex.xwatch.R;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/**
 * @ClassName: RoundProgressBarRL
 * @Description: 自定义的圆形进度条布局，在attrs.xml中自定义的
 *
 */
public class RoundProgressBarRL extends RelativeLayout {
	/**
	 * Shared by both draw calls; onDraw resets colour, width, style and cap before each use.
	 */
	private Paint mPaint = new Paint();

	private int mRoundColor = Color.TRANSPARENT;// 圆环的颜色 , 默认透明.

	private int mRoundProgressColor;// 圆环进度的颜色
	private float mCurrentProgress = 0;// 目前的进度, 百分比

	/**
	 * Last value handed to the listener, compared against mCurrentProgress to skip repeat reports.
	 */
	private float lastProgress = 0;// 上次的百分比进度
	private float mRoundProgressWidth;// 圆环进度宽度
	private float mRoundWidth;// 圆环的宽度
	/**
	 * Timestamp in ms of the last report; 0 makes the next interval check pass.
	 */
	private long lastUpdateTime = 0;// 上次更新的时间
	private long callbackListenerMinInterval = 0;// 回调最小间隔

	public interface OnProgressChangeListener {

		/** 进度变化回调 , progress -> 百分比进度 **/
		public void onProgressChange(float progress);

		/** 加载完毕回调 **/
		public void onFinish();
	}

	private OnProgressChangeListener mOnProgressChangeListener;
	private List<TimerTask> mTimerTasks;
	/**
	 * Which TimerTask is animating; it is reset to 0 on start and on cancel.
	 */
	private int mTimerTaskIndex = 0;
	private ValueAnimator valueAnimator;

	public RoundProgressBarRL(Context context) {
		this(context, null);
	}

	public RoundProgressBarRL(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBarRL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads the same RoundProgressBar styleable.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setStrokeJoin(Paint.Join.MITER);
		// 获取自定义属性和默认值
		mRoundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0);
		mRoundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0);

		// 圆环宽度, 默认与进度条一样宽
		mRoundWidth = mTypedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_roundWidth, -1);

		// Default of 10dp converted to whole pixels, e.g. 30px at density 3.
		mRoundProgressWidth = mTypedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_roundProgressWidth, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));

		if(mRoundWidth == -1){
			mRoundWidth = mRoundProgressWidth;
		}

		// Not clamped here, unlike values passed to setCurrentProgress.
		mCurrentProgress = mTypedArray.getFloat(R.styleable.RoundProgressBar_currentProgress, 0);

		mTypedArray.recycle();
		// A ViewGroup skips onDraw by default; clearing this flag makes the ring and arc draw.
		setWillNotDraw(false);
	}

	public void setRoundColor(int roundColor) {
		mRoundColor = roundColor;
	}

	public void setRoundProgressColor(int roundProgressColor) {
		mRoundProgressColor = roundProgressColor;
	}

	/**
	 * Keeps progress within 0 to 1, e.g. 1.5 is stored as 1.
	 */
	public synchronized void setCurrentProgress(float percentage) {
		if (percentage < 0) {
			percentage = 0;
		}
		// Clearing lastUpdateTime at the end lets computeScroll report the final value without
		// waiting out the interval.
		if (percentage >= 1.0d) {
			percentage = 1.0f;
			lastUpdateTime = 0;
		}
		this.mCurrentProgress = percentage;
		invalidate();
	}

	public void setRoundWidth(float roundWidth){
		this.mRoundWidth = roundWidth;
	}

	public int getRoundColor() {
		return mRoundColor;
	}

	public int getRoundProgressColor() {
		return mRoundProgressColor;
	}

	public synchronized float getCurrentProgress() {
		return mCurrentProgress;
	}

	public float getRoundWidth() {
		return mRoundWidth;
	}


	public OnProgressChangeListener getOnProgressChangeListener() {
		return mOnProgressChangeListener;
	}


	public void setOnProgressChangeListener(
			OnProgressChangeListener onProgressChangeListener) {
		this.mOnProgressChangeListener = onProgressChangeListener;
	}


	public long getCallbackListenerMinInterval() {
		return callbackListenerMinInterval;
	}


	public void setCallbackListenerMinInterval(long callbackListenerInterval) {
		this.callbackListenerMinInterval = callbackListenerInterval;
	}

	/**
	 * Builds and starts the animator for the current step. The start value is the previous step's
	 * toPercent, or 0 for the first step. Steps (500ms, 0.5) then (500ms, 1) therefore run from 0
	 * to 0.5 and then from 0.5 to 1, each in half a second.
	 */
	private void valueAnimator() {
		float from = 0;
		if (mTimerTaskIndex != 0) {
			from = mTimerTasks.get(mTimerTaskIndex - 1).getToPercent();
		}
		float to = mTimerTasks.get(mTimerTaskIndex).getToPercent();
		valueAnimator = ValueAnimator.ofFloat(from, to);
		valueAnimator.setDuration(mTimerTasks.get(mTimerTaskIndex).getUseTime());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCurrentProgress = (Float) animation.getAnimatedValue();

				// At 99 percent of a step that is not the last, this animator is cancelled and the
				// next step starts from the previous target.
				if (animation.getAnimatedFraction() >= 0.99F) {
					if (mTimerTaskIndex + 1 != mTimerTasks.size()) {
						valueAnimator.cancel();
						mTimerTaskIndex++;
						valueAnimator();
					} else {
						// On the last step, lastUpdateTime is cleared only once the animation
						// reaches its exact end.
						if (animation.getAnimatedFraction() == 1F) {
							lastUpdateTime = 0;
						}
					}
				}

				invalidate();
			}
		});
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Both coordinates of the centre use the width, and the radius subtracts half the wider
		// stroke so the whole stroke stays in bounds; e.g. width 100 with strokes 10 and 16 gives
		// radius 42.
		int radius;

		if(mRoundWidth >= mRoundProgressWidth){
			radius = (int) (centre - mRoundWidth / 2); // 圆环的半径
		}else{
			radius = (int) (centre - mRoundProgressWidth / 2); // 圆环的半径
		}
		mPaint.setColor(mRoundColor); // 设置圆环的颜色
		mPaint.setStyle(Paint.Style.STROKE); // 设置空心
		mPaint.setStrokeWidth(mRoundWidth); // 设置圆环的宽度
		mPaint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环

		/**
		 * 画圆弧 ，画圆环的进度
		 */

		// 设置进度的宽度
		mPaint.setStrokeWidth(mRoundProgressWidth);
		mPaint.setColor(mRoundProgressColor); // 设置进度的颜色
		// 用于定义的圆弧的形状和大小的界限
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		// From 0.98 up, butt caps are used because round caps at both ends would overlap where the
		// arc closes.
		if (mCurrentProgress >= 0.98) {
			mPaint.setStrokeCap(Paint.Cap.BUTT);
		} else {
			mPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		// The sweep is 360 times the progress, clockwise from the top, e.g. 0.5 draws the right
		// half.
		canvas.drawArc(oval, -90, 360 * mCurrentProgress, false, mPaint); // 根据进度画圆弧
	}

	/**
	 * Called as the parent redraws this view, so every invalidate ends here. A report goes out
	 * only when the value has changed and either the interval has passed or the value is 1; in
	 * that case onFinish follows.
	 */
	@Override
	public void computeScroll() {
		if (mOnProgressChangeListener != null) {
			if (lastProgress != mCurrentProgress
					&& (System.currentTimeMillis() - lastUpdateTime >= callbackListenerMinInterval || mCurrentProgress == 1)) {
				lastUpdateTime = System.currentTimeMillis();
				mOnProgressChangeListener.onProgressChange(mCurrentProgress);

				if (mCurrentProgress == 1) {
					mOnProgressChangeListener.onFinish();
				}

				lastProgress = mCurrentProgress;
			}
		}
	}

	/**
	 * 完成
	 */
	public void finish() {
		// Cancelling first keeps the animator from replacing the value 1 that is set next.
		cancelTimerTask();
		setCurrentProgress(1);
	}

	/**
	 * 结束动画.
	 */
	public void cancelTimerTask() {
		// Stops the chain and forgets the list, so a later start begins again at the first step.
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		lastUpdateTime = 0;
		mTimerTaskIndex = 0;
		mTimerTasks = null;
	}


	/**
	 * 启动进度条自增功能
	 *
	 * @param timerTasks
	 */
	public synchronized void startTimerTasks(List<TimerTask> timerTasks) {
		// A new list replaces any running chain; a null or empty list stops it without starting
		// another.
		mTimerTaskIndex = 0;
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		mTimerTasks = timerTasks;
		if (mTimerTasks != null && mTimerTasks.size() > 0) {
			valueAnimator();
		}
	}

	/**
	 * 动画效果
	 * @param fraction 差值因子
	 * @param startValue 开始值
	 * @param endValue 结束值
	 */
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		// Linear interpolation cast to int, so e.g. fraction 0.3 from 0 to 10 gives 3, and 0.25
		// gives 2.
		int startInt = (startValue).intValue();
		return (int)((startInt + fraction * ((endValue).intValue() - startInt)));
	}
}
