/*
 * Holds one TCChatManager reference, fixed at construction and never reassigned.
 */
package com.cynora.thinkchatsdk;

/**
 * Description:创建临时聊天线程使用的管理器持有者
 */
final class TempChatCreateHolder {

	final TCChatManager chatManager;

	TempChatCreateHolder(TCChatManager chatManager) {
		this.chatManager = chatManager;
	}

}
