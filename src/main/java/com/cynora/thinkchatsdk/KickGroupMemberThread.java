/*
 * Removes a member from a group on a worker thread. When TCChatManager.verifyNetwork passes, the
 * group id, member id and listener go to chatManager.api.kickGroupMenber. A throw from that call
 * is reported as a timeout text, and a failed check as a connection-error text. Both go through
 * onError, and only when the listener is non-null.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:踢出群组成员线程
 */
final class KickGroupMemberThread extends Thread {

    private final String groupId;
    private final String memberId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    /**
     * The two ids are both strings, so swapping groupId and memberId in a call would compile and
     * send the wrong request.
     */
    KickGroupMemberThread(TCChatManager tcChatManager, String groupId, String memberId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.groupId = groupId;
        this.memberId = memberId;
        this.listener = listener;
    }

    public final void run() {
        // The error object is made up front and reused by both failure branches.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.kickGroupMenber(this.groupId, this.memberId, this.listener);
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
