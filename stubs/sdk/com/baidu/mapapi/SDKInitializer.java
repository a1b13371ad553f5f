// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): no map is drawn anywhere, so
// initialize only lets the app start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here, while the real call sets up the map engine that map views need.
	 */
	public static void initialize(Context context) {
	}
}
