package cn.lorlemex.xwatch.ui.widget;

/**
 * @ClassName: TimerTask
 * @Description: 计时器任务对象
 * 
 */
public class TimerTask {

	/**
	 * Duration in ms, passed to the animator.
	 */
	private long useTime;// 任务耗费时间
	/**
	 * End value as a fraction from 0 to 1. The segment starts from the previous task's value.
	 */
	private float toPercent;// 要到达的百分比

	

	/**
	 * @param useTime
	 *            任务耗费时间
	 * @param toPercent
	 *            要到达的百分比
	 */
	public TimerTask(long useTime, float toPercent) {
		super();
		this.useTime = useTime;
		this.toPercent = toPercent;
	}

	public long getUseTime() {
		return useTime;
	}

	public float getToPercent() {
		return toPercent;
	}

}
