// Stand-in for the Tencent WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): the answer WeChat
// hands to the callback activity, with the SDK's result codes.
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete, with errCode only; the real BaseResp is abstract and also has errStr, transaction and
 * openId.
 */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
