/*
 * Runs one group invitation off the caller's thread. With no connected network, it reports a
 * connection error without contacting the server. Otherwise it calls TCApi.inviteAddGroup, which
 * reports success or server errors itself, and a ThinkchatException becomes a timeout error. With
 * a null listener, either error is dropped silently.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:邀请用户加入群组线程
 */
final class InviteAddGroupThread extends Thread {

    private final String groupId;
    private final String uid;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    InviteAddGroupThread(TCChatManager tcChatManager, String groupId, String uid, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.groupId = groupId;
        this.uid = uid;
        this.listener = listener;
    }

    public final void run() {
        // One error object serves both failure paths, and only its message is set.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.inviteAddGroup(this.groupId, this.uid, this.listener);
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
