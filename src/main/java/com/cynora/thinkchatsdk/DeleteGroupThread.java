/*
 * Deletes a group by id on a worker thread. When TCChatManager.verifyNetwork passes, the id and
 * listener go to chatManager.api.deleteGroup. Otherwise, or when that call throws, the listener
 * receives a TCError through onError, with a connection-error text or a timeout text respectively.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:删除群组线程
 */
final class DeleteGroupThread extends Thread {

    private final String groupId;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    DeleteGroupThread(TCChatManager tcChatManager, String groupId, TCBaseListener listener) {
        this.chatManager = tcChatManager;
        this.groupId = groupId;
        this.listener = listener;
    }

    public final void run() {
        // The error object is made up front for either failure branch. A null listener silently
        // drops the failure.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.deleteGroup(this.groupId, this.listener);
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
