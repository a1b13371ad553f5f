/*
 * Turns a list of Group objects into a two-level tree for BaseTreeViewAdapter, with one top-level
 * element per group and one child per user in it. setDataList fills mTreeList. The remaining
 * methods read or change the children's isCheck flags and membership, and refresh the view where
 * they call notifyDataSetChanged. getCheckIds reports the ids of the checked users.
 */
package com.briratro.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.briratro.entity.Group;
import com.briratro.entity.TreeElement;

import java.util.ArrayList;
import java.util.List;

public class GroupViewAdapter extends BaseTreeViewAdapter {

	
	/**
	 * mTreeList must exist before setDataList fills it.
	 */
	public GroupViewAdapter(Context ctx,List<Group> data) {
		super(ctx);
		mTreeList = new ArrayList<TreeElement>();
		type = 2;
		setDataList(data);
	}
	
	/**
	 * Same as the other constructor but also stores a Handler in the inherited field.
	 */
	public GroupViewAdapter(Context ctx,List<Group> data,Handler handler) {
		super(ctx);
		mTreeList = new ArrayList<TreeElement>();
		type = 2;
		mHandler = handler;
		setDataList(data);
	}

	public void setShowInvite(boolean isShow) {
		mShowInvite = isShow;
	}

	/**
	 * Hiding the checkboxes also clears every group's and user's check, so an unseen selection
	 * cannot reach getCheckIds.
	 */
	public void setShowSelectCheckBox(boolean isShow) {
		mShowSelectCheckBox = isShow;
		if (!mShowSelectCheckBox) {
			for (int i = 0; i < mTreeList.size(); i++) {
				TreeElement element = mTreeList.get(i);
				element.isCheck = false;
				for (int j = 0; j < element.sub_item.size(); j++) {
					TreeElement subElement = element.sub_item.get(j);
					subElement.isCheck = false;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first user whose id matches and stops scanning the groups.
	 */
	public void removeUser(String id) {
		boolean isFindUser = false;
		for (int i = 0; i < mTreeList.size() && !isFindUser; i++) {
			TreeElement element = mTreeList.get(i);
			// Each group scanned, up to and including the one holding the user, loses its check;
			// later groups keep theirs.
			element.isCheck = false;
			for (int j = 0; j < element.sub_item.size(); j++) {
				if (element.sub_item.get(j).id.equals(id)) {
					element.sub_item.remove(j);
					isFindUser = true;
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Example: checked users with ids 3 and 7 build "3,7," and return "3,7"; with none checked the
	 * result is empty. Group-level checks are ignored.
	 */
	public String getCheckIds() {
		String ids = "";
		String data_split = ",";
		for (int i = 0; i < mTreeList.size(); i++) {
			TreeElement element = mTreeList.get(i);
			for (int j = 0; j < element.sub_item.size(); j++) {
				TreeElement subElement = element.sub_item.get(j);
				if (subElement.isCheck) {
					ids += subElement.id;
					ids += data_split;
				}
			}
		}
		if (!TextUtils.isEmpty(ids)) {
			// Drops the trailing comma added after the last id.
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
	
	/**
	 * Replaces the whole tree; null data leaves it empty, and no refresh is triggered here.
	 */
	public void setDataList(List<Group> data) {
		mTreeList.clear();
		if(data != null){

			int number = data.size();
			for (int i = 0; i < number; i++) {
				TreeElement element = new TreeElement();
				element.text = data.get(i).groupName;
				// Groups get an empty id, so only user children have real ids.
				element.id = "";
				// A group without a user list is still added, but no child list is created for it
				// here.
				if (data.get(i).mUserList != null) {
					element.sub_item = new ArrayList<TreeElement>();
					for (int j = 0; j < data.get(i).mUserList.size(); j++) {
						TreeElement subelement = new TreeElement();
						subelement.text = data.get(i).mUserList.get(j).nickName;
						subelement.head = data.get(i).mUserList.get(j).headsmall;
						subelement.desc = data.get(i).mUserList.get(j).sign;
						// User ids are stored as strings built from uid.
						subelement.id = String.valueOf(data.get(i).mUserList.get(j).uid);
						element.sub_item.add(subelement);
					}
				}

				mTreeList.add(element);
			}
		}
	}
}
