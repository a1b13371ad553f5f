/*
 * Keeps a single TCChatManager reference in a final, package-visible field.
 */
package com.cynora.thinkchatsdk;

/**
 * Description:添加临时聊天成员线程使用的管理器持有者
 */
final class TempChatMemberHolder {

	final TCChatManager chatManager;

	TempChatMemberHolder(TCChatManager chatManager) {
		this.chatManager = chatManager;
	}

}
