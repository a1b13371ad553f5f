/*
 * Sets a group's message type on a worker thread. After TCChatManager.verifyNetwork passes, the
 * group id, the msgType string and the listener go to chatManager.api.setMsgType. A throw from
 * that call yields a timeout-text error, and a failed check yields a connection-error text. Both
 * are reported through onError when a listener exists.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:设置群组消息类型线程
 */
final class SetGroupMsgTypeThread extends Thread {

    private final String groupId;
    /**
     * msgType is a free-form string that this class does not validate; whatever the caller passes
     * reaches setMsgType unchanged.
     */
    private final String msgType;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    SetGroupMsgTypeThread(TCChatManager tcChatManager, String groupId, String msgType, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.groupId = groupId;
        this.msgType = msgType;
        this.listener = listener;
    }

    public final void run() {
        // Both failure branches share this TCError, and only one of them can run.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.setMsgType(this.groupId, this.msgType, this.listener);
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
