/*
 * Bundles a parent layout, a child layout for views added at runtime, and a list of CommentUser
 * entries. Each constructor sets a different subset of these, and any field a constructor does not
 * take stays null.
 */
package com.briratro.entity;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

public class ShowFriendsLoopUser implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public LinearLayout parentLayout;            // 父布局
	public LinearLayout childLayout;           // 用来动态添加布局
	public List<CommentUser> list;       // 点赞列表
	
	public ShowFriendsLoopUser (LinearLayout parentLayout, 
					LinearLayout childLayout, List<CommentUser> list){
		this.parentLayout = parentLayout;
		this.childLayout = childLayout;
		this.list = list;
	}
	
	public ShowFriendsLoopUser (LinearLayout parentLayout, List<CommentUser> list){
		this.parentLayout = parentLayout;
		this.list = list;
	}
	
	public ShowFriendsLoopUser(LinearLayout parentLayout, LinearLayout childLayout) {
		this.parentLayout = parentLayout;
		this.childLayout = childLayout;
	}

	public ShowFriendsLoopUser() {}

}
