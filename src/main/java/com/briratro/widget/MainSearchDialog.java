/*
 * Copies the members of every group, in group order and with duplicates kept, into one new list
 * that SearchDialog then filters.
 */
package com.briratro.widget;

import android.content.Context;

import com.briratro.entity.Group;
import com.briratro.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 在所有分组的好友中搜索
 */
public class MainSearchDialog extends SearchDialog {

	/** type：调用处均为0，不使用 */
	public MainSearchDialog(Context context, List<Group> groupList, int type) {
		super(context, getUsers(groupList));
	}

	/**
	 * Static because it must run inside the super call, before the instance exists.
	 */
	private static List<User> getUsers(List<Group> groupList) {
		List<User> users = new ArrayList<User>();
		for (Group group : groupList) {
			users.addAll(group.mUserList);
		}
		return users;
	}
}
