/*
 * Base activity that the other screens extend for a shared title bar, a lazily built progress
 * dialog, toasts, keyboard hiding, a logout receiver and sharing. onContentChanged looks up the
 * title bar views each time setContentView runs. Subclasses must therefore call setContentView
 * before setTitleContent or setRightText, and their layout must hold those ids. Background work
 * reports back through mBaseHandler, which runs on the main looper and shows or hides the dialog.
 * onDestroy unregisters the logout receiver and dismisses the dialog before the window goes away.
 */
package com.briratro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 界面基类：标题栏、进度框、提示、退出登录时关闭界面
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * This action string must match the one broadcast elsewhere, such as OrgPriceFragment's
	 * ACTION_LOGIN_OUT, for registerFinishReceiver to fire.
	 */
	private static final String ACTION_LOGIN_OUT = "com.briratro.intent.action.ACTION_LOGIN_OUT";

	/**
	 * Set to this in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	protected Context mContext;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	protected TextView mRightTextBtn;
	protected TextView titileTextView;
	/** 屏幕宽度（像素） */
	protected int mWidth;

	/**
	 * Built on the first showProgressDialog call and reused afterwards; later calls only change
	 * its text.
	 */
	private Dialog mProgressDialog;
	private TextView mProgressText;
	private BroadcastReceiver mFinishReceiver;

	/** 11112：显示进度框（obj为提示文字）；11818、11307（超时）：隐藏进度框并提示obj，obj为空时提示加载失败 */
	@SuppressLint("HandlerLeak")
	protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				showProgressDialog((String) msg.obj);
				break;
			case 11307:
			case 11818:
				hideProgressDialog();
				String error = (String) msg.obj;
				// A missing or empty message falls back to the load_error string, so both 11307
				// and 11818 always show some text.
				if (error == null || error.equals("")) {
					error = getString(R.string.load_error);
				}
				showToast(error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mWidth = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
		titileTextView = (TextView) findViewById(R.id.title);
	}

	/**
	 * Empty by default, so subclasses can pass this as a listener and override only the clicks
	 * they handle. A super.onClick call does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置标题栏
	 * @param leftImgRes 左边按钮图片，0为不显示
	 * @param rightImgRes 右边按钮图片，0为不显示
	 */
	public void setTitleContent(int leftImgRes, int rightImgRes, String title) {
		setLeftAndTitle(leftImgRes, title);
		// The image button always gets this as its click listener, even when hidden. The text
		// button is hidden so only one right-hand control shows.
		if (rightImgRes != 0) {
			mRightBtn.setImageResource(rightImgRes);
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}
		mRightBtn.setOnClickListener(this);
		mRightTextBtn.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏，右边为文字按钮
	 */
	public void setRightText(int leftImgRes, String rightText, String title) {
		setLeftAndTitle(leftImgRes, title);
		// The reverse of setTitleContent: the image button is hidden and the text button is shown,
		// and clicks go to onClick.
		mRightBtn.setVisibility(View.GONE);
		mRightTextBtn.setText(rightText);
		mRightTextBtn.setVisibility(View.VISIBLE);
		mRightTextBtn.setOnClickListener(this);
	}

	private void setLeftAndTitle(int leftImgRes, String title) {
		if (leftImgRes != 0) {
			mLeftBtn.setImageResource(leftImgRes);
			mLeftBtn.setVisibility(View.VISIBLE);
		} else {
			mLeftBtn.setVisibility(View.GONE);
		}
		titileTextView.setText(title);
	}

	public void showProgressDialog(String msg) {
		// Nothing is shown once the activity is finishing, since its window is going away.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
			mProgressText = (TextView) view.findViewById(R.id.tipTextView);
			mProgressDialog = new Dialog(this, R.style.loading_dialog);
			// The dialog is cancelable, so the back key closes it without stopping the work that
			// opened it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setContentView(view);
		}
		mProgressText.setText(msg);
		// A call while the dialog is showing only swaps its text, so repeated calls never stack
		// dialogs.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 可在任何线程调用，没有进度框时不做任何事 */
	public void hideProgressDialog() {
		// On the UI thread runOnUiThread runs the block at once; from other threads it posts the
		// block.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	public void baseHideProgressDialog() {
		hideProgressDialog();
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 退出登录时关闭本界面 */
	public void registerFinishReceiver() {
		// The guard stops a second call from registering a second receiver that onDestroy would
		// never unregister.
		if (mFinishReceiver != null) {
			return;
		}
		mFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mFinishReceiver, new IntentFilter(ACTION_LOGIN_OUT));
	}

	/** 分享，结果通过listener返回 */
	public void shareContent(SocializeListeners.SnsPostListener listener, String title,
			String url, String content) {
		UMSocialService.openShare(this, title, url, content, listener);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerFinishReceiver. The field is cleared, so a later call to this method
		// finds nothing to unregister.
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
			mFinishReceiver = null;
		}
		// The dialog is dismissed before super.onDestroy so it is not left attached to the
		// destroyed window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
