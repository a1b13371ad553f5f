/*
 * Walks the way into the app. The launcher asks for login when nobody is logged in or after a
 * logout, and the login screen logs in, refuses bad input, and opens registration and password
 * reset. Each test starts on a fresh stub server from ServerTestBase. registerOnly creates the
 * account through the server and forgets the saved login, so the screens begin logged out. The
 * test plays the system's part by passing a screen's result back to the screen that started it
 * with receiveResult.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.global.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** The start from the launcher: login asked for, log in, refused logins, register, reset password. */
public class StartTest extends ServerTestBase {

	/**
	 * The one account used throughout; registerOnly creates it where a test needs it to exist
	 * already.
	 */
	private static final String PHONE = "13900000001";

	@Test
	public void launchWithNobodyLoggedInOrLoggedOutAsksForLogin() throws Exception {
		MainActivity main = setup(MainActivity.class, null).get();
		// The login screen is started for a result, so how it closes tells the launcher whether to
		// go on.
		assertEquals(LoginActivity.class.getName(), startedForResult(main).intent.getComponent().getClassName());
		assertEquals("承兑之星", text(main, R.id.title));
		// the profile tab's rows open their screens with nobody logged in
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
		idle();
		// The profile row opens its screen without any login.
		main.findViewById(R.id.identificationlayout).performClick();
		assertEquals(IdentificaionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The logout broadcast makes the launcher ask for login again, and cancelling that login
		// finishes the launcher.
		main.sendBroadcast(new Intent("com.briratro.intent.action.ACTION_LOGIN_OUT"));
		idle();
		assertEquals(LoginActivity.class.getName(), startedForResult(main).intent.getComponent().getClassName());
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logInShowsTheUserOnTheProfileTab() throws Exception {
		registerOnly(PHONE);
		MainActivity main = setup(MainActivity.class, null).get();
		ShadowActivity.IntentForResult login = startedForResult(main);
		LoginActivity activity = setup(LoginActivity.class, login.intent).get();
		// After logIn the login screen finishes with RESULT_OK; the test hands that result to the
		// launcher, which then stays open.
		logIn(activity, PHONE, PASSWORD);
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertFalse(main.isFinishing());

		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
		idle();
		assertEquals(PHONE, text(main, R.id.phone));
		// loginAs registered the account with type "0", which the profile tab shows as this label.
		assertEquals("银行同业", text(main, R.id.type));
	}

	@Test
	public void refusedLogins() throws Exception {
		registerOnly(PHONE);
		LoginActivity activity = setup(LoginActivity.class, null).get();
		// An empty phone or an empty password is refused on the spot, so the toast is read
		// straight after the click; the wrong password needs the server, so that check waits.
		logIn(activity, "", PASSWORD);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		logIn(activity, PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(activity, PHONE, "654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// Nothing was saved as the login.
		assertNull(Common.getLoginResult(mContext));
	}

	@Test
	public void registerWithSmsCodeThenCompleteProfile() throws Exception {
		LoginActivity login = setup(LoginActivity.class, null).get();
		login.findViewById(R.id.registerbtn).performClick();
		ShadowActivity.IntentForResult register = startedForResult(login);
		// backing out of registering keeps the login screen
		shadowOf(login).receiveResult(register.intent, Activity.RESULT_CANCELED, null);
		assertFalse(login.isFinishing());
		RegisterActivity activity = setup(RegisterActivity.class, register.intent).get();
		// bank picks the account type before the form is filled.
		activity.findViewById(R.id.bank).performClick();
		fillCodeAndPasswords(activity, PHONE, PASSWORD);
		// registering waits for the agreement
		assertFalse(activity.findViewById(R.id.registerbtn).isEnabled());
		activity.findViewById(R.id.readregister).performClick();
		assertTrue(activity.findViewById(R.id.registerbtn).isEnabled());
		activity.findViewById(R.id.registerbtn).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Registering saves the login, as loginAs does.
		assertEquals(PHONE, Common.getLoginResult(mContext).phone);

		shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
		// After a successful registration, the login screen opens profile completion with type 2.
		Intent complete = shadowOf(login).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals(2, complete.getIntExtra("type", 0));
		// completing the profile takes keys in its fields, but back does not leave it
		EditProfileActivity profile = setup(EditProfileActivity.class, complete).get();
		EditText company = (EditText) profile.findViewById(R.id.company_name);
		company.setText("票据");
		company.requestFocus();
		company.setSelection(2);
		// The cursor sits after the second character, so one delete leaves "票".
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("票", company.getText().toString());
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(profile.isFinishing());
		// the login ends once the profile is completed
		assertFalse(login.isFinishing());
		// Only the profile screen's OK result ends the login, which then reports RESULT_OK.
		shadowOf(login).receiveResult(complete, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		registerOnly(PHONE);
		LoginActivity login = setup(LoginActivity.class, null).get();
		login.findViewById(R.id.forgetpwd_btn).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		RegisterActivity activity = setup(RegisterActivity.class, forget).get();
		// The forgot-password button opens the registration screen under another title; here the
		// button is enabled without the agreement tick.
		assertEquals("忘记密码", text(activity, R.id.title));
		fillCodeAndPasswords(activity, PHONE, "654321");
		assertTrue(activity.findViewById(R.id.registerbtn).isEnabled());
		activity.findViewById(R.id.registerbtn).performClick();
		waitFor(() -> activity.isFinishing());

		// The login screen was left open, so the new password is entered there.
		logIn(login, PHONE, "654321");
		waitFor(() -> login.isFinishing());
		assertEquals(PHONE, Common.getLoginResult(mContext).phone);
	}

	/** Registers phone with PASSWORD on the server, leaving nobody logged in. */
	private void registerOnly(String phone) throws Exception {
		loginAs(phone);
		// The account stays on the server; only the saved login is cleared.
		Common.saveLoginResult(mContext, null);
	}

	private void logIn(LoginActivity activity, String phone, String password) {
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginbtn).performClick();
	}

	/** Asks for an SMS code on the screen, reads it as the phone would (from the server) and fills the form. */
	private void fillCodeAndPasswords(RegisterActivity activity, String phone, String password) throws Exception {
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		activity.findViewById(R.id.getcodebtn).performClick();
		// Waits for the notice that the code was sent, then reads the code the stub server
		// recorded for that phone.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) activity.findViewById(R.id.verify_code)).setText(mServer.sentCode(phone));
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.confirmpwd)).setText(password);
	}

	private ShadowActivity.IntentForResult startedForResult(Activity activity) {
		// Takes the next started-for-result intent off the queue; null means the screen started
		// nothing for a result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		return started;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper once, without waiting for worker
		// threads as waitFor does.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
