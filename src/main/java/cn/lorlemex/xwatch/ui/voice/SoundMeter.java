/*
 * Records the microphone to an AMR-NB file in the CommonUtil voice directory and reports loudness
 * while recording. One MediaRecorder lives between start and stop. If any setup step fails, the
 * recorder is released and the field left null, so getAmplitude returns 0 and stop does nothing.
 */
package cn.lorlemex.xwatch.ui.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音：把麦克风录成 AMR 文件，录音时可以读取音量。
 */
public class SoundMeter {

    /**
     * getMaxAmplitude 最大为 32767，除以这个数后音量约为 0-12 级
     */
    private static final double AMPLITUDE_LEVEL = 2700.0;

    private Context mContext;
    private MediaRecorder mRecorder;

    public SoundMeter(Context context) {
        mContext = context;
    }

    /**
     * 开始录音
     *
     * @param name 文件名，存在 CommonUtil.getSDUrl 目录下
     */
    public void start(String name) {
        // A second start while already recording is ignored instead of creating a recorder over
        // the existing one.
        if (mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(CommonUtil.getSDUrl(mContext) + name);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有录到数据，会抛异常
                e.printStackTrace();
            }
            // Release runs even when stop threw, so the recorder is freed either way.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 当前音量等级，没有在录音时为 0
     */
    public double getAmplitude() {
        if (mRecorder != null) {
            // For example, the top value 32767 / 2700 gives about 12.1, and silence gives 0.
            return mRecorder.getMaxAmplitude() / AMPLITUDE_LEVEL;
        }
        return 0;
    }
}
