// Stand-in for the Umeng share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA): only the
// platforms the app compares with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * The real enum lists many more platforms, WEIXIN and QQ among them.
	 */
	WEIXIN_CIRCLE, QZONE, SINA, RENREN
}
