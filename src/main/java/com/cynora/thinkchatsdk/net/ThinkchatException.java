/*
 * Checked exception that only wraps a cause and adds no message of its own.
 */
package com.cynora.thinkchatsdk.net;

/**
 * Description:无法连接聊天服务器
 */
public class ThinkchatException extends Exception {

	private static final long serialVersionUID = -5181547437913226532L;

	public ThinkchatException(Throwable cause) {
		super(cause);
	}

}
