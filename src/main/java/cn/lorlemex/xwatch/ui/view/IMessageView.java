/*
 * Callbacks that show message history and report whether a voice message was sent.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.Message;

import java.util.List;

public interface IMessageView {
    void showRefreshData(List<Message> historyList);
    void sendVoiceSuccess(Message historyInfo);
    void sendVoiceFailure();
}
