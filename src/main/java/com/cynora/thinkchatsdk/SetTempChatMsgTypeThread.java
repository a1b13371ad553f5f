/*
 * Sets a temporary chat's message type on a worker thread. Once TCChatManager.verifyNetwork
 * passes, the chat id, msgType string and listener go to chatManager.api.setTempChatMsgType. If
 * that call throws, the listener gets a timeout text; if the check fails, it gets a
 * connection-error text, each through a single onError call.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:设置临时聊天消息类型线程
 */
final class SetTempChatMsgTypeThread extends Thread {

    private final String tempChatId;
    /**
     * No check is made on msgType here; the string reaches setTempChatMsgType exactly as given.
     */
    private final String msgType;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    SetTempChatMsgTypeThread(TCChatManager tcChatManager, String tempChatId, String msgType, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.tempChatId = tempChatId;
        this.msgType = msgType;
        this.listener = listener;
    }

    public final void run() {
        // The error object is prepared up front so either failure branch can set its text and
        // report it.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.setTempChatMsgType(this.tempChatId, this.msgType, this.listener);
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
