/*
 * Lets the user enter or correct a ticket number and opens NotificationResultActivity for it. A
 * number passed as the ticketnum extra is shown prefilled. A TextWatcher keeps two spaces after
 * the eighth character while typing or deleting, so 1234567890123456 shows as 12345678  90123456.
 * search strips the spaces and accepts only 8 or 16 characters.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class NotificationActivity extends BaseActivity {
	
	/**
	 *  票据编号
	 */
	EditText mNumberEditText;
	
	/**
	 * Holds the raw extra first, then the watcher's space-free copy of the field text.
	 */
	String mTicketNum;
	
	int single_length = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_layout);
		mTicketNum = getIntent().getStringExtra("ticketnum");
		setupViews();
	}
	
	private void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, getString(R.string.notification_c));
		mLeftBtn.setOnClickListener(this);

		mNumberEditText = (EditText) findViewById(R.id.keyword);
		if (!TextUtils.isEmpty(mTicketNum)) {
			String str = mTicketNum;
			// The same split the watcher uses; a number of 8 or fewer characters is shown as is.
			if (mTicketNum.length() > single_length) {
				String first = mTicketNum.substring(0, single_length);
				String second = mTicketNum.substring(single_length, mTicketNum.length());
				str = first + "  " +second;
			}
			mNumberEditText.setText(str);
			mNumberEditText.setSelection(str.length());
		}
		mNumberEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// oldStr keeps the text as shown, so setText runs only when reformatting changes
				// it; setText re-enters this watcher with count equal to the new length, which
				// matches neither branch below.
				String oldStr = s.toString();
				mTicketNum = s.toString();
				//去掉空格
				mTicketNum = mTicketNum.replace(" ", "");
				Log.e("EditText", "s " +start+" " + before +" " + count);
				// count 1 is a single typed character; pasted text of several characters is left
				// as entered.
				if (count == 1) {
					// 添加字符的处理
					if (mTicketNum.length() > single_length) {
						String first = mTicketNum.substring(0, single_length);
						String second = mTicketNum.substring(single_length, mTicketNum.length());
						String str = first + "  " +second;
						if (!str.equals(oldStr)) {
							mNumberEditText.setText(str);
						}
						mNumberEditText.setSelection(str.length());
					}
				}else if (count == 0) {
					// 删除字符的处理
					if (mTicketNum.length() == single_length) {
						String first = mTicketNum.substring(0, single_length);
						if (!first.equals(oldStr)) {
							mNumberEditText.setText(first);
						}
						mNumberEditText.setSelection(first.length());
					}else if (mTicketNum.length() > single_length) {
						String first = mTicketNum.substring(0, single_length);
						String second = mTicketNum.substring(single_length, mTicketNum.length());
						String str = first + "  " +second;
						if (!str.equals(oldStr)) {
							mNumberEditText.setText(str);
						}
						mNumberEditText.setSelection(str.length());
					}
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		findViewById(R.id.search).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn: {
			finish();
			break;
		}
		case R.id.search: {
			search();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 按票号查询，票号须为8或16位
	 */
	private void search () {
		
		//去掉空格
		String number = mNumberEditText.getText().toString().replace(" ", "");
		// Spaces are removed first, so the separator never counts toward the 8 or 16.
		if (TextUtils.isEmpty(number) || !(number.length() == 8 || number.length() == 16)) {
			Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
		}else {
			
			Intent intent = new Intent(mContext, NotificationResultActivity.class);
			intent.putExtra("number", number);
			startActivity(intent);
		}

	}



}
