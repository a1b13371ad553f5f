/*
 * Creates a temporary chat on a worker thread. The manager is reached through a holder object.
 * After TCChatManager.verifyNetwork passes, the name, description and a group-detail listener go
 * to createTempChat. That listener type is also the one used for group details, and here it
 * receives only onError: a timeout text if the api call throws, or a connection-error text if the
 * check fails.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:创建临时聊天线程
 */
final class CreateTempChatThread extends Thread {

    private final String tempChatName;
    private final String tempChatDesc;
    /**
     * This is a TCGroupDetailListener rather than the base listener, and it is passed straight
     * through to createTempChat.
     */
    private final TCGroupDetailListener listener;
    /**
     * Holds the TempChatCreateHolder, so the manager is reached as
     * holder.chatManager.
     */
    final TempChatCreateHolder holder;

    CreateTempChatThread(TempChatCreateHolder tempChatCreateHolder, String tempChatName, String tempChatDesc, TCGroupDetailListener listener) {
        this.holder = tempChatCreateHolder;
        this.tempChatName = tempChatName;
        this.tempChatDesc = tempChatDesc;
        this.listener = listener;
    }

    public final void run() {
        // A single TCError serves both branches. Only one branch runs, so at most one error is
        // reported per run.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.holder.chatManager.api.createTempChat(this.tempChatName, this.tempChatDesc, this.listener);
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
