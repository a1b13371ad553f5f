/*
 * Sends either feedback or a report about the user in "fuid", chosen by the "type" extra; the
 * title, hint and toasts follow the type. submit checks the text and the network, shows the
 * progress dialog and calls Common.getThinkchatInfo on a new thread. It then posts 11113 for
 * success, or 11818 or 11307 with a message, to mHandler. mHandler hides the dialog, shows a
 * toast, and closes the screen only on success.
 */
package com.briratro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briratro.entity.AppState;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

/**
 * 意见反馈；"type"为1时举报"fuid"指定的用户
 */
public class FeedBackActivity extends BaseActivity {

	private EditText mContentView;
	/** 1 举报用户，其他为意见反馈 */
	private int mType;
	private String mFuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_page);

		mType = getIntent().getIntExtra("type", 0);
		mFuid = getIntent().getStringExtra("fuid");
		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				mContext.getString(mType == 1 ? R.string.report : R.string.feedback));
		mLeftBtn.setOnClickListener(this);

		mContentView = (EditText) findViewById(R.id.content);
		// The hint doubles as the empty-input toast in submit, so it must read well as a prompt.
		mContentView.setHint(mType == 1 ? R.string.please_input_report_content
				: R.string.input_feedback_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submit();
			break;
		}
	}

	private void submit() {
		final String content = mContentView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(mContentView.getHint().toString());
		} else if (!Common.verifyNetwork(mContext)) {
			showToast(mContext.getString(R.string.network_error));
		} else {
			showProgressDialog(mContext.getString(R.string.send_loading));
			new Thread() {
				@Override
				public void run() {
					try {
						AppState state;
						if (mType == 1) {
							state = Common.getThinkchatInfo().reportUser(mFuid, content);
						} else {
							state = Common.getThinkchatInfo().feedback(content);
						}
						// Only code 0 counts as success; a null state or any other code takes the
						// failure path.
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
						} else {
							Message msg = new Message();
							msg.what = 11818;
							// The server's errorMsg is preferred. Otherwise the type-specific
							// failure text is used, so msg.obj is never empty on this path.
							if (state != null && !TextUtils.isEmpty(state.errorMsg)) {
								msg.obj = state.errorMsg;
							} else {
								msg.obj = mContext.getString(mType == 1 ? R.string.report_failed
										: R.string.feedback_fail);
							}
							mHandler.sendMessage(msg);
						}
					} catch (ThinkchatException e) {
						// A ThinkchatException is reported with the timeout text.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * Built without a looper argument, so it binds to the thread that creates the activity, the
	 * main thread. That lets it touch the dialog and call finish.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11113:
				hideProgressDialog();
				showToast(mContext.getString(mType == 1 ? R.string.report_success
						: R.string.feedback_success));
				// The screen closes only on success, so the typed text stays for a retry after a
				// failure.
				finish();
				break;
			case 11307:
			case 11818:
				hideProgressDialog();
				showToast((String) msg.obj);
				break;
			}
		}
	};
}
