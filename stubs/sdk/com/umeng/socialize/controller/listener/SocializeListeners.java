// Stand-in for the Umeng share SDK's SocializeListeners (com.umeng.socialize.controller.listener):
// the share result listener the app implements.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Only SnsPostListener here; the real class also nests other listeners, such as UMAuthListener.
 */
public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 means the share went through. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
