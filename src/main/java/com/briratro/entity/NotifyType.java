/*
 * Integer codes for notification types. The contact codes chain from APPLY_FRIEND, giving 10001,
 * 10002, 10003 and 10004, while SYSTEM_MSG is 1.
 */
package com.briratro.entity;

public class NotifyType {
	/**	 联系人模块start	**/
	
	public static final int APPLY_FRIEND = 10001;                      // 加好友请求
	public static final int AGREE_ADD_FRIEND = APPLY_FRIEND + 1;       // 接受添加好友请求
	public static final int REFUSE_ADD_FRIEND = AGREE_ADD_FRIEND + 1;  // 拒绝添加好友
	public static final int DELETE_FRIEND = REFUSE_ADD_FRIEND + 1;     // 删除好友

	/**	 聊天模块start	**/
	public static final int SYSTEM_MSG = 1;                      // 系统消息指令
}
