/*
 * Opens a chat for the TCSession in the "session" extra and titles the screen with the session's
 * name. The session is stored through TCChatManager unless the caller passes isSaveSession as
 * false.
 */
package com.briratro;

import android.os.Bundle;
import android.view.View;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

/**
 * 聊天界面：打开传入的"session"，标题为会话名称；"isSaveSession"为false（群发）时不保存会话
 */
public class ChatMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// The session extra is used at once to build the title, so callers must always supply it.
		TCSession session = (TCSession) getIntent().getSerializableExtra("session");
		setTitleContent(R.drawable.back_btn, 0, session.getSessionName());
		mLeftBtn.setOnClickListener(this);
		if (getIntent().getBooleanExtra("isSaveSession", true)) {
			TCChatManager.getInstance().saveSession(session);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
