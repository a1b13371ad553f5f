/*
 * Searches users by keyword with PageListActivity paging. Nothing loads until the search button
 * stores a trimmed, non-empty keyword and requests page 1. Footer taps fetch later pages with that
 * stored keyword, even if the box has been edited since. Tapping a row opens UserInfoActivity for
 * that user, and the title bar's right button opens SearchGroupActivity.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briratro.adapter.MainSearchAdapter;
import com.briratro.entity.PageList;
import com.briratro.entity.User;
import com.briratro.entity.UserList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.List;

/**
 * 查找用户：按昵称或手机号分页搜索，点击用户查看资料；标题栏右边进入搜索群组
 */
public class SearchUserActivity extends PageListActivity<User> {
	private EditText mNameContent;
	private String mKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_user_layout);
		setRightText(R.drawable.back_btn, mContext.getString(R.string.search_group), mContext.getString(R.string.add_friend));
		mLeftBtn.setOnClickListener(this);
		mNameContent = (EditText) findViewById(R.id.name);
		mNameContent.setHint(R.string.input_user_name);
		findViewById(R.id.search_btn).setOnClickListener(this);
		// No getList call follows, unlike the other paged screens, so the list stays empty until a
		// search.
		setupList((ListView) findViewById(R.id.search_list), new MainSearchAdapter(mContext, mItemList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text_btn:
			startActivity(new Intent(mContext, SearchGroupActivity.class));
			break;
		case R.id.search_btn:
			hideSoftKeyboard();
			mKeyword = mNameContent.getText().toString().trim();
			if (TextUtils.isEmpty(mKeyword)) {
				showToast(mContext.getString(R.string.input_user_name));
			} else {
				getList(1);
			}
			break;
		}
	}

	@Override
	protected void onRowClick(int position) {
		Intent intent = new Intent(mContext, UserInfoActivity.class);
		// position is always below mItemList.size() here, since the base class sends footer taps
		// elsewhere.
		intent.putExtra("fuid", mItemList.get(position).uid);
		startActivity(intent);
	}

	@Override
	protected PageList loadPage(int page) throws ThinkchatException {
		return Common.getThinkchatInfo().searchUser(mKeyword, page);
	}

	@Override
	protected List<User> itemsOf(PageList list) {
		return ((UserList) list).mUserList;
	}
}
