/*
 * Requests the group list on a worker thread. It needs no arguments besides the listener. After
 * TCChatManager.verifyNetwork passes, the listener goes to chatManager.api.getGroupList. A throw
 * from that call becomes a timeout-text error, and a failed check becomes a connection-error text,
 * each reported through onError if a listener exists.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:获取群组列表线程
 */
final class GetGroupListThread extends Thread {

    private final TCGroupListListener listener;
    final TCChatManager chatManager;

    GetGroupListThread(TCChatManager chatManager, TCGroupListListener listener) {
        this.chatManager = chatManager;
        this.listener = listener;
    }

    /**
     * Because onError is called from run, after start() the listener runs on this worker thread.
     */
    public final void run() {
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.getGroupList(this.listener);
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
