/*
 * Serializable record of one server entry. The constructor sets only the title and addresses, so
 * mIsDefault and mIsCurrent start false until the caller sets them.
 */
package com.briratro.entity;

import java.io.Serializable;

/**
 * 服务器：聊天服务器地址、应用接口地址和XMPP主机
 */
public class Server implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mTitle;
	public String mServer;
	public String mLogisticServer;
	public String mXmppHost;
	public boolean mIsDefault;
	public boolean mIsCurrent;

	public Server(String title, String url, String host, String xmppHost) {
		mTitle = title;
		mServer = url;
		mLogisticServer = host;
		mXmppHost = xmppHost;
	}
}
