/*
 * Edits one value for the caller. The existing text arrives in the content extra and the type
 * extra only picks the title. The right button returns the trimmed text with the same type, so the
 * caller can tell which field it asked for.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 输入一段文字："content"为原内容，"type"为3时是昵称、2时是姓名；完成时原样带回两者
 */
public class InputContentActivity extends BaseActivity {

	private EditText mContentView;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_input_page);

		// A missing type falls back to 3, and any value other than 2 gets the nickname title.
		mType = getIntent().getIntExtra("type", 3);
		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				mContext.getString(mType == 2 ? R.string.name : R.string.nickname));
		mLeftBtn.setOnClickListener(this);

		mContentView = (EditText) findViewById(R.id.content);
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			mContentView.setText(content);
			mContentView.setSelection(content.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent data = new Intent();
			data.putExtra("content", mContentView.getText().toString().trim());
			data.putExtra("type", mType);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
