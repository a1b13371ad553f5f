/*
 * Deletes a temporary chat by id on a worker thread. The request is gated by
 * TCChatManager.verifyNetwork, and the id and listener are forwarded to
 * chatManager.api.deleteTempChat. The two failure cases, a throw from that call and a failed
 * network check, are each turned into a single onError call, if a listener was given.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:删除临时聊天线程
 */
final class DeleteTempChatThread extends Thread {

    private final String tempChatId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    DeleteTempChatThread(TCChatManager tcChatManager, String tempChatId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.tempChatId = tempChatId;
        this.listener = listener;
    }

    public final void run() {
        // The TCError is shared by both branches. Its errorMessage is set just before each
        // onError, so the text always matches the branch taken.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.deleteTempChat(this.tempChatId, this.listener);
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
