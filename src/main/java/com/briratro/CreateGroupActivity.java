/*
 * Creates a group, or edits one when a TCGroup arrives in the "group" extra. Whether mGroup is
 * null picks the title, the TCChatManager call and the success text. The complete button checks
 * the name, shows the progress dialog and calls createGroup or editGroup with mListener. Errors go
 * to mBaseHandler, which hides the dialog and shows a toast. Success goes to mHandler, which hides
 * the dialog, broadcasts a refresh for an edited group, shows a toast and closes.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;

/**
 * 创建群组；传入"group"时编辑该群的名称和描述，完成后通知群详情刷新
 */
public class CreateGroupActivity extends BaseActivity {
	private TCGroup mGroup;
	private EditText mNameEdit;
	private EditText mDescEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		mGroup = (TCGroup) getIntent().getSerializableExtra("group");
		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				mContext.getString(mGroup == null ? R.string.create_group : R.string.edit_group_info));
		mLeftBtn.setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.group_name);
		mDescEdit = (EditText) findViewById(R.id.group_description);
		// When editing, the fields are prefilled, so saving without changes resends the current
		// name and description.
		if (mGroup != null) {
			mNameEdit.setText(mGroup.getGroupName());
			mDescEdit.setText(mGroup.getGroupDescription());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			String name = mNameEdit.getText().toString().trim();
			// Only the name is required; an empty description is sent as an empty string.
			if (TextUtils.isEmpty(name)) {
				showToast(mContext.getString(R.string.please_input) + mContext.getString(R.string.group_name));
				break;
			}
			String desc = mDescEdit.getText().toString().trim();
			showProgressDialog(mContext.getString(R.string.send_loading));
			if (mGroup == null) {
				TCChatManager.getInstance().createGroup(name, desc, "", null, mListener);
			} else {
				TCChatManager.getInstance().editGroup(mGroup.getGroupID(), name, desc, "", null, mListener);
			}
			break;
		}
	}

	private TCBaseListener mListener = new TCBaseListener() {
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(TCError error) {
			// Routed through mBaseHandler, which runs on the main looper, so the dialog and toast
			// are touched on the UI thread whichever thread calls back.
			Message msg = new Message();
			msg.what = 11818;
			msg.obj = error.errorMessage;
			mBaseHandler.sendMessage(msg);
		}

		@Override
		public void doComplete() {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Every message runs the success path whatever its what value; only doComplete sends here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			if (mGroup != null) {
				// Only edits send this refresh, and it carries the edited group's id.
				Intent intent = new Intent(GroupDetailActivity.ACTION_REFRESH_GROUP_DETAIL);
				intent.putExtra("groupid", mGroup.getGroupID());
				sendBroadcast(intent);
			}
			showToast(mContext.getString(mGroup == null ? R.string.create_group_success : R.string.edit_group_success));
			finish();
		}
	};
}
