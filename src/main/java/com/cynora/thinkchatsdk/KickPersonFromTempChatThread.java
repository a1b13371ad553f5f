/*
 * Removes a person from a temporary chat on a worker thread. After TCChatManager.verifyNetwork
 * passes, the chat id, person id and listener go to chatManager.api.kickPersonFromTempChat. If
 * that call throws, the listener receives a timeout text; if the check fails, it receives a
 * connection-error text. Both are delivered by onError when a listener was supplied.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:将聊天成员移出临时聊天线程
 */
final class KickPersonFromTempChatThread extends Thread {

    private final String tempChatId;
    private final String personId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    /**
     * Both ids are strings, so argument order is the only thing that keeps the chat id and the
     * person id apart.
     */
    KickPersonFromTempChatThread(TCChatManager tcChatManager, String tempChatId, String personId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.tempChatId = tempChatId;
        this.personId = personId;
        this.listener = listener;
    }

    public final void run() {
        // One TCError serves either failure branch, so at most one onError is sent per run.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.kickPersonFromTempChat(this.tempChatId, this.personId, this.listener);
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
