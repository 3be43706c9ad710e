/*
 * Sends a recorded voice message for a device to the server and reports the result to an
 * IMessageView, with a toast either way. sendVoice encodes the whole voice file as Base64 into the
 * request body, together with deviceId, duration and target. On success it passes the Message
 * parsed from the response to the view.
 */
package cn.lorlemex.xwatch.ui.presenter;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IMessageView;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenter {
    private IMessageView mIMessageView;

    public MessagePresenter(IMessageView mIMessageView) {
        this.mIMessageView = mIMessageView;
    }

    /**
     * 发送语音
     *
     * @param voiceFile 语音文件
     * @param deviceId 设备号
     * @param time     持续时间
     * @param target   目标
     * @param ownerId  所有者id
     */
    public void sendVoice(File voiceFile, String deviceId, String phone, String time, String target, String ownerId) {
        JSONObject jsonObject = PosterUtil.getParamBuild2();
        try {
            jsonObject.put("cmd", "Message.sendVoice");
            // encodeBase64File completes on the calling thread before the request is posted.
            jsonObject.put("content", BitmapUtil.encodeBase64File(voiceFile));
            jsonObject.put("deviceId", deviceId);
            // The duration is sent exactly as given, as a string.
            jsonObject.put("duration", time);
            jsonObject.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed Message is passed straight to the view before the success toast is shown.
        RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<Message>() {
            @Override
            public void onSucceed(Message message) {
                mIMessageView.sendVoiceSuccess(message);
                ToastUtil.shortToast(R.string.tip_send_voice_success);
            }

            @Override
            public void onFailed(Throwable e) {
                mIMessageView.sendVoiceFailure();
                ToastUtil.shortToast(R.string.tip_send_voice_failure);
            }
        });
    }
}
