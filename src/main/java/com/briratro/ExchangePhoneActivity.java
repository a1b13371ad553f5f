/*
 * Lets the user replace the account's mobile number: they type a number, ask for an SMS
 * verification code, then submit the number and code. Server calls run on new background threads
 * and report back only by posting messages to mHandler, which shows or hides the progress dialog,
 * shows toasts and drives the countdown on the get-code button. The countdown is a Timer that
 * posts a tick every second; mTotalSeconds is shared by the START_TIMER display and the tick case,
 * and is reset to 60 when it reaches zero. A successful change returns RESULT_OK to the caller and
 * finishes the activity.
 */
package com.briratro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.briratro.entity.AppState;
import com.briratro.entity.VerifyCode;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换手机
 * 
 */
public class ExchangePhoneActivity extends IndexActivity implements
		View.OnClickListener {

	private String registerType = "0";

	private static final int MAX_LENGTH = 20;

	private static final int MIN_LENGTH = 6;

	/**
	 * 手机号码
	 * */
	private EditText mPhoneText;

	/**
	 * 验证码
	 * */
	private EditText mVerifyCodeText;

	/**
	 * checkbox
	 * */
	private CheckBox mCheckBox;

	/**
	 * 提交
	 * */
	private Button mSubmitBtn;

	/**
	 * 计时
	 * */
	private Timer mTimer;

	/**
	 * 计时器
	 * */
	private TimerTask mTimerTask;

	/**
	 * 获取验证码
	 * */
	private Button mGetCodeBtn;

	/**
	 * 更新验证码
	 * */
	private static final int UPDATE_CODE = 134454;

	/**
	 * 更新获取验证码按钮的值
	 * */
	private static final int UPDATE_GET_CODE_BTN_VALUE = 51236;

	/**
	 * 开始计时
	 * */
	private static final int START_TIMER = 51237;

	/**
	 * 注册成功
	 * */
	private static final int REGISTER_SUCCESS = 51238;

	/**
	 * 计时时长
	 * */
	private int mTotalSeconds = 60;

	/**
	 * Built with the no-argument constructor during activity construction, so it runs on that
	 * thread's looper; worker threads and the Timer thread touch views only by posting here. The
	 * numeric what values are the ones the rest of the class posts, as their inline notes name
	 * them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11306: // 网络不给力
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11307: // 网络超时
				hideProgressDialog();
				String error_Detail1 = (String) msg.obj;
				// An empty or missing detail falls back to the timeout string resource.
				if (error_Detail1 == null || error_Detail1.equals("")) {
					error_Detail1 = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, error_Detail1, Toast.LENGTH_SHORT)
						.show();
				break;
			case 11818: // 加载失败
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				}
				break;
			// obj must be a String; it becomes the progress dialog's text.
			case 11112: // 等待中
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
				break;
			case 11113: // 取消进度。
				hideProgressDialog();
				break;
			// Each tick decrements before displaying. START_TIMER shows 60, the first tick fires
			// at once and shows 59, and after 60 ticks the count is 0: the timer is cancelled, the
			// count reset to 60 and the button restored and re-enabled.
			case UPDATE_GET_CODE_BTN_VALUE:
				hideProgressDialog();
				mTotalSeconds--;
				mGetCodeBtn.setText(mContext
						.getString(R.string.code_left_seconds)
						+ mTotalSeconds
						+ mContext.getString(R.string.second));
				if (mTotalSeconds == 0) {
					stopTimer();
					mTotalSeconds = 60;
					mGetCodeBtn
							.setText(mContext.getString(R.string.get_verify_code));
					mGetCodeBtn.setEnabled(true);
					mGetCodeBtn.setBackgroundResource(R.drawable.selector_btn);
				}

				hideProgressDialog();
				break;
			// getCode posts this without an obj, so code is null there and the field keeps
			// whatever the user typed.
			case UPDATE_CODE:
				hideProgressDialog();
				String code = (String) msg.obj;
				if (code != null) {
					mVerifyCodeText.setText(code);
				}

				hideProgressDialog();
				break;
			// The button is disabled before the timer starts, so it cannot be tapped again while
			// counting; a second start would replace mTimer, and stopTimer cancels only the Timer
			// held in mTimer.
			case START_TIMER:
				Toast.makeText(mContext,
						mContext.getString(R.string.sms_code_has_been_sent),
						Toast.LENGTH_SHORT).show();
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setText(mContext
						.getString(R.string.code_left_seconds)
						+ mTotalSeconds
						+ mContext.getString(R.string.second));
				mGetCodeBtn.setBackgroundResource(R.drawable.voice_send_btn_n);
				startTimer();
				hideProgressDialog();
				break;
			case REGISTER_SUCCESS:
				hideProgressDialog();
				Toast.makeText(mContext,
						mContext.getString(R.string.register_success),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_phone_layout);
		initComponent();
	}

	/**
	 * 初始化组件
	 * */
	private void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				mContext.getString(R.string.exchange_phone));
		mLeftBtn.setOnClickListener(this);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		mSubmitBtn.setOnClickListener(this);

		mPhoneText = (EditText) findViewById(R.id.phone);
		mVerifyCodeText = (EditText) findViewById(R.id.verify_code);
		mVerifyCodeText.setHint(mContext.getString(R.string.verify_code));
		mGetCodeBtn = (Button) findViewById(R.id.getcodebtn);
		mGetCodeBtn.setText(mContext.getString(R.string.get_verify_code));
		mGetCodeBtn.setOnClickListener(this);
		// Submit is enabled only while the text passes FeatureFunction.isMobileNum, re-checked
		// after every edit; the verification code field plays no part in this.
		mPhoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (!temp.equals("") && FeatureFunction.isMobileNum(temp)) {
					mSubmitBtn.setEnabled(true);
				} else {
					mSubmitBtn.setEnabled(false);
				}
			}
		});

	}

	/**
	 * 开启计时
	 * */
	private void startTimer() {
		// A new Timer is made on each call. The task runs on the Timer's own thread, so it only
		// posts a message; the first run is immediate, then one every 1000 ms.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPDATE_GET_CODE_BTN_VALUE);
			}

		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 停止计时
	 * */
	private void stopTimer() {
		// The null check lets this run when no countdown is active, as it does from onDestroy.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so the Timer thread stops posting ticks once the activity is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcodebtn:
			checkGetCode();
			break;
		case R.id.submit:
			hideSoftKeyboard();
			checkChangePhone();
			break;
		/** 左边按钮 */
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * check if can get sms code
	 * */
	private void checkGetCode() {

		String mobileNum = mPhoneText.getText().toString().trim();
		// An empty number and a malformed number get different toasts, and neither sends a
		// request.
		if (mobileNum.equals("")) {
			Toast.makeText(mContext,
					mContext.getString(R.string.please_input_mobile_num),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!FeatureFunction.isMobileNum(mobileNum)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.please_input_correct_mobile_num),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Every outcome of getCode posts a message whose handler case hides this dialog, so it is
		// never left showing.
		Message message = new Message();
		message.what = 11112; // 等待中
		message.obj = mContext.getString(R.string.add_more_loading);
		mHandler.sendMessage(message);

		getCode(mobileNum);
	}

	/**
	 * get verify code
	 * 
	 * @param phoneNum
	 *            输入的手机号码
	 * */
	private void getCode(final String phoneNum) {
		// Without a network no thread starts and only 11306 is posted.
		if (Common.verifyNetwork(mContext)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message;
					try {
						VerifyCode verifyCode = Common.getThinkchatInfo()
								.getVerifyCode(phoneNum);
						// Success means a state code of 0. UPDATE_CODE and START_TIMER are then
						// posted in that order and handled in the same order.
						if (verifyCode != null) {
							if (verifyCode.mState != null
									&& verifyCode.mState.code == 0) {
								Message msg = new Message();
								msg.what = UPDATE_CODE;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(START_TIMER);
							} else {
								message = new Message();
								message.what = 11818; // 加载失败
								// The server's error text is used when it is non-empty; otherwise
								// the generic load_error string is used.
								if (verifyCode.mState != null
										&& verifyCode.mState.errorMsg != null
										&& !verifyCode.mState.errorMsg
												.equals("")) {
									message.obj = verifyCode.mState.errorMsg;
								} else {
									message.obj = mContext
											.getString(R.string.load_error);
								}
								mHandler.sendMessage(message);

							}
						} else {
							// A null response posts 11818 without an obj, so the handler shows
							// load_error.
							mHandler.sendEmptyMessage(11818); // 加载失败
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						message = new Message();
						message.what = 11307; // 网络超时
						message.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(message);
					}

				}

			}).start();
		} else {
			mHandler.sendEmptyMessage(11306); // 网络不给力
		}
	}

	/**
	 * check if the phone can be changed
	 * */
	private void checkChangePhone() {
		String mobile = mPhoneText.getText().toString().trim();
		String code = mVerifyCodeText.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.mobile_phone));
			return;
		}

		// Only the length is checked here, exactly 11 characters, not isMobileNum. The code is not
		// checked and may be empty; it is passed on unchanged.
		if (mobile.length() != 11) {
			showToast(mContext
					.getString(R.string.please_input_correct_mobile_phone));
			return;
		}



		// The network check comes before the dialog, so an offline tap shows only a toast.
		if (!Common.verifyNetwork(mContext)) {
			showToast(mContext.getString(R.string.network_error));
			return;
		}

		Message message = new Message();
		message.what = 11112; // 等待中
		message.obj = mContext.getString(R.string.send_loading);
		mHandler.sendMessage(message);

		changePhone(mobile, code);

	}

	@SuppressWarnings("static-access")
	private void changePhone(final String mobile, final String code) {
		new Thread() {
			@Override
			public void run() {
				try {
					AppState state = Common.getThinkchatInfo().changePhone(
							mobile, code);
					// On state code 0 the dialog is dismissed through 11113, the caller receives
					// RESULT_OK and the activity finishes.
					if (state != null && state.code == 0) {
						mHandler.sendEmptyMessage(11113); // 取消进度
						ExchangePhoneActivity.this.setResult(RESULT_OK);
						ExchangePhoneActivity.this.finish();
					} else {
						Message message = new Message();
						message.what = 11818; // 加载失败
						// With no state or an empty error message, a fixed failure text is shown
						// instead.
						if (state != null && !TextUtils.isEmpty(state.errorMsg)) {
							message.obj = state.errorMsg;
						}else{
							message.obj = "修改失败";
						}
						mHandler.sendMessage(message);
					}
				} catch (ThinkchatException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 11307; // 网络超时
					msg.obj = mContext.getString(R.string.timeout);
					mHandler.sendMessage(msg);
				}

			};
		}.start();
	}
}
