/*
 * Stores itself in the static mApp when the process starts, initializes the chat and Baidu map
 * SDKs before any activity runs, and holds static country and bank lists and WeChat credentials.
 */
package com.briratro;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.briratro.entity.CountryList;
import com.cynora.thinkchatsdk.TCChatManager;

public class ThinkchatApp extends Application {

	public static ThinkchatApp mApp;
	public static CountryList countryList = null;
	public static CountryList bankList = null;
	public static String WX_APPID = "YOUR_WX_APPID";// 微信appid
	public static String WX_APPSECRET = "YOUR_WX_APPSECRET";

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		TCChatManager.init(this);
		SDKInitializer.initialize(this);
	}

	public static ThinkchatApp getInstance() {
		return mApp;
	}

}
