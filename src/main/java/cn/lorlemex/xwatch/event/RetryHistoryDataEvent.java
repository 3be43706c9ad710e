/*
 * Carries an int day index, set in the constructor and read through getDayIndex.
 */
package cn.lorlemex.xwatch.event;

public class RetryHistoryDataEvent {

    private int dayIndex;

    public RetryHistoryDataEvent(int index) {
        this.dayIndex = index;
    }

    public int getDayIndex() {
        return dayIndex;
    }
}
