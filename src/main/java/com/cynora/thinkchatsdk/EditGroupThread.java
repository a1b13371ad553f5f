/*
 * Edits an existing group on a worker thread. The group id plus the new name, description, tags
 * string and extra params are passed to chatManager.api.editGroup in that order, but only after
 * TCChatManager.verifyNetwork succeeds. A throw from the api becomes a timeout-text error, and a
 * failed check becomes a connection-error text. Both go to onError when a listener exists.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

import java.util.HashMap;

/**
 * Description:编辑群组线程
 */
final class EditGroupThread extends Thread {

    private final String groupId;
    private final String groupName;
    private final String groupDesc;
    private final String group_tags;
    /**
     * The map is kept by reference, not copied, and handed to editGroup only when run executes.
     * Later changes by the caller can still reach the request.
     */
    private final HashMap params;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    /**
     * The constructor only stores its arguments; argument order matters because all the values are
     * strings except the map.
     */
    EditGroupThread(TCChatManager chatManager, String groupId, String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) {
        this.chatManager = chatManager;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.group_tags = group_tags;
        this.params = params;
        this.listener = listener;
    }

    public final void run() {
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.editGroup(this.groupId, this.groupName, this.groupDesc, this.group_tags, this.params, this.listener);
            } catch (ThinkchatException e) {
                // The error is created per branch, so a successful call leaves no TCError behind.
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
