/*
 * Fetches one page of a group's member list on a worker thread. It checks
 * TCChatManager.verifyNetwork, then passes the group id, page index and listener to
 * chatManager.api.getMenberList. If that call throws, the listener gets a timeout text; if the
 * check fails, it gets a connection-error text. Both go through onError.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:获取群组成员线程
 */
final class GetMemberListThread extends Thread {

    private final String groupId;
    /**
     * The page index is forwarded unchanged, so 2 is sent as 2. This class does no range or sign
     * check, and whether counting starts at 0 or 1 is decided beyond this class.
     */
    private final int pageIndex;
    private final TCMenberListListener listener;
    final TCChatManager chatManager;

    GetMemberListThread(TCChatManager chatManager, String groupId, int pageIndex, TCMenberListListener listener) {
        this.chatManager = chatManager;
        this.groupId = groupId;
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    public final void run() {
        // The TCError is shared by both failure branches; only one of them runs per call.
        TCError error = new TCError();
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.getMenberList(this.groupId, this.pageIndex, this.listener);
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
