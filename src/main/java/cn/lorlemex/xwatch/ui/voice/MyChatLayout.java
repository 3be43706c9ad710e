/*
 * Implements a hold-to-talk voice bar. Pressing inside the bar records to a file named after the
 * press time, and releasing sends the file's path through OnMyChatLayoutListener. Sliding more
 * than 40 pixels above the bar and then releasing discards the clip instead. onTouchEvent drives
 * everything as a two-state machine on flag, and isTouchSpeech decides whether the rest of the
 * gesture keeps arriving. A 6-second CountDownTimer shows the remaining seconds and sends the clip
 * itself when it runs out, while mPollTask refreshes a volume image once a second from the
 * SoundMeter amplitude.
 */
package cn.lorlemex.xwatch.ui.voice;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;

import java.io.File;

public class MyChatLayout extends RelativeLayout implements View.OnClickListener {
    private LinearLayout chat_layout_voice;
    private TextView chat_text_voice;
    private ImageView speech_popup_image_volume;

    /**
     * Wall-clock milliseconds at press and at release or timeout; their difference, truncated to
     * whole seconds, becomes recodeTime.
     */
    private long startVoiceT, endVoiceT;
    /**
     * File name in the form of the start millis plus .amr; it is appended to
     * CommonUtil.getSDUrl(context) to form the path that is sent or deleted.
     */
    private String voiceName;

    /**
     * 1 means idle and 2 means recording. ACTION_DOWN only acts at 1, and ACTION_UP or
     * ACTION_CANCEL only acts at 2.
     */
    private int flag = 1;

    /**
     * Static, so it is shared by every instance; it only ever holds whole seconds, because it is
     * assigned from a truncated int.
     */
    private static float recodeTime = 0.0000f; // 录音的时间
    private OnMyChatLayoutListener chatLayoutListener;
    private Context context;

    private View layout_chat_popup;
    private ImageView speech_popup_image_cancel_send;
    private ImageView speech_popup_image_recording;
    private TextView speech_popup_text_popup;

    private LinearLayout voice_rcd_hint_loading;
    private LinearLayout voice_rcd_hint_rcding;
    private LinearLayout voice_rcd_hint_tooshort;

    /**
     * Created once in the constructor; start(name), getAmplitude() and stop() are the only calls
     * made on it here.
     */
    private SoundMeter mSensor;


    private TextView mTimerRecord;//语音计时
    /**
     * Recreated on each accepted press and cancelled on release, on cancel and in stopRecord, so
     * onFinish cannot fire for a recording that already ended.
     */
    private CountDownTimer countDownTimer;

    /**
     * Milliseconds between volume refreshes, and also the delay before the first one.
     */
    private static final int POLL_INTERVAL = 1000;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed hint tasks and the
     * poll task run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the too-short hint is showing, so that the delayed 300 ms task from a press does
     * not replace it with the recording hint.
     */
    private boolean isShort = false;
    /**
     * Returned from onTouchEvent: true keeps this view receiving the rest of the gesture while
     * recording, and false lets the gesture go.
     */
    private boolean isTouchSpeech = false;
    /**
     * Set by the timer's onFinish once the 6-second limit has already sent the clip.
     */
    private boolean isTimeOut = false;

    // Stops recording
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    // Polls the microphone amplitude to update the volume indicator
    private Runnable mPollTask = new Runnable() {
        public void run() {
            // Reschedules itself every POLL_INTERVAL until stop() removes it from the handler.
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * Delegates with null attributes, for creating the view from code.
     */
    public MyChatLayout(Context context) {
        this(context, null);
    }

    public MyChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Because the layout is attached to this view, inflate returns this view, so
        // view.findViewById and the plain findViewById calls below search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.voice_bottom_layout, this, true);
        chat_layout_voice = (LinearLayout) view.findViewById(R.id.linear_bottom);
        chat_text_voice = (TextView) view.findViewById(R.id.btn_speak);
        speech_popup_image_volume = (ImageView) findViewById(R.id.speech_popup_image_volume);
        layout_chat_popup = findViewById(R.id.layout_chat_popup);
        speech_popup_image_cancel_send = (ImageView) findViewById(R.id.speech_popup_image_cancel_send);
        speech_popup_image_recording = (ImageView) findViewById(R.id.speech_popup_image_recording);
        speech_popup_text_popup = (TextView) findViewById(R.id.speech_popup_text_popup);
        mTimerRecord = (TextView) findViewById(R.id.tvTimeShow);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        mSensor = new SoundMeter(context);

    }


    /**
     * onBtnClick fires at the start of each accepted press. getSendContent fires once per kept
     * clip, with SPEECH, the file path, the length as text such as 2's, the same length as an int,
     * and true.
     */
    public interface OnMyChatLayoutListener {
        void onBtnClick();

        void getSendContent(ReplyKinds textKind, String content, String showVoiceT,
                            int roundDuration, boolean isVoice);
    }

    /**
     * Null is allowed because every call is guarded.
     */
    public void setChatListener(OnMyChatLayoutListener chatLayoutListener) {
        this.chatLayoutListener = chatLayoutListener;
    }

    /**
     * Empty; all touch handling is done in onTouchEvent.
     */
    @Override
    public void onClick(View v) {
    }


    /**
     * Runs for every touch event. The storage check comes first, so while external storage is
     * missing no press is accepted and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        //判断SD卡是否存在
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }
        // Window position of the bottom bar; its top edge serves both to accept presses and as the
        // slide-to-cancel threshold.
        int[] location = new int[2];
        chat_layout_voice.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];

        // Only a press while idle starts recording; a DOWN while flag is 2 falls through to the
        // slide check.
        if (action == MotionEvent.ACTION_DOWN && flag == 1) {
            Log.e("e", "====" + event.getRawY() + "==" + btn_rc_Y + "=" + event.getRawX() + "==" + btn_rc_X);
            // Accepts the press only below the bar's top edge and right of its left edge, using
            // the raw event coordinates.
            if (event.getRawY() > btn_rc_Y && event.getRawX() > btn_rc_X) {
                // Without audio permission the event is consumed, but flag stays 1, so the next
                // press checks again.
                if (!MessageActivity.hasAudioPermissionGranted()) {
                    PermissionHelper.showSettingRemindSnackBar(this, R.string.rationaleMsg_audio);
                    return true;
                }
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (chatLayoutListener != null) {
                    chatLayoutListener.onBtnClick();
                }
                // Clears the timeout state left by an earlier clip and marks the gesture as owned,
                // so later events come back here.
                isTimeOut = false;
                isTouchSpeech = true;
                chat_text_voice.setBackgroundResource(R.mipmap.but_talk_sel);
                chat_text_voice.setText("松开结束");
                layout_chat_popup.setVisibility(View.VISIBLE);
                voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                // Shows the loading hint first and swaps in the recording hint after 300 ms,
                // unless a too-short hint is up by then.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isShort) {
                            voice_rcd_hint_loading.setVisibility(View.GONE);
                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
                speech_popup_image_recording.setVisibility(View.VISIBLE);
                speech_popup_image_volume.setVisibility(View.VISIBLE);
                speech_popup_image_cancel_send.setVisibility(View.GONE);
                speech_popup_text_popup.setText("手指上滑，取消发送");
                speech_popup_text_popup.setBackgroundColor(Color.TRANSPARENT);

                // flag 2 now routes the matching UP or CANCEL event to the release branch below.
                startVoiceT = System.currentTimeMillis();
                voiceName = startVoiceT + ".amr";
                start(voiceName);
                flag = 2;

                // Counts down 6000 ms in 100 ms ticks; the display rounds up, so 5950 ms left
                // shows 6s and 1 ms left shows 1s.
                countDownTimer = new CountDownTimer(6000, 100) {
                    @Override
                    public void onTick(long duration) {
                        //向上取整显示剩余秒数
                        mTimerRecord.setText(((duration + 999) / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Ends the clip at the limit by stopping, sending and resetting the bar
                        // here, and flag 1 keeps the user's later release out of the release
                        // branch.
                        isTimeOut = true;
                        mTimerRecord.setText("0s");
                        endVoiceT = System.currentTimeMillis();
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        stop();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        flag = 1;
                        // Truncates to whole seconds: 6040 ms gives 6, sent as the text 6's and
                        // the int 6.
                        recodeTime = (int) ((endVoiceT - startVoiceT) / 1000);

                        String path = CommonUtil.getSDUrl(context) + voiceName;
                        if (chatLayoutListener != null) {
                            chatLayoutListener.getSendContent(ReplyKinds.SPEECH, path, Math.round(recodeTime) + "'s", Math.round(recodeTime), true);
                        }
                        layout_chat_popup.setVisibility(View.GONE);
                        isTouchSpeech = false;
                        chat_text_voice.setBackgroundResource(R.mipmap.but_talk_nor);
                        chat_text_voice.setText("按住说话");
                    }
                }.start();

            }

        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && flag == 2) {

            // A clip already ended by the timer is not handled a second time.
            if (isTimeOut) {
                return false;
            }
            isTouchSpeech = false;
            chat_text_voice.setBackgroundResource(R.mipmap.but_talk_nor);
            chat_text_voice.setText("按住说话");
            // The cancel icon's visibility is the cancel state. It is set by the slide check at
            // the end of earlier events. A gesture taken by the parent (ACTION_CANCEL) cancels too.
            if (action == MotionEvent.ACTION_CANCEL || speech_popup_image_cancel_send.getVisibility() == View.VISIBLE) {
                layout_chat_popup.setVisibility(View.GONE);
                stop();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                flag = 1;
                // Deletes the recorded file if it exists, and nothing is sent to the listener.
                File file = new File(CommonUtil.getSDUrl(context) + voiceName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                stop();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                endVoiceT = System.currentTimeMillis();
                flag = 1;//把flag重新设置为1
                // Truncates to whole seconds: a 900 ms hold gives 0 and is rejected below, while a
                // 2500 ms hold gives 2 and is sent as 2's.
                recodeTime = (int) ((endVoiceT - startVoiceT) / 1000);
                // A too-short clip is deleted, not sent. Its hint shows for 500 ms.
                if (recodeTime < 1) {
                    new File(CommonUtil.getSDUrl(context) + voiceName).delete();
                    isShort = true;
                    voice_rcd_hint_loading.setVisibility(View.GONE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            layout_chat_popup.setVisibility(View.GONE);
                            isShort = false;
                        }
                    }, 500);
                    // Returning false here also skips the slide check below and lets the gesture
                    // go.
                    return false;
                }

                String path = CommonUtil.getSDUrl(context) + voiceName;
                if (chatLayoutListener != null) {
                    chatLayoutListener.getSendContent(ReplyKinds.SPEECH, path, Math.round(recodeTime) + "'s", Math.round(recodeTime), true);
                }
                layout_chat_popup.setVisibility(View.GONE);
            }

        }

        // Runs for every event that gets this far, moves included. With the bar top at 1800, a
        // finger at 1750 gives 1790 < 1800 and shows the cancel state, while a finger at 1770 does
        // not. The release branch later reads this state from the cancel icon's visibility.
        if (event.getRawY() + 40 < btn_rc_Y) {
            //显示取消发送提示
            speech_popup_image_cancel_send.setVisibility(VISIBLE);
            speech_popup_image_recording.setVisibility(GONE);
            speech_popup_image_volume.setVisibility(GONE);
            speech_popup_text_popup.setText("松开手指，取消发送");
            speech_popup_text_popup.setBackgroundColor(Color.parseColor("#991111"));
        } else {
            speech_popup_image_recording.setVisibility(VISIBLE);
            speech_popup_image_volume.setVisibility(VISIBLE);
            speech_popup_image_cancel_send.setVisibility(GONE);
            speech_popup_text_popup.setText("手指上滑，取消发送");
            speech_popup_text_popup.setBackgroundColor(Color.TRANSPARENT);

        }
        // True only while an accepted recording is in progress.
        return isTouchSpeech;
    }

    /**
     * Starts the sensor on the given file name and schedules the first volume poll one interval
     * later.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes both runnables from the handler, stops the sensor and resets the volume image to the
     * lowest level. It leaves the countdown timer and flag unchanged.
     */
    public void stop() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
        }
        if (null != mSensor) {
            mSensor.stop();
        }
        speech_popup_image_volume.setImageResource(R.mipmap.amp1);
    }
    /**
     * For callers outside the touch flow: stops the recording and the timer but leaves flag,
     * isTouchSpeech and the popup as they are.
     */
    public void stopRecord(){
        stop();
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    /**
     * Uses the truncated amplitude, two values per image: 7.8 becomes 7 and shows amp4, while 12
     * and above, or -1 and below, show amp7.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
            case 0:
            case 1:
                speech_popup_image_volume.setImageResource(R.mipmap.amp1);
                break;
            case 2:
            case 3:
                speech_popup_image_volume.setImageResource(R.mipmap.amp2);

                break;
            case 4:
            case 5:
                speech_popup_image_volume.setImageResource(R.mipmap.amp3);
                break;
            case 6:
            case 7:
                speech_popup_image_volume.setImageResource(R.mipmap.amp4);
                break;
            case 8:
            case 9:
                speech_popup_image_volume.setImageResource(R.mipmap.amp5);
                break;
            case 10:
            case 11:
                speech_popup_image_volume.setImageResource(R.mipmap.amp6);
                break;
            default:
                speech_popup_image_volume.setImageResource(R.mipmap.amp7);
                break;
        }
    }
}
