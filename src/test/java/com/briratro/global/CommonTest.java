/*
 * Uses Robolectric's application context to check what Common saves. One test covers the login and
 * the uid and token that come back from it. The other covers the server list and the current
 * server, saved separately, each with the flags set on its Server objects.
 */
package com.briratro.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratro.entity.Server;
import com.briratro.entity.User;
import com.briratro.org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	/**
	 * Every Common call here goes through this application context, so all the tests read and
	 * write the same storage.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void loginIsKeptUntilCleared() throws Exception {
		User user = new User(new JSONObject("{\"uid\":\"42\",\"token\":\"tok-42\",\"money\":\"10\"}"));
		user.password = "secret";
		Common.saveLoginResult(mContext, user);
		// A new process starts with no uid or token in memory; both come back from the saved login.
		Common.setUid(null);
		Common.setToken(null);

		User saved = Common.getLoginResult(mContext);
		assertEquals("42", saved.uid);
		assertEquals("secret", saved.password);
		assertEquals("10", saved.money);
		// With the in-memory uid cleared, getUid(context) gets it back from the saved login.
		// getToken() does the same for the token.
		assertEquals("42", Common.getUid(mContext));
		assertEquals("tok-42", Common.getToken());

		// An empty token set before an anonymous request is kept, not replaced by the saved one.
		Common.setToken("");
		assertEquals("", Common.getToken());

		// Saving null clears the login, and from then on the uid and token read as null too.
		Common.saveLoginResult(mContext, null);
		assertNull(Common.getLoginResult(mContext));
		assertNull(Common.getUid(mContext));
		assertNull(Common.getToken());
	}

	@Test
	public void currentServerSwitches() {
		// Nothing is saved yet, and both getters then give null rather than empty values.
		assertNull(Common.getServerList(mContext));
		assertNull(Common.getCurrentServer(mContext));

		Server first = new Server("默认", "http://127.0.0.1:1/tc_sdk/index.php",
				"http://127.0.0.1:1/index.php/", "127.0.0.1:5222");
		first.mIsDefault = true;
		first.mIsCurrent = true;
		Server second = new Server("测试", "http://127.0.0.1:2/tc_sdk/index.php",
				"http://127.0.0.1:2/index.php/", "127.0.0.1:5222");
		List<Server> list = new ArrayList<Server>();
		list.add(first);
		list.add(second);
		Common.saveServerList(mContext, list);
		Common.saveCurrentServer(mContext, first);
		assertEquals("http://127.0.0.1:1/index.php/", Common.getCurrentServer(mContext).mLogisticServer);

		// The flags are changed on the same objects, and both the current server and the list are
		// saved again. The list keeps each entry's flags as they were at save time, and mIsDefault
		// stays on the first entry.
		first.mIsCurrent = false;
		second.mIsCurrent = true;
		Common.saveCurrentServer(mContext, second);
		Common.saveServerList(mContext, list);

		Server current = Common.getCurrentServer(mContext);
		assertEquals("http://127.0.0.1:2/index.php/", current.mLogisticServer);
		assertEquals("http://127.0.0.1:2/tc_sdk/index.php", current.mServer);
		List<Server> saved = Common.getServerList(mContext);
		assertEquals(2, saved.size());
		assertFalse(saved.get(0).mIsCurrent);
		assertTrue(saved.get(0).mIsDefault);
		assertTrue(saved.get(1).mIsCurrent);
	}
}
