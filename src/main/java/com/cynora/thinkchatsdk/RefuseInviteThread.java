/*
 * Declines an invitation by id on a worker thread. It mirrors the accept path but calls
 * chatManager.api.refuseInvite once TCChatManager.verifyNetwork passes. A throw from that call
 * gives the listener a timeout text, and a failed check gives a connection-error text. Both go
 * through onError, which is skipped for a null listener.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:拒绝邀请线程
 */
final class RefuseInviteThread extends Thread {

    private final String inviteId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    RefuseInviteThread(TCChatManager tcChatManager, String inviteId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.inviteId = inviteId;
        this.listener = listener;
    }

    public final void run() {
        // The TCError is created before the branch and filled only on the failure path that is
        // taken.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.refuseInvite(this.inviteId, this.listener);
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
