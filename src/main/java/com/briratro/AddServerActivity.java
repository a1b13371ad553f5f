/*
 * Collects a server name and three addresses, checks them, appends a new Server to the list kept
 * by Common, and tells the server list screen to reload before closing. onCreate wires the back
 * button and the add button to onClick, and onClick sends the add button to addServer. The name
 * and the IM address only need to be non-empty. The logistic and SDK addresses must pass
 * URLUtil.isNetworkUrl, so only http or https URLs are accepted.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.briratro.entity.Server;
import com.briratro.global.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加服务器：加入服务器列表后通知服务器列表刷新
 */
public class AddServerActivity extends BaseActivity {

	private EditText mNameText;
	private EditText mLogisticText;
	private EditText mSdkText;
	private EditText mImText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_server_layout);

		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.add_server_title));
		mLeftBtn.setOnClickListener(this);
		mNameText = (EditText) findViewById(R.id.servername);
		mLogisticText = (EditText) findViewById(R.id.logistic_server);
		mSdkText = (EditText) findViewById(R.id.sdk_server);
		mImText = (EditText) findViewById(R.id.im_server);
		findViewById(R.id.addbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.addbtn:
			addServer();
			break;
		}
	}

	private void addServer() {
		String name = mNameText.getText().toString().trim();
		String logistic = mLogisticText.getText().toString().trim();
		String sdk = mSdkText.getText().toString().trim();
		String im = mImText.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast shows. For example,
		// an empty name with a bad SDK address reports only the name.
		if (TextUtils.isEmpty(name)) {
			showToast(mContext.getString(R.string.please_input)
					+ mContext.getString(R.string.server_name));
		} else if (!URLUtil.isNetworkUrl(logistic)) {
			showToast(mContext.getString(R.string.please_input_correct_logistic_server));
		} else if (!URLUtil.isNetworkUrl(sdk)) {
			showToast(mContext.getString(R.string.please_input_correct_sdk_server));
		} else if (TextUtils.isEmpty(im)) {
			showToast(mContext.getString(R.string.please_input_correct_im_server));
		} else {
			// 接口地址后直接拼接接口名，须以"/"结尾
			if (!logistic.endsWith("/")) {
				logistic += "/";
			}
			// A null list means no servers are saved yet, so a new list is started and the first
			// server can still be added.
			List<Server> list = Common.getServerList(mContext);
			if (list == null) {
				list = new ArrayList<Server>();
			}
			// Nothing is checked for duplicates, so adding the same name twice stores two entries.
			list.add(new Server(name, sdk, logistic, im));
			Common.saveServerList(mContext, list);
			// The broadcast is sent only after the list is saved. The server list screen listens
			// for this action to refresh.
			sendBroadcast(new Intent(ServerActivity.ACTION_REFRESH_SERVER_LIST));
			finish();
		}
	}
}
