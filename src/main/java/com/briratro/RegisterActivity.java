/*
 * Handles both phone-number sign-up and password reset, chosen by the "type" intent extra (1 is
 * sign-up, 2 is reset). Requesting an SMS code runs a network call on a background thread. On
 * success it posts messages to mHandler, which start a Timer counting the get-code button down
 * from 60 seconds. Submitting validates the fields on the UI thread, then another background
 * thread calls register or forgetPwd and reports back through the same handler. In sign-up mode a
 * radio choice must set registerType before submission is allowed.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.LoginResult;
import com.briratro.entity.VerifyCode;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, touch and radio-group listener, so onClick and onCheckedChanged dispatch
 * on view ids.
 */
public class RegisterActivity extends IndexActivity implements
		View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

	private static final int UPDATE_GET_CODE_BTN_VALUE = 51236;
	private static final int START_TIMER = 51237;
	private static final int REGISTER_SUCCESS = 51238;
	private static final int MIN_LENGTH = 6;
	private static final int MAX_LENGTH = 20;
	private static final int UPDATE_CODE = 134454;
	private EditText mPwdText;
	private EditText mConfirmPwdText;
	private EditText mPhoneText;
	private EditText mVerifyCodeText;
	private EditText mNicknameEditText;
	private TextView mRegisterItem;
	private EditText mNickNameText;
	private Button mGetCodeBtn;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Seconds left in the resend countdown; decremented once per tick and reset to 60 when it
	 * reaches zero.
	 */
	private int mTotalSeconds = 60;
	/**
	 * Set by the code-request thread around the network call, so taps on the get-code button are
	 * ignored while a request is in flight.
	 */
	private boolean mIsGettingCode = false;
	private Button mRegisterBtn;
	private LinearLayout mRootLayout;
	private CheckBox mCheckBox;
	private RelativeLayout mCheckLayout;
	/**
	 * 1 means sign-up and 2 means password reset; read from the launching intent in onCreate.
	 */
	int mType = 1;
	private RadioButton mBankSameBtn,mTicketManagerBtn,mEnterpriseBtn;
	private RadioGroup mExchangeGroup;
	/**
	 * Empty until a radio button is picked, then "0", "1" or "2"; sent to register as the account
	 * type.
	 */
	private String registerType = "";
	/**
	 * Worker threads and the Timer send all their UI updates here, so the views are touched only
	 * on the thread that created the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent after a successful code request; the label first shows the full 60, then
			// ticking starts.
			case START_TIMER:
				Toast.makeText(mContext,
						mContext.getString(R.string.sms_code_has_been_sent),
						Toast.LENGTH_SHORT).show();

				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setText(mContext
						.getString(R.string.code_left_seconds)
						+ mTotalSeconds
						+ mContext.getString(R.string.second));
				startTimer();
				hideProgressDialog();
				break;
			case UPDATE_GET_CODE_BTN_VALUE:
				hideProgressDialog();

				// The Timer fires with zero delay, so the first tick right after START_TIMER
				// already shows 59.
				mTotalSeconds--;

				mGetCodeBtn.setText(mContext
						.getString(R.string.code_left_seconds)
						+ mTotalSeconds
						+ mContext.getString(R.string.second));

				// After 60 ticks the count reaches 0: the timer is cancelled, the counter is reset
				// to 60 and the button is re-enabled for another request.
				if (mTotalSeconds == 0) {
					stopTimer();
					mTotalSeconds = 60;
					mGetCodeBtn.setText(mContext
							.getString(R.string.get_verify_code));
					mGetCodeBtn.setEnabled(true);
				}

				hideProgressDialog();
				break;
			case REGISTER_SUCCESS:
				hideProgressDialog();
				Toast.makeText(mContext,
						mContext.getString(R.string.register_success),
						Toast.LENGTH_LONG).show();
				break;
			case 11818: // load failed
				hideProgressDialog();
				// Holds either a server error text or a fallback string; a null or empty text
				// falls back to load_error.
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 11306: // network error
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11307: // timeout
				hideProgressDialog();
				error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					error_Detail = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, error_Detail, Toast.LENGTH_SHORT)
						.show();
				break;
			// Carries the returned code in obj, but only closes the progress dialog; the code is
			// not placed in any field.
			case UPDATE_CODE:
				hideProgressDialog();
				break;
			case 11113: // load succeeded
				hideProgressDialog();
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// Defaults to 1 (sign-up) when the extra is absent.
		mType = getIntent().getIntExtra("type", 1);
		initComponent();
	}

	private void initComponent() {
		String title = mContext.getString(R.string.register);
		// Reset mode only swaps the title here; the rest of the reset-mode layout changes happen
		// at the end of this method.
		if (mType == 2) {
			title = mContext.getString(R.string.login_forget_pwd);
		}
		setTitleContent(R.drawable.back_btn, 0, title);
		mLeftBtn.setOnClickListener(this);

		mExchangeGroup = (RadioGroup) findViewById(R.id.exchange_way);
		mExchangeGroup.setOnCheckedChangeListener(this);
		mBankSameBtn = (RadioButton) findViewById(R.id.bank);
		mTicketManagerBtn = (RadioButton) findViewById(R.id.ticket_manager);
		mEnterpriseBtn = (RadioButton) findViewById(R.id.enterprise);

		mRegisterBtn = (Button) findViewById(R.id.registerbtn);
		mRegisterBtn.setOnClickListener(this);

		mRootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		mRootLayout.setOnTouchListener(this);

		mCheckLayout = (RelativeLayout) findViewById(R.id.checklayout);
		mCheckBox = (CheckBox) findViewById(R.id.readregister);
		// The register button is enabled only while the agreement box is ticked.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mRegisterBtn.setEnabled(true);
				} else {
					mRegisterBtn.setEnabled(false);
				}
			}
		});
		mRegisterItem = (TextView) findViewById(R.id.register_item);
		mRegisterItem.setOnClickListener(this);
		mPhoneText = (EditText) findViewById(R.id.phone);
		mPwdText = (EditText) findViewById(R.id.password);
		mConfirmPwdText = (EditText) findViewById(R.id.confirmpwd);
		mVerifyCodeText = (EditText) findViewById(R.id.verify_code);
		mVerifyCodeText.setHint(mContext.getString(R.string.verify_code));

		mGetCodeBtn = (Button) findViewById(R.id.getcodebtn);
		mGetCodeBtn.setText(mContext.getString(R.string.get_verify_code));
		mGetCodeBtn.setOnClickListener(this);

		// Matches the initial button state to the checkbox, because the listener above fires only
		// on later changes.
		if (!mCheckBox.isChecked()) {
			mRegisterBtn.setEnabled(false);
		}

		mPhoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Re-evaluated on every phone edit. The button is enabled only for a valid mobile
			// number and, in sign-up mode, a ticked agreement box; reset mode ignores the
			// checkbox.
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!text.equals("") && FeatureFunction.isMobileNum(text)
						&& (mCheckBox.isChecked() || mType == 2)) {
					mRegisterBtn.setEnabled(true);
				} else {
					mRegisterBtn.setEnabled(false);
				}
			}
		});
		// Reset mode needs no account type or agreement consent, so those rows are hidden and the
		// button is relabelled.
		if (mType == 2) {
			mExchangeGroup.setVisibility(View.GONE);
			mCheckLayout.setVisibility(View.GONE);
			mRegisterBtn.setText("修改密码");
		}

	}

	/**
	 * The get-code button stays disabled while a countdown runs, so a new Timer is created only
	 * after stopTimer has cleared the previous one.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPDATE_GET_CODE_BTN_VALUE);
			}
		};
		// Zero delay and a 1000 ms period give one tick immediately and then one per second, each
		// posted to the handler.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so the Timer thread stops posting to the handler once the activity
		// is gone.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.getcodebtn:
			// Skips the request while one is already running.
			if (!mIsGettingCode) {
				checkGetCode();
			}
			break;
		case R.id.registerbtn:
			hideSoftKeyboard();
			checkRegister();
			break;
		case R.id.register_item:
			Intent webintent = new Intent(mContext, BrowserLinkActivity.class);
			webintent.putExtra("url", "http://www.service-site.example/index/agreement");
			webintent.putExtra("title", "服务协议");
			webintent.putExtra("support_zoom", false);
			startActivity(webintent);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the trimmed phone number locally; only a non-empty, valid number shows the
	 * progress dialog and goes on to getCode.
	 */
	private void checkGetCode() {
		String mobileNum = mPhoneText.getText().toString().trim();
		if (mobileNum.equals("")) {
			Toast.makeText(mContext,
					mContext.getString(R.string.please_input_mobile_num),
					Toast.LENGTH_SHORT).show();
		} else if (!FeatureFunction.isMobileNum(mobileNum)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.please_input_correct_mobile_num),
					Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(mContext.getString(R.string.add_more_loading));
			getCode(mobileNum);
		}
	}

	private void getCode(final String mobile) {
		// With no network, the handler just shows network_error and no thread is started.
		if (Common.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						// Clears the stored token before requesting the code.
						Common.setToken("");
						mIsGettingCode = true;
						VerifyCode result = Common.getThinkchatInfo().getVerifyCode(
								mobile);
						mIsGettingCode = false;

						if (result == null) {
							mHandler.sendEmptyMessage(11818);
						} else {
							// State code 0 means success. UPDATE_CODE and then START_TIMER are
							// posted in that order, so the dialog closes and the countdown begins.
							if (result.mState != null
									&& result.mState.code == 0) {
								Message msg = new Message();
								msg.what = UPDATE_CODE;
								msg.obj = result.mVerifyCode;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(START_TIMER);
							} else {
								Message msg = new Message();
								msg.what = 11818;
								if (result.mState != null
										&& result.mState.errorMsg != null
										&& !result.mState.errorMsg.equals("")) {
									msg.obj = result.mState.errorMsg;
								} else {
									msg.obj = mContext
											.getString(R.string.load_error);
								}
								mHandler.sendMessage(msg);
							}
						}
					} catch (ThinkchatException e) {
						// A ThinkchatException is reported as a timeout, and the in-flight flag is
						// released.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
						mIsGettingCode = false;
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: account type (sign-up only), then
	 * phone present and exactly 11 characters, verification code present, password 6 to 20
	 * characters, and matching confirmation. For example, "12345" fails at the password length
	 * check.
	 */
	private void checkRegister() {
		final String mobile = mPhoneText.getText().toString().trim();
		final String code = mVerifyCodeText.getText().toString().trim();
		final String password = mPwdText.getText().toString().trim();
		final String confirmPwd = mConfirmPwdText.getText().toString().trim();

		if (mType == 1 && TextUtils.isEmpty(registerType)) {
			showToast("请选择注册类型");
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.mobile_phone));
			return;
		} else if (mobile.length() != 11) {
			showToast(mContext.getString(R.string.please_input_correct_mobile_phone));
			return;
		}

		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}
		if (password.length() < 6 || password.length() > 20) {
			showToast(mContext.getString(R.string.input_signup_pwd_short));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.password));
		} else if (!confirmPwd.equals(password)) {
			showToast(mContext.getString(R.string.confirm_password_error));
		} else {
			// Connectivity is checked here rather than in register, so register assumes a network
			// and always starts its thread.
			if (Common.verifyNetwork(mContext)) {
				showProgressDialog(mContext.getString(R.string.send_loading));
				register(mobile, password, confirmPwd, code);
			} else {
				showToast(mContext.getString(R.string.network_error));
			}
		}
	}

	private void register(final String mobile, final String password,
			final String confirmPwd, final String code) {
		new Thread() {
			@Override
			public void run() {
				LoginResult result = null;
				try {

					// Sign-up sends registerType; reset sends no type.
					if (mType == 1) {
						result = Common.getThinkchatInfo().register(mobile,
								registerType, password, confirmPwd, code);

					} else {

						result = Common.getThinkchatInfo().forgetPwd(mobile,
								password, confirmPwd, code);

					}
					// Success requires a non-null result with state code 0. Anything else,
					// including a null result, posts a load-failed message carrying the server
					// message or register_error.
					if (result != null
							&& result.mState != null
							&& (result.mState.code == 0)) {
						mHandler.sendEmptyMessage(11113);
						// Only sign-up stores the returned user, together with the entered
						// password, uid and token, so the caller sees a logged-in user after
						// RESULT_OK.
						if (mType == 1 && result.mUser != null) {
							result.mUser.password = password;
							Common.saveLoginResult(mContext, result.mUser);
							Common.setUid(result.mUser.uid);
							Common.setToken(result.mUser.mToken);
						}

						setResult(RESULT_OK);
						finish();
					} else {
						Message message = new Message();
						message.what = 11818;
						if (result != null && result.mState != null
								&& !TextUtils.isEmpty(result.mState.errorMsg)) {
							message.obj = result.mState.errorMsg;
						} else {
							message.obj = mContext
									.getString(R.string.register_error);
						}
						mHandler.sendMessage(message);
					}
				} catch (ThinkchatException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 11307;
					msg.obj = mContext.getString(R.string.timeout);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch continue through normal handling.
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio id to the account-type string passed to register; any other id leaves
		// registerType unchanged.
		switch (checkedId) {
		case R.id.bank:
			registerType = "0";
			break;
		case R.id.ticket_manager:
			registerType = "1";
			break;
		case R.id.enterprise:
			registerType = "2";
			break;
		default:
			break;
		}
	}
}
