/*
 * Holds state shared across the process. The logged-in User, the current Server and the server
 * list are kept as Base64 text of Java-serialized objects in one private SharedPreferences file.
 * uid and token are cached in static fields that fall back to the stored User when empty.
 * saveObject and readObject do the conversion; a null value removes its key, and a read that fails
 * returns null. The ThinkchatInfo instance and the two ticket filters live only in memory and are
 * lost with the process.
 */
package com.briratro.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.briratro.ThinkchatApp;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.Server;
import com.briratro.entity.User;
import com.briratro.net.ThinkchatInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：登录用户、当前服务器与服务器列表（保存在SharedPreferences中）、接口实例、筛选条件
 */
public class Common {

	/**
	 * All three keys below are stored in this one preferences file.
	 */
	private static final String PREFS_NAME = "briratro_common";
	private static final String LOGIN_RESULT = "login_result";
	private static final String CURRENT_SERVER = "current_server";
	private static final String SERVER_LIST = "server_list";

	public static Typeface tf;

	private static ThinkchatInfo mThinkchatInfo;
	private static String mUid;
	private static String mToken;
	private static BuyTicket mTicketFilter = new BuyTicket();
	private static BuyTicket mTicketFilterName = new BuyTicket();

	/**
	 * Creates one shared ThinkchatInfo on first use; synchronized so two threads calling at once
	 * get the same instance.
	 */
	public static synchronized ThinkchatInfo getThinkchatInfo() {
		if (mThinkchatInfo == null) {
			mThinkchatInfo = new ThinkchatInfo();
		}
		return mThinkchatInfo;
	}

	/**
	 * Returns true only when an active network exists and is connected; a missing
	 * ConnectivityManager counts as offline.
	 */
	public static boolean verifyNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static User getLoginResult(Context context) {
		return (User) readObject(context, LOGIN_RESULT);
	}

	/** user为null时清除登录信息 */
	public static void saveLoginResult(Context context, User user) {
		saveObject(context, LOGIN_RESULT, user);
		// A non-null user leaves the cached mUid and mToken as they were; getUid and getToken read
		// the stored user only while their cache is empty.
		if (user == null) {
			mUid = null;
			mToken = null;
		}
	}

	public static void setUid(String uid) {
		mUid = uid;
	}

	public static String getUid(Context context) {
		// A null or empty cached uid triggers a read of the stored login. The result stays cached
		// until saveLoginResult is called with null or setUid is called.
		if (TextUtils.isEmpty(mUid)) {
			User user = getLoginResult(context);
			if (user != null) {
				mUid = user.uid;
			}
		}
		return mUid;
	}

	public static void setToken(String token) {
		mToken = token;
	}

	public static String getToken() {
		// Unlike getUid, only null reloads here, not an empty string. The application instance
		// serves as the Context because the method takes none; with no instance, the cached value
		// is returned.
		if (mToken == null && ThinkchatApp.getInstance() != null) {
			User user = getLoginResult(ThinkchatApp.getInstance());
			if (user != null) {
				mToken = user.mToken;
			}
		}
		return mToken;
	}

	public static Server getCurrentServer(Context context) {
		return (Server) readObject(context, CURRENT_SERVER);
	}

	public static void saveCurrentServer(Context context, Server server) {
		saveObject(context, CURRENT_SERVER, server);
	}

	@SuppressWarnings("unchecked")
	public static List<Server> getServerList(Context context) {
		// The cast is unchecked: the stored object is whatever saveServerList wrote, an ArrayList
		// of Server.
		return (List<Server>) readObject(context, SERVER_LIST);
	}

	public static void saveServerList(Context context, List<Server> list) {
		// Copies into an ArrayList so saveObject gets a Serializable list, whatever List type the
		// caller passes.
		saveObject(context, SERVER_LIST, list == null ? null : new ArrayList<Server>(list));
	}

	public static BuyTicket getTicketFilter() {
		return mTicketFilter;
	}

	public static BuyTicket getTicketFilterName() {
		return mTicketFilterName;
	}

	/**
	 * Replaces both filters with new empty ones; references taken earlier from the getters still
	 * point to the old objects.
	 */
	public static void resetTicketFilter() {
		mTicketFilter = new BuyTicket();
		mTicketFilterName = new BuyTicket();
	}

	/**
	 * Serializes the object and stores it as Base64 without line breaks. On any exception the
	 * method returns before commit, so the earlier value under the key stays.
	 */
	private static void saveObject(Context context, String key, Serializable object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		if (object == null) {
			editor.remove(key);
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(object);
				out.close();
				editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// commit writes synchronously, so the change is saved when the method returns.
		editor.commit();
	}

	/**
	 * Reverses saveObject. A missing key, bad Base64 or data that no longer deserializes all give
	 * null, which callers read as nothing saved.
	 */
	private static Object readObject(Context context, String key) {
		String value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(value, Base64.NO_WRAP)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
