/*
 * Accepts an invitation by id on a worker thread. The call is gated by TCChatManager.verifyNetwork
 * on the static mContext. If the check passes, the id and listener go to
 * chatManager.api.agreeInvite. This class reports to the listener only through onError: with a
 * timeout text if that call throws, and with a connection-error text if the check fails.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:同意邀请线程
 */
final class AgreeInviteThread extends Thread {

    private final String inviteId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    AgreeInviteThread(TCChatManager tcChatManager, String inviteId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.inviteId = inviteId;
        this.listener = listener;
    }

    public final void run() {

        // run calls the listener itself, so after start() the onError callbacks arrive on this
        // worker thread, not on the caller's thread.
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.agreeInvite(this.inviteId, this.listener);
            } catch (ThinkchatException e) {
                TCError error = new TCError();
                error.errorMessage = "网络连接超时";
                if (this.listener != null) {
                    this.listener.onError(error);
                }
            }
        } else {
            TCError error = new TCError();
            error.errorMessage = "网络连接错误";
            if (this.listener != null) {
                this.listener.onError(error);
            }
        }
    }

}
