/*
 * Plays one voice message at a time from a URL with a single reused MediaPlayer, and reports start
 * and end to the listener that asked for it. playUrl stops any current clip, stores the listener,
 * icon and sign for the new one, then prepares asynchronously. onPrepared starts playback and
 * reports true, while completion, an error or a failed setup go through finishPlay, which reports
 * false. stop clears the stored listener without notifying it, and onDestroy releases the player.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 语音消息播放器: 一次只放一条, 放新的一条前停止旧的. 播放结束或出错时回调 playSpeech(false, ...)
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public MediaPlayer mediaPlayer;

    /**
     * 正在播放的那一条的回调和它的语音图标、发送方 ("A" 为 App 发出)
     */
    private OnSpeechPlayListener mListener;
    private ImageView mIvVoice;
    private String mSign;

    /**
     * 播放开始/结束时回调, isPlay 为 false 时界面应停止动画
     */
    public interface OnSpeechPlayListener {
        void playSpeech(boolean isPlay, ImageView ivVoice, String sign);
    }

    public Player() {
    }

    /**
     * 播放 url 指向的语音 (异步准备, 准备好后开始)
     */
    public void playUrl(Context context, OnSpeechPlayListener listener, String url, ImageView ivVoice, String sign) {
        // Drops the previous listener without a callback and returns the player to the idle state
        // that setDataSource requires.
        stop();
        mListener = listener;
        mIvVoice = ivVoice;
        mSign = sign;
        try {
            if (mediaPlayer == null) {
                // Created once and reused, so the callbacks registered here last for the player's
                // whole life.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Reports false to the new listener, so its item does not wait for a start that will
            // never come.
            finishPlay();
        }
    }

    public boolean isPlaying() {
        // Also false while preparing, before onPrepared has started playback.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 停止当前播放. 不回调 listener: 调用方 (MessageAdapter/MessageActivity) 自己停动画
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset, unlike release, keeps the instance usable for the next playUrl.
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListener = null;
        mIvVoice = null;
        mSign = null;
    }

    /**
     * 界面销毁时释放播放器
     */
    public void onDestroy() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field lets a later playUrl build a new player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (mListener != null) {
            mListener.playSpeech(true, mIvVoice, mSign);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishPlay();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset returns the failed player to idle so the next playUrl can set a new source.
        mp.reset();
        finishPlay();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void finishPlay() {
        // The listener is taken and cleared before it is called, so a second finish in a row
        // notifies no one.
        OnSpeechPlayListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.playSpeech(false, mIvVoice, mSign);
        }
        mIvVoice = null;
        mSign = null;
    }
}
