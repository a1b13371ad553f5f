/*
 * Fetches one group's details on a worker thread. When TCChatManager.verifyNetwork passes, the
 * group id and a group-detail listener go to chatManager.api.getGroupDetail. Otherwise the
 * listener gets a connection-error text, and if the api call throws it gets a timeout text. Both
 * arrive through onError, and only when the listener is non-null.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:获取群组详情线程
 */
final class GetGroupDetailThread extends Thread {

    private final String groupId;
    private final TCGroupDetailListener listener;
    final TCChatManager chatManager;

    GetGroupDetailThread(TCChatManager chatManager, String groupId, TCGroupDetailListener listener) {
        this.chatManager = chatManager;
        this.groupId = groupId;
        this.listener = listener;
    }

    /**
     * No check is made on groupId here; a null or empty id is forwarded to getGroupDetail as is.
     */
    public final void run() {
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.getGroupDetail(this.groupId, this.listener);
            } catch (ThinkchatException e) {
                // The error is built inside the branch that needs it, so a successful call creates
                // no TCError.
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
