// Stand-in for the Umeng share service (com.umeng.socialize.controller.UMSocialService): it shares
// nowhere; every share is reported to the listener as one that did not go through.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * A class with a static openShare here; in the real SDK UMSocialService is an interface obtained
 * from UMServiceFactory.
 */
public class UMSocialService {

	/** Status the listener gets: the share failed (200 would mean it went through). */
	public static final int SHARE_FAILED = -1;

	/**
	 * Opens the share for title, url and content: calls listener.onStart(), then
	 * listener.onComplete(SHARE_MEDIA.QZONE, SHARE_FAILED, entity), on the calling thread.
	 */
	public static void openShare(Activity activity, String title, String url, String content,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		// The platform and status are fixed; the real service reports the platform the user chose
		// and 200 on success.
		listener.onComplete(SHARE_MEDIA.QZONE, SHARE_FAILED, new SocializeEntity());
	}
}
