/*
 * Searches groups by keyword on a worker thread. After TCChatManager.verifyNetwork passes, the
 * keyword, page index and listener go unchanged to chatManager.api.searchGroup. If that call
 * throws, the listener receives a timeout text. If the check fails, it receives a connection-error
 * text, through onError on a non-null listener.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

/**
 * Description:搜索群组线程
 */
final class SearchGroupThread extends Thread {

    /**
     * The keyword is not trimmed or checked here; a null or empty keyword is forwarded to
     * searchGroup as is.
     */
    private final String keyword;
    /**
     * The page index is passed through untouched, so page 3 is requested as 3. Bounds are not
     * enforced in this class.
     */
    private final int pageIndex;
    private final TCGroupListListener listener;
    final TCChatManager chatManager;

    SearchGroupThread(TCChatManager chatManager, String keyword, int pageIndex, TCGroupListListener listener) {
        this.chatManager = chatManager;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    public final void run() {
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.searchGroup(this.keyword, this.pageIndex, this.listener);
            } catch (ThinkchatException e) {
                // The error is built per branch, so the success path creates no TCError.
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
