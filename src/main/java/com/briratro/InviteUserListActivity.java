/*
 * Shows the signed-in user's friend groups, minus anyone already in the current group, so they can
 * be invited to that group. onCreate registers a broadcast receiver and initComponent shows a
 * loading hint. It then fetches the group's members through TCChatManager, collecting them in
 * mUserList. Their arrival posts GET_MEMBERLIST_SUCCESS, which starts getGroupList(501) on a
 * worker thread. That thread strips current members from each friend group and posts 11113 back to
 * mHandler, which rebuilds the adapter. Invite requests reach mHandler as INVITE_USER messages
 * carrying a uid, and a successful invite removes that uid from the adapter.
 */
package com.briratro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.briratro.adapter.GroupViewAdapter;
import com.briratro.entity.Group;
import com.briratro.entity.GroupList;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteUserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String ACTION_REFRESH_JOIN_UIDS = "com.briratro.intent.action.ACTION_REFRESH_JOIN_UIDS";
	public static final int INVITE_USER_SUCCESS = 69905;
	public static final int INVITE_USER = 69906;
	public static final int GET_MEMBERLIST_SUCCESS = 69907;
	private ExpandableListView mListView;
	private GroupViewAdapter mAdapter;
	private List<Group> mGroupList = new ArrayList<Group>();
	private String mGroupID ="";
	private List<String> mJoinUids;
	private List<TCUser> mUserList = new ArrayList<TCUser>();
	
	/**
	 * Acts only on ACTION_REFRESH_JOIN_UIDS broadcasts whose "groupid" extra equals mGroupID, so
	 * updates meant for another group are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_REFRESH_JOIN_UIDS)) {//刷新
				String groupid = intent.getStringExtra("groupid");
				if (!TextUtils.isEmpty(groupid) && groupid.equals(mGroupID)) {
					String uids = intent.getStringExtra("uids");
					if (!TextUtils.isEmpty(uids)) {
						// "uids" is a comma-separated list, so "a,b" becomes ["a","b"];
						// Arrays.asList gives a fixed-size list, so it cannot be added to or
						// removed from.
						mJoinUids = Arrays.asList(uids.split(","));
					} else {
						// A missing or empty "uids" extra resets the list to empty instead of
						// leaving the old ids.
						mJoinUids = new ArrayList<String>();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_member_layout);
		//注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_JOIN_UIDS);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mReceiver, filter);
		
		initComponent();
	}
	
	/**
	 * 初始化组件
	 */
	private void initComponent() {
		setTitleContent(R.drawable.back_btn,0, mContext.getString(R.string.invite_new_menber));
		mLeftBtn.setOnClickListener(this);
		// mGroupID scopes the member fetch, the invite call and the broadcast match.
		mGroupID = getIntent().getStringExtra("groupid");
		String uids = getIntent().getStringExtra("uids");
		if (!TextUtils.isEmpty(uids)) {
			mJoinUids = Arrays.asList(uids.split(","));
		}
		// Keeps mJoinUids non-null when the intent carries no uids.
		if (mJoinUids == null) {
			mJoinUids = new ArrayList<String>();
		}
		mListView = (ExpandableListView) findViewById(R.id.listview);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		
		// 通过基类显示加载提示
		Message message = new Message();
		message.obj = mContext.getString(R.string.add_more_loading);
		message.what = 11112;
		mBaseHandler.sendMessage(message);
		// Starts the load chain: members first, then friend groups, because the group filter needs
		// mUserList filled.
		getMemberList();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11113:
				// 群组列表加载完成
				baseHideProgressDialog();
				List<Group> groupList = (List<Group>)msg.obj;
				// The no-network path sends 11113 with a null obj; the old list is kept, but the
				// adapter is still rebuilt and the dialog hidden.
				if (groupList != null) {
					if (mGroupList != null) {
						mGroupList.clear();
					}
					mGroupList.addAll(groupList);
				}
				updateListView();
				break;
			case INVITE_USER_SUCCESS:
				baseHideProgressDialog();
				Toast.makeText(mContext, R.string.invite_success, Toast.LENGTH_LONG).show();
				String fuid = (String)msg.obj;
				// Needs mAdapter, which only exists after updateListView has run once.
				mAdapter.removeUser(fuid);
				break;
			case INVITE_USER:
				String uid = (String)msg.obj;
				showProgressDialog("加载中...");
				// The progress dialog opened here is closed by INVITE_USER_SUCCESS, or by
				// mBaseHandler when the SDK reports an error.
				inviteUser(uid);
				break;
			case 11306:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case GET_MEMBERLIST_SUCCESS:
				getGroupList(501);
				break;
			}
		}
		
	};
	
	private void updateListView() {
		mListView.setVisibility(View.VISIBLE);
		// A new adapter is built on each load and given mHandler, so rows can post messages such
		// as INVITE_USER back to this activity.
		mAdapter = new GroupViewAdapter(mContext, mGroupList, mHandler);
		mAdapter.setShowInvite(true);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 邀请好友加入群组
	 * @param uid 要邀请的好友uid
	 * 
	 * */
	private void inviteUser(final String uid) {
		
		// Both callbacks hand off through a Handler, so any UI work happens in handleMessage.
		TCChatManager.getInstance().inviteAddGroup(mGroupID, uid, new TCBaseListener() {
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(TCError error) {
				Message message = new Message();
				message.what = 11818;
				message.obj = error.errorMessage;
				mBaseHandler.sendMessage(message);
			}
			
			@Override
			public void doComplete() {
				Message message = new Message();
				message.what = INVITE_USER_SUCCESS;
				// The captured uid lets the success case remove exactly the invited row.
				message.obj = uid;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 从服务器获得群组成员列表
	 * 
	 * */
	private void getMemberList() {
		// Requests page 1 of the member list; errors go to mBaseHandler with the SDK's message.
		TCChatManager.getInstance().getGroupMenberList(mGroupID, 1, new TCMenberListListener() {
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(TCError error) {
				Message message = new Message();
				message.what = 11818;
				message.obj = error.errorMessage;
				mBaseHandler.sendMessage(message);
				
			}
			
			@Override
			public void doComplete() {
			}
			
			@Override
			public void doComplete(List userList, TCPageInfo pageInfo) {
				// Members are appended to mUserList; a second load would add to the earlier
				// entries, not replace them.
				mUserList.addAll(userList);
				mHandler.sendEmptyMessage(GET_MEMBERLIST_SUCCESS);
			}
		});
	}
	
	
	/**
	 * Runs the network call off the main thread. A failure goes to mBaseHandler, which hides the
	 * progress dialog and shows its text; every other outcome is reported back through mHandler.
	 */
	private void getGroupList(final int loadType) {
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					GroupList grouplist = null;
					try {
						grouplist = Common.getThinkchatInfo().getGroupList();
						
						// A null result, a missing state or any non-zero state code counts as
						// failure.
						if (grouplist == null || grouplist.mState == null || grouplist.mState.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (grouplist == null || grouplist.mState == null
										|| grouplist.mState.errorMsg == null
										|| grouplist.mState.errorMsg.equals("")) {
								// The generic load_error text is used when the server gives no
								// message.
								msg.obj = mContext.getString(R.string.load_error);
							} else {
								msg.obj = grouplist.mState.errorMsg;
							}
							mBaseHandler.sendMessage(msg);
							return;
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mBaseHandler.sendMessage(msg);
						return;
					}
			
					// 去掉已经是群成员的好友
					List<Group> tempList = grouplist.mGroupList;
					// Each friend group is filtered in place against every current member.
					for (int i = 0; i < tempList.size(); i++) {
						List<User> userList = tempList.get(i).mUserList;
						for (int j = 0; j < userList.size(); j++) {
							for (int k = 0; k < mUserList.size(); k++) {
								if (userList.get(j).uid.equals(mUserList.get(k).getUserID())) {
									// Removing shifts later users left, so j-- rechecks the same
									// index: for [a,b,c] with b a member, b is removed, j returns
									// to 0 and then reaches c at index 1.
									userList.remove(j);
									j--;
									break;
								}
							}
						}
					}
					Message message = new Message();
					message.obj = tempList;
					// loadType picks the message code; this class only passes 501, which maps to
					// 11113.
					switch (loadType) {
					case 501:
						message.what = 11113;
						break;
					case 503:
						message.what = 11106;
					case 502:
						message.what = 11118;
					}
					mHandler.sendMessage(message);
				} else {
					// Without a network an empty message is still sent, so the dialog closes and
					// the list shows; 11306 then shows the network-error toast.
					switch (loadType) {
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					}
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
}
