/*
 * Leaves a group on a worker thread. The group id and listener are forwarded to
 * chatManager.api.exitGroup only when TCChatManager.verifyNetwork approves. A throw from that call
 * gives a timeout-text error, and a failed check gives a connection-error text. Both are sent via
 * onError if the listener is non-null.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:退出群组线程
 */
final class ExitGroupThread extends Thread {

    private final String groupId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    ExitGroupThread(TCChatManager tcChatManager, String groupId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.groupId = groupId;
        this.listener = listener;
    }

    public final void run() {
        // The error object is built before the branch so both failure paths can fill and reuse it.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.exitGroup(this.groupId, this.listener);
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
