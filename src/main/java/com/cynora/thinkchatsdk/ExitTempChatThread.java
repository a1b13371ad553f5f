/*
 * Leaves a temporary chat on a worker thread. TCChatManager.verifyNetwork is checked first. On
 * success, the chat id and listener go to chatManager.api.exitTempChat. A throw from that call is
 * reported as a timeout text, and a failed check as a connection-error text, each through one
 * onError call when a listener is present.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:退出临时聊天线程
 */
final class ExitTempChatThread extends Thread {

    private final String tempChatId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    ExitTempChatThread(TCChatManager tcChatManager, String tempChatId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.tempChatId = tempChatId;
        this.listener = listener;
    }

    public final void run() {
        // Both failure branches share this TCError. Exactly one branch runs, so the listener hears
        // at most one error from this class.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.exitTempChat(this.tempChatId, this.listener);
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
