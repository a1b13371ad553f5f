/*
 * Base for fragments with a title bar and a progress dialog. onActivityCreated sets mContext to
 * the host activity, finds the title views in the view from onCreateView, and then calls
 * setupViews. Subclasses therefore build their UI in setupViews and may call setTitleContent from
 * there. The dialog is built lazily with the activity as its context and dismissed in onDestroy.
 */
package com.briratro.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;

/**
 * Fragment基类：onActivityCreated时设置mContext并调用setupViews，标题栏，进度框
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	protected TextView titileTextView;

	private Dialog mProgressDialog;
	private TextView mProgressText;

	/** 初始化界面，contentView为onCreateView返回的View */
	abstract void setupViews(View contentView);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// This is the view returned by onCreateView. It must hold left_btn, right_btn and title,
		// since setTitleContent uses them without null checks.
		View contentView = getView();
		mLeftBtn = (ImageView) contentView.findViewById(R.id.left_btn);
		mRightBtn = (ImageView) contentView.findViewById(R.id.right_btn);
		titileTextView = (TextView) contentView.findViewById(R.id.title);
		// Called last, so subclasses find mContext and the title views already set.
		setupViews(contentView);
	}

	/**
	 * 设置标题栏
	 * @param leftImgRes 左边按钮图片，0为不显示
	 * @param rightImgRes 右边按钮图片，0为不显示
	 */
	public void setTitleContent(int leftImgRes, int rightImgRes, String title) {
		if (leftImgRes != 0) {
			mLeftBtn.setImageResource(leftImgRes);
			mLeftBtn.setVisibility(View.VISIBLE);
		} else {
			mLeftBtn.setVisibility(View.GONE);
		}
		if (rightImgRes != 0) {
			mRightBtn.setImageResource(rightImgRes);
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}
		titileTextView.setText(title);
	}

	public void showProgressDialog(String msg) {
		// Nothing is shown once the fragment is detached or its activity is finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.custom_progress_dialog, null);
			mProgressText = (TextView) view.findViewById(R.id.tipTextView);
			mProgressDialog = new Dialog(mContext, R.style.loading_dialog);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setContentView(view);
		}
		mProgressText.setText(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 没有进度框时不做任何事 */
	public void hideProgressDialog() {
		// This dismisses on the calling thread, whereas BaseActivity's version goes through
		// runOnUiThread.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void baseHideProgressDialog() {
		hideProgressDialog();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the fragment.
		hideProgressDialog();
		super.onDestroy();
	}
}
