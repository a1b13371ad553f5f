/*
 * Fetches a temporary chat's details on a worker thread. The api is reached through a holder as
 * holder.chatManager.api. After TCChatManager.verifyNetwork passes, the chat id and a group-detail
 * listener go to getTempChatDetail. Failures come back only through onError: a timeout text on a
 * throw, and a connection-error text when the check fails.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:获取临时聊天详情线程
 */
final class GetTempChatDetailThread extends Thread {

    private final String tempChatId;
    private final TCGroupDetailListener listener;
    /**
     * run reads chatManager from this holder, so the holder and its chatManager need to be
     * non-null when the thread runs.
     */
    final TempChatDetailHolder holder;

    GetTempChatDetailThread(TempChatDetailHolder tempChatDetailHolder, String tempChatId, TCGroupDetailListener listener) {
        this.holder = tempChatDetailHolder;
        this.tempChatId = tempChatId;
        this.listener = listener;
    }

    public final void run() {
        // A single TCError is prepared for whichever failure branch runs.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.holder.chatManager.api.getTempChatDetail(this.tempChatId, this.listener);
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
