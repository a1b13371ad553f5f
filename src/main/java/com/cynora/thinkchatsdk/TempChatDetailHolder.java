/*
 * Holds one TCChatManager reference in a final field that only the constructor sets.
 */
package com.cynora.thinkchatsdk;

/**
 * Description:获取临时聊天详情线程使用的管理器持有者
 */
final class TempChatDetailHolder {

	final TCChatManager chatManager;

	TempChatDetailHolder(TCChatManager chatManager) {
		this.chatManager = chatManager;
	}

}
