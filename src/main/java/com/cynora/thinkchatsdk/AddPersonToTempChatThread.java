/*
 * Adds one person to a temporary chat on a worker thread. When run starts, it checks connectivity
 * with TCChatManager.verifyNetwork against the static mContext, then passes both ids and the
 * listener to the api reached through the holder. This class calls the listener only on failure:
 * with a timeout text when the api call throws, and with a connection-error text when the check
 * fails.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:添加聊天成员到临时聊天线程
 */
final class AddPersonToTempChatThread extends Thread {

    private final String tempChatId;
    private final String personId;
    private final TCBaseListener listener;
    /**
     * The api is reached as holder.chatManager.api, so the holder needs a non-null chatManager by
     * the time run executes.
     */
    final TempChatMemberHolder holder;

    AddPersonToTempChatThread(TempChatMemberHolder tempChatMemberHolder, String tempChatId, String personId, TCBaseListener listener) {
        this.holder = tempChatMemberHolder;
        this.tempChatId = tempChatId;
        this.personId = personId;
        this.listener = listener;
    }

    public final void run() {
        // One TCError is created before the branch and shared by both failure paths; the branches
        // exclude each other, so onError fires at most once per run.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.holder.chatManager.api.addPersonToTempChat(this.tempChatId, this.personId, this.listener);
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
