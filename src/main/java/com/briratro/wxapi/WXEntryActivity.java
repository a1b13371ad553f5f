/*
 * Handles the WeChat SDK's reply to a share request by showing a toast for success, user cancel,
 * denied authorization or any other error code; only success also broadcasts a share-success
 * intent carrying tag 0.
 */
package com.briratro.wxapi;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.briratro.R;
import com.briratro.ThinkchatApp;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	
	@Override
	public void onResp(BaseResp baseResp) {
		// The superclass processes the response first, before any toast or broadcast here.
		super.onResp(baseResp);
		// Toasts and strings use the application context from ThinkchatApp rather than this
		// activity.
		Context context =ThinkchatApp.getInstance();
		if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {			
			Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent("com.briratro.intent.action.SHARE_SUCCESS");
			intent.putExtra("tag", 0);
			sendBroadcast(intent);			
		} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Toast.makeText(context, context.getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
		} else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
			Toast.makeText(context, context.getString(R.string.share_refused), Toast.LENGTH_SHORT).show();
		} else {
			// For any unmatched code, the numeric errCode is appended to the failure text.
			Toast.makeText(context, context.getString(R.string.share_failed)+" "+baseResp.errCode, Toast.LENGTH_SHORT).show();
		}
	}
}
