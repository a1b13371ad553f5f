/*
 * Reads an amount and asks the server for pay info on a worker thread, then passes the returned
 * url to alipay on the UI thread. The recharge button checks only that the field is not empty
 * before calling pay. Results come back to mHandler as message codes: MSG_PAY_SUCCESS carries the
 * PayInfo, and each failure code shows a toast.
 */
package com.briratro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briratro.entity.PayInfo;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

public class RechargeActivity extends BasePayActivity {

	EditText mNumberEdit;
	Button mRechargeBtn;
	
	/**
	 * This value is kept apart from the shared 11xxx codes so mHandler can tell a result carrying
	 * a PayInfo in obj from the plain status codes.
	 */
	final int MSG_PAY_SUCCESS = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_layout);

		setupViews();
	}

	private void setupViews() {
		setTitleContent(R.drawable.back_btn, 0,
				mContext.getString(R.string.recharge));
		mLeftBtn.setOnClickListener(this);

		mNumberEdit = (EditText) findViewById(R.id.number);
		mRechargeBtn = (Button) findViewById(R.id.recharge);
		mRechargeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs before the cases below for every click.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recharge:
			recharge();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	private void recharge() {
		String num = mNumberEdit.getText().toString().trim();
		// Only emptiness is checked: any other text, such as "0", goes to pay unchanged as a
		// string.
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
		} else {
			pay(num);
		}
	}

	private void pay(final String num) {
		if (Common.verifyNetwork(mContext)) {
			new Thread() {
				public void run() {
					try {
						PayInfo info = Common.getThinkchatInfo().pay("充值", num);
						// On failure 11818 is posted with errorMsg, or with the operate_failed
						// text when errorMsg is blank, so obj is never null on this path.
						if (info.mState == null || info.mState.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (null != info.mState && null != info.mState.errorMsg && !info.mState.errorMsg.equals("")) {
								msg.obj = info.mState.errorMsg;
							} else {
								msg.obj = mContext.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_PAY_SUCCESS;
							msg.obj = info;
							mHandler.sendMessage(msg);
						}
					} catch (ThinkchatException e) {
						// A ThinkchatException maps to 11307 carrying the timeout text.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String errorMsg = null;
			switch (msg.what) {
			case 11306:
				baseHideProgressDialog();
				errorMsg = mContext.getString(R.string.network_error);
				showToast(errorMsg);
				break;
			case 11113:
				baseHideProgressDialog();
				errorMsg = mContext.getString(R.string.recharge_success);
				showToast(errorMsg);
				break;
			case 11307:
				baseHideProgressDialog();
				errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = mContext.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			case 11818:
				baseHideProgressDialog();
				errorMsg = (String) msg.obj;
				if (errorMsg != null && !errorMsg.equals("")) {
					showToast(errorMsg);
				} else {
					errorMsg = mContext.getString(R.string.feedback_fail);
					showToast(errorMsg);
				}
				break;
			case 11112:
				String waittingMsg = (String) msg.obj;
				showProgressDialog(waittingMsg);
				break;
			case MSG_PAY_SUCCESS:
				baseHideProgressDialog();
				PayInfo info = (PayInfo) msg.obj;
				// Payment is started only here, on the UI thread, from the url in the PayInfo that
				// the worker fetched.
				alipay(info.url);
				break;
			}

		}
	};
}
