/*
 * Creates a group on a worker thread. After TCChatManager.verifyNetwork passes, the name,
 * description, tags string and extra params go unchanged to chatManager.api.createGroup, together
 * with the listener. A throw from that call becomes a timeout error, and a failed check becomes a
 * connection error. Both are sent through onError only when the listener is non-null.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

import java.util.HashMap;

/**
 * Description:创建群组线程
 */
final class CreateGroupThread extends Thread {

    private final String groupName;
    private final String groupDesc;
    private final String group_tags;
    /**
     * The map reference is stored as given, without a copy, and read only when run reaches
     * createGroup. Edits the caller makes before that moment are therefore part of the request.
     */
    private final HashMap params;
    private final TCBaseListener listener;
    final TCChatManager chatManager;

    CreateGroupThread(TCChatManager chatManager, String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) {
        this.chatManager = chatManager;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.group_tags = group_tags;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Nothing happens until the thread runs. Calling run() directly instead of start() would do
     * the whole request on the caller's thread.
     */
    public final void run() {
        if (TCChatManager.verifyNetwork(TCChatManager.mContext)) {
            try {
                this.chatManager.api.createGroup(this.groupName, this.groupDesc, this.group_tags, this.params, this.listener);
            } catch (ThinkchatException e) {
                // Here TCError is built inside each failing branch, so a successful call allocates
                // none.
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
