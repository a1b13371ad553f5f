/*
 * Runs the phone-and-password sign-in screen. On first run it saves a default server entry, then
 * checks the two fields and runs the login request on a worker thread. Progress and errors go back
 * to the UI thread as message codes handled by mHandler. On success the user record, uid and token
 * are stored in Common, a login-success broadcast is sent and the activity finishes with
 * RESULT_OK. The register path chains into profile completion through onActivityResult, and Back
 * always finishes with RESULT_CANCELED.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.LoginResult;
import com.briratro.entity.Server;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.briratro.net.ThinkchatInfo;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends IndexActivity implements
		View.OnClickListener {
	private EditText mMobileEditText;
	private EditText mPasswordEditText;
	private Button mLoginBtn;
	private TextView mForgetPwdBtn;
	private TextView mNewUserRegisterBtn;

	/**
	 * Request codes that let onActivityResult tell the registration step from the
	 * profile-completion step that follows it.
	 */
	private static final int REGISTER_REQUEST = 1110;
	private static final int COMPLETE_REQUEST = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);// 加载视图
		initComponent();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		mMobileEditText = (EditText) this.findViewById(R.id.phone);
		mPasswordEditText = (EditText) this.findViewById(R.id.password);
		mLoginBtn = (Button) this.findViewById(R.id.loginbtn);
		mLoginBtn.setOnClickListener(this);
		mNewUserRegisterBtn = (TextView) findViewById(R.id.registerbtn);
		mNewUserRegisterBtn.setOnClickListener(this);
		// 忘记密码
		mForgetPwdBtn = (TextView) findViewById(R.id.forgetpwd_btn);
		mForgetPwdBtn.setOnClickListener(this);
		// When no server list has been saved, one entry is built, marked both default and current,
		// and saved as the current server and as the whole list, so later reads find one entry; a
		// non-null list, even an empty one, is left as it is.
		List<Server> list = Common.getServerList(mContext);// 得到服务器列表
		if (list == null) {
			list = new ArrayList<Server>();
			String title = mContext.getString(R.string.think_chat_server);
			String url = "http://www.chat-server.example/tc_sdk/index.php";// 服务器地址
			String host = ThinkchatInfo.SERVER;// 主机域名
			String xmppHost = "chat-server.example:5222";
			Server item = new Server(title, url, host, xmppHost);
			item.mIsDefault = true;
			item.mIsCurrent = true;
			list.add(item);
			Common.saveCurrentServer(mContext, item);
			Common.saveServerList(mContext, list);// 保存服务器列表
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginbtn:
			// 隐藏键盘
			hideSoftKeyboard();
			// The keyboard is hidden first so it does not cover the toast or progress dialog that
			// checkLogin may show.
			checkLogin();
			break;
		case R.id.registerbtn:// 注册账号
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivityForResult(intent, REGISTER_REQUEST);
			break;
		case R.id.forgetpwd_btn:// 忘记密码
			Intent forgetIntent = new Intent(mContext, RegisterActivity.class);
			// Forgot-password reuses the registration screen with type 2 and starts it without a
			// request code, so its result never reaches onActivityResult.
			forgetIntent.putExtra("type", 2);
			startActivity(forgetIntent);
			break;

		}
	}

	/**
	 * 验证账号与密码
	 */
	private void checkLogin() {
		// Both fields are trimmed, so input of only spaces counts as empty; the checks run in
		// order mobile, password, network, and only the first failure is shown, with no request
		// sent.
		String mobile = mMobileEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		if (mobile.equals("")) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.mobile_phone));
		} else if (password.equals("")) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.password));
		} else if (!Common.verifyNetwork(mContext)) {
			showToast(mContext.getString(R.string.network_error));
		} else {
			// Code 11112 makes mHandler show a progress dialog with the text in obj, such as the
			// login string followed by "..."; it is queued before the worker thread starts.
			Message msg = new Message();
			msg.what = 11112;
			msg.obj = mContext.getString(R.string.login) + "...";
			mHandler.sendMessage(msg);
			getLogin(mobile, password);// 请求登陆
		}
	}

	/**
	 * 获取用户登陆信息
	 * 
	 * @param mobile
	 * @param password
	 */
	private void getLogin(final String mobile, final String password) {
		// Runs the blocking login call off the UI thread. Success needs a non-null result whose
		// state code is 0 and whose user is present; anything else becomes a 11307 message
		// carrying the server's error text when it is non-empty, or the generic login-error text.
		new Thread() {
			@Override
			public void run() {
				try {
					LoginResult result = Common.getThinkchatInfo().getLogin(
							mobile, password);
					if (result != null && result.mState != null
							&& result.mState.code == 0
							&& result.mUser != null) {
						baseHideProgressDialog();
						if (result.mUser != null) {
							// The trimmed password typed here is set on the returned user before
							// saving, so the saved login record holds it together with uid and
							// token.
							result.mUser.password = password;
							Common.saveLoginResult(mContext, result.mUser);// 保存用户信息
							// Uid and token are set in Common before the broadcast and finish, so
							// receivers of the login-success action can already read them.
							Common.setUid(result.mUser.uid);
							Common.setToken(result.mUser.mToken);
							setResult(RESULT_OK);
							mContext.sendBroadcast(new Intent(
									"com.briratro.action.LOGIN_SUCCESS_ACTION"));
							finish();
						}
					} else {

						Message msg = new Message();
						msg.what = 11307;
						if (result != null && result.mState != null
								&& !TextUtils.isEmpty(result.mState.errorMsg))
							msg.obj = result.mState.errorMsg;
						else
							msg.obj = mContext.getString(R.string.login_error);
						mHandler.sendMessage(msg);// 发送登录错误信息
					}

				} catch (ThinkchatException e) {
					// Any exception from the request is reported as 11307 with the timeout text,
					// whatever its cause.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 11307;
					msg.obj = mContext.getString(R.string.timeout);
					mHandler.sendMessage(msg);// 发送连接超时信息
				}
			}
		}.start();

	}

	/**
	 * Every toast and dialog change asked for by the worker thread passes through here. 11307 and
	 * 11818 fall back to the timeout and load-error texts when obj is null or empty; 11306 always
	 * shows the network-error text.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11307: // 加载超时或登录失败
				baseHideProgressDialog();
				String error = (String) msg.obj;
				if (error == null || error.equals(""))
					error = mContext.getString(R.string.timeout);
				Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				break;
			case 11306: // 网络状态不可用
				baseHideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11112:
				String obj = (String) msg.obj;
				showProgressDialog(obj);
				break;
			case 11113:
				hideProgressDialog();
				break;
			case 11818:
				baseHideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				} else
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After registration returns RESULT_OK, the profile editor opens with type 2. When it
		// returns, its result code, whatever it is, becomes this activity's result and the screen
		// closes, so the caller sees the outcome of the whole register-and-complete chain.
		switch (requestCode) {
		case REGISTER_REQUEST:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(mContext, EditProfileActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, COMPLETE_REQUEST);
			}
			break;
		case COMPLETE_REQUEST:
			setResult(resultCode);
			finish();
			break;

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is caught here, and the event is still passed to super
		// afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	private long exitTime = 0;
}
