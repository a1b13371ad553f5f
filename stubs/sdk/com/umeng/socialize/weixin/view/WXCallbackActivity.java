// Stand-in for the Umeng share SDK's WeChat callback activity
// (com.umeng.socialize.weixin.view.WXCallbackActivity): WeChat never calls back here, since
// nothing is shared; a response handed to onResp closes the activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	public void onResp(BaseResp resp) {
		// Just finishes; the real activity hands the response to Umeng's handler before closing.
		finish();
	}
}
