/*
 * Watch settings response pairing the alert mode in Silence with the step counter's on/off state
 * in Step.
 */
package cn.lorlemex.xwatch.model;

/**
 * 手表设置：提醒方式和计步开关。
 */
public class WatchSet {

    private Silence silence;

    private Step step;

    public Silence getSilence() {
        return silence;
    }

    public Step getStep() {
        return step;
    }

    public static class Step {

        private boolean state;// 计步是否打开

        public boolean getState() {
            return state;
        }
    }
}
