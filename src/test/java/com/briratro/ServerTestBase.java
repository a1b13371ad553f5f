/*
 * Gives every server-backed test a fresh stub server, an app set up to talk only to it, and
 * helpers that open screens and wait for their worker-thread work. startServer runs before each
 * test and stopServer after it. setup records every controller it builds so that stopServer can
 * close them. loginAs talks to the server directly through the same ThinkchatInfo the screens use,
 * so its login is the one the screens see.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briratro.entity.LoginResult;
import com.briratro.entity.Server;
import com.briratro.entity.User;
import com.briratro.entity.VerifyCode;
import com.briratro.global.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stub server for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static final String PASSWORD = "123456";

	/**
	 * Static so that the static setup helper can add to it; emptied after each test.
	 */
	private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

	protected StubServer mServer;
	protected Context mContext;

	@Before
	public void startServer() throws Exception {
		mServer = StubServer.start(0);
		mContext = RuntimeEnvironment.getApplication();
		// The only entry in the saved list, marked both default and current.
		Server server = new Server("测试服务器", mServer.chatUrl(), mServer.appUrl(), "127.0.0.1");
		server.mIsDefault = true;
		server.mIsCurrent = true;
		List<Server> list = new ArrayList<Server>();
		list.add(server);
		Common.saveServerList(mContext, list);
		Common.saveCurrentServer(mContext, server);
		// setServer comes after saving so ThinkchatInfo reads the new entry; uid and token are
		// cleared so that no login carries over from the previous test.
		Common.getThinkchatInfo().setServer();
		Common.setUid(null);
		Common.setToken(null);
	}

	/**
	 * Closes the screens the test set up, as a user leaving them would. A timer of an open screen
	 * (the SMS code countdown, the ad banner) goes on posting to the main looper after the test,
	 * and the layout pass it asks for would run in the next test's setup, before that test's
	 * application exists.
	 */
	@After
	public void stopServer() {
		// Closed newest first, so a screen goes before the one that started it.
		for (int i = sScreens.size() - 1; i >= 0; i--)
			sScreens.get(i).close();
		sScreens.clear();
		mServer.stop();
	}

	/**
	 * Idles the main looper until the condition holds (the screens load on worker threads); a
	 * view the screen has not set up yet counts as not yet. The screens fill their lists on the
	 * worker thread and notify the adapter afterwards, so a layout pass that falls in between is
	 * repeated.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline, checked after each try, so the condition is always tried at least
		// once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
			} catch (NullPointerException notYet) {
			} catch (IllegalStateException e) {
				// String.valueOf keeps a null message from throwing here; any other
				// IllegalStateException fails the test.
				if (!String.valueOf(e.getMessage()).startsWith("The content of the adapter has changed"))
					throw e;
			}
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Sleeps 20 ms between tries so the worker threads get time to run.
			Thread.sleep(20);
		}
	}

	/**
	 * Sets the screen up as Robolectric's setup() does (a null intent is the default one). A screen
	 * that loads at once fills its list on the worker thread, so the layout pass of visible() is
	 * repeated as in waitFor.
	 */
	protected static <T extends Activity> ActivityController<T> setup(Class<T> screen, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume();
		// Recorded before the wait, so the screen is closed after the test even if waitFor times
		// out.
		sScreens.add(controller);
		waitFor(() -> controller.visible() != null);
		return controller.topActivityResumed(true);
	}

	/** Sets up the screen that from has just started, which must be cls. */
	protected static <T extends Activity> T start(Activity from, Class<T> cls) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return setup(cls, intent).get();
	}

	/**
	 * Registers phone (password PASSWORD) unless it is registered, logs it in and keeps the
	 * login in Common as the login screen does.
	 */
	protected User loginAs(String phone) throws Exception {
		// Drops the previous account's token before the requests.
		Common.setToken("");
		VerifyCode code = Common.getThinkchatInfo().getVerifyCode(phone);
		// The register result is not checked, so an account that already exists is fine; only the
		// login must succeed, and the server's message is shown if it does not.
		Common.getThinkchatInfo().register(phone, "0", PASSWORD, PASSWORD, code.mVerifyCode);
		LoginResult result = Common.getThinkchatInfo().getLogin(phone, PASSWORD);
		assertNotNull(result);
		assertEquals(result.mState.errorMsg, 0, result.mState.code);
		User user = result.mUser;
		// The password is put on the user before it is saved.
		user.password = PASSWORD;
		Common.saveLoginResult(mContext, user);
		Common.setUid(user.uid);
		Common.setToken(user.mToken);
		return user;
	}
}
