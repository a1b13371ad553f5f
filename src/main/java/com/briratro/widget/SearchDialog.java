/*
 * Full-screen dialog that filters a fixed user list as the user types and opens a user's profile
 * when a result is tapped. Every text change trims the query and calls search. search rebuilds
 * mResultList, the same list the adapter was built on, then refreshes the adapter and the
 * empty-result hint. Tapping a row reads the user at that position in mResultList, starts
 * UserInfoActivity with its uid, and closes the dialog.
 */
package com.briratro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.briratro.R;
import com.briratro.UserInfoActivity;
import com.briratro.adapter.MainSearchAdapter;
import com.briratro.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏搜索好友：按昵称或姓名过滤，点击打开用户资料
 */
public class SearchDialog extends Dialog {

	/**
	 * The caller's list is kept as is, not copied, so later changes to it show up in later
	 * searches.
	 */
	private final List<User> mUserList;
	private final List<User> mResultList = new ArrayList<User>();
	private final MainSearchAdapter mAdapter;
	private final View mNoValueHint;

	public SearchDialog(final Context context, List<User> userList) {
		super(context, R.style.Dialog_Fullscreen);
		mUserList = userList;
		setContentView(R.layout.contact_search_dialog);
		mNoValueHint = findViewById(R.id.no_value_hint);
		mAdapter = new MainSearchAdapter(context, mResultList);
		ListView listView = (ListView) findViewById(R.id.contact_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("fuid", mResultList.get(position).uid);
				context.startActivity(intent);
				dismiss();
			}
		});
		findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((EditText) findViewById(R.id.searchcontent)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		mResultList.clear();
		// Matching is a case-sensitive substring test on nickName or name; for example, the key
		// "an" matches the nickName "Dan". An empty key leaves no results and hides the hint.
		if (key.length() > 0) {
			for (User user : mUserList) {
				if ((user.nickName != null && user.nickName.contains(key))
						|| (user.name != null && user.name.contains(key))) {
					mResultList.add(user);
				}
			}
		}
		mNoValueHint.setVisibility(key.length() > 0 && mResultList.isEmpty()
				? View.VISIBLE : View.GONE);
		mAdapter.updateListView(mResultList);
	}
}
