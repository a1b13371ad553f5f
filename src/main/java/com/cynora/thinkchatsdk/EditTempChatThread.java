/*
 * Renames a temporary chat on a worker thread. After TCChatManager.verifyNetwork passes, the chat
 * id and new name go to chatManager.api.editTempChat along with the listener. This class reports
 * only failures: a timeout text when the api call throws, and a connection-error text when the
 * check fails. Both are delivered through onError on a non-null listener.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:编辑临时聊天线程
 */
final class EditTempChatThread extends Thread {

    private final String tempChatId;
    private final String tempChatName;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    EditTempChatThread(TCChatManager tcChatManager, String tempChatId, String tempChatName, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.tempChatId = tempChatId;
        this.tempChatName = tempChatName;
        this.listener = listener;
    }

    public final void run() {
        // One TCError covers both branches. Any success notice is left to the listener handed to
        // editTempChat.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.editTempChat(this.tempChatId, this.tempChatName, this.listener);
            } catch (ThinkchatException e) {
                error.errorMessage = "网络连接超时";
                if (this.listener != null) {
                    this.listener.onError(error);
                }
            }
        } else {
            error.errorMessage = "网络连接错误";
            if (this.listener != null) {
                this.listener.onError(error);
            }
        }
    }

}
