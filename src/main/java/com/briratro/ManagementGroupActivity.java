/*
 * Shows the user's contact groups in a pull-to-refresh list. In type 1 the user manages them:
 * adding through a dialog, deleting through the adapter. In type 2 the user picks a group to move
 * one contact into. Every server call runs on a new thread and reports back through mHandler by
 * message code. The fetch delivers groups as 11113, and add or delete success sends a refresh
 * broadcast and fetches again. mGroupList belongs to the activity and is handed to the adapter, so
 * it is replaced in place on the UI thread before the adapter is notified.
 */
package com.briratro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.adapter.ManangeGroupAdapter;
import com.briratro.entity.AppState;
import com.briratro.entity.Group;
import com.briratro.entity.GroupList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理
 * 包括添加、删除分组以及将联系人移至分组
 */
public class ManagementGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * These codes share mHandler with the numeric status codes, so they must differ from 11112,
	 * 11113, 11306, 11307 and 11818. Nothing in this class sends DEL_GROUP_NAME; mHandler is
	 * passed to the adapter, and a message with this code and a group name in obj starts delGroup.
	 */
	public static final int ADD_GROUP_SUCCESS = 1;
	public static final int DEL_GROUP_SUCCESS = 2;
	public static final int DEL_GROUP_NAME = 3;// 删除分组

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private Dialog mAddDialog;
	Context mContext;

	private List<Group> mGroupList = new ArrayList<Group>();
	ManangeGroupAdapter mAdapter;
	/**
	 * Read from the "type" extra with default 1; any value other than 1 gets the move-group title
	 * and no add button.
	 */
	int mType = 1; // 标记移动分组还是分组管理，1为分组管理，2为移动分组
	String mSelectGroupName;
	/**
	 * Contact id to move; an absent or empty extra becomes "", which addGroup sends as the fuid
	 * when creating a group.
	 */
	String mFuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mType = getIntent().getIntExtra("type", 1);
		// May be null, in which case updateListView marks no group as selected.
		mSelectGroupName = getIntent().getStringExtra("group");
		mFuid = getIntent().getStringExtra("fuid");
		if (TextUtils.isEmpty(mFuid)) {
			mFuid = "";
		}
		setContentView(R.layout.managementgroup_activity_layout);
		// 初始化控件
		setupViews();
		getGroupList();
	}

	/**
	 * 初始化控件
	 */
	private void setupViews() {
		String title = null;
		if (mType == 1) {
			title = "分组管理";
			setTitleContent(R.drawable.back_btn, R.drawable.title_add_btn, title);
		} else {
			title = "移动分组";
			setTitleContent(R.drawable.back_btn, 0, title);
		}
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		// The list view comes from the pull-to-refresh container; the transparent cache hint and
		// selector mean no fill is drawn while scrolling and no highlight on press.
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.color.transparent);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Dialog type 1 checks the typed name before adding.
			createDialog(mContext, "添加分组", 1, "添加");
			break;
		case R.id.right_text_btn:
			// 分组管理
			Toast.makeText(mContext, "分组管理", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 获取分组列表
	 */
	private void getGroupList() {
		showProgressDialog("加载中...");
		new Thread() {
			@Override
			public void run() {
				// The network is checked on the worker thread; when it is unavailable, 11306 hides
				// the progress dialog and shows the network-error text.
				if (Common.verifyNetwork(mContext)) {
					GroupList list;
					try {
						list = Common.getThinkchatInfo().getGroupList();
						if (list != null && list.mState != null
								&& list.mState.code == 0) {
							// 如果移动分组
							if (mType == 2) {
								// In move mode, groups whose system field is "1" are dropped so a
								// contact cannot be moved into them. The index steps back after
								// each removal because the next element shifts into the freed
								// slot: removing at 2 in a list of 5 checks the new element at 2
								// again.
								for (int i = 0; i < list.mGroupList.size(); i++) {
									if (list.mGroupList.get(i).system
											.equals("1")) {
										list.mGroupList.remove(i);
										i--;
									}
								}
							}
						} else {
							// A missing list or state, or a state code other than 0, becomes 11818
							// with the server's message when it is non-empty, else the load-error
							// text; the return skips the success message.
							Message msg = new Message();
							msg.what = 11818;
							if (list != null && list.mState != null
									&& list.mState.errorMsg != null
									&& !list.mState.errorMsg.equals(""))
								msg.obj = list.mState.errorMsg;
							else
								msg.obj = mContext.getString(R.string.load_error);
							mHandler.sendMessage(msg);
							return;
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
						return;
					}
					// Reached only on success; the fetched list is passed as obj and copied into
					// mGroupList on the UI thread.
					Message msg = new Message();
					msg.obj = list.mGroupList;
					msg.what = 11113;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11307: // 加载超时
				hideProgressDialog();
				String error = (String) msg.obj;
				if (error == null || error.equals(""))
					error = mContext.getString(R.string.timeout);
				Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				break;
			case 11306: // 网络状态不可用
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11113:
				hideProgressDialog();
				// A null list leaves the current items and adapter unchanged.
				List<Group> list = (List<Group>) msg.obj;
				if (list != null) {
					mGroupList.clear();
					mGroupList.addAll(list);
					// 更新列表
					updateListView();
				}
				break;
			case 11818:
				hideProgressDialog();
				String detail = (String) msg.obj;
				if (detail != null && !detail.equals(""))
					Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				break;
			// Add and delete success both refresh: a broadcast tells other screens to reload
			// friends, and getGroupList shows a new progress dialog and fetches again.
			case ADD_GROUP_SUCCESS:
				hideProgressDialog();
				mContext.sendBroadcast(new Intent("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST"));
				getGroupList();
				break;
			case DEL_GROUP_SUCCESS:
				hideProgressDialog();
				mContext.sendBroadcast(new Intent("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST"));
				getGroupList();
				break;
			case DEL_GROUP_NAME:
				String delName = (String) msg.obj;
				delGroup(delName);
				break;
			}
		}

	};

	/**
	 * 更新列表
	 */
	private void updateListView() {
		// Selection is by exact name match against mSelectGroupName: every group with that name is
		// marked selected and all others are cleared.
		for (int i = 0; i < mGroupList.size(); i++) {
			if (mGroupList.get(i).groupName.equals(mSelectGroupName)) {
				mGroupList.get(i).isSelected = true;
			} else {
				mGroupList.get(i).isSelected = false;
			}
		}
		// The adapter is created once around mGroupList itself, so later refreshes only need
		// notifyDataSetChanged.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		else
			if (mGroupList != null) {

			mAdapter = new ManangeGroupAdapter(mContext, mGroupList, mHandler,
					mType);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(mAdapter);
		}
	}
	
	
	/**
	 * 新建分组，或将联系人移至分组
	 */
	private void addGroup(final String fuid, final String name) {
		// With an empty fuid this creates a group named name; with a contact id it moves that
		// contact into the named group. Unlike delGroup it opens no progress dialog itself; the
		// dialog callers do that first, onItemClick does not.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState appState = Common.getThinkchatInfo().addGroup(
								fuid, name);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(ADD_GROUP_SUCCESS);// 成功
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (appState != null && appState.errorMsg != null
									&& !appState.errorMsg.equals(""))
								msg.obj = appState.errorMsg;
							else
								msg.obj = mContext.getString(R.string.load_error);
							mHandler.sendMessage(msg);
							return;
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						// An exception sends 11307 with no obj, so the handler falls back to the
						// timeout text.
						mHandler.sendEmptyMessage(11307);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}

			}
		}.start();
	}

	/**
	 * 删除分组
	 */
	private void delGroup(final String delName) {
		showProgressDialog("加载中...");
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState appState = Common.getThinkchatInfo().delGroup(
								delName);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(DEL_GROUP_SUCCESS);// 成功
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (appState != null && appState.errorMsg != null
									&& !appState.errorMsg.equals(""))
								msg.obj = appState.errorMsg;
							else
								msg.obj = mContext.getString(R.string.load_error);
							mHandler.sendMessage(msg);
							return;
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}

			}
		}.start();
	}

	/**
	 * 自定义弹出层
	 * 
	 * @param context
	 * @param title
	 * @param type
	 * @param okText
	 */
	protected void createDialog(Context context, String title, final int type,
			String okText) {
		// The dialog cannot be cancelled, so it closes only through its two buttons, and both
		// clear mAddDialog.
		mAddDialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serviceView = inflater.inflate(R.layout.card_dialog, null);
		mAddDialog.setContentView(serviceView);
		mAddDialog.show();
		mAddDialog.setCancelable(false);
		mAddDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView titleView = (TextView) serviceView
				.findViewById(R.id.card_title);
		titleView.setText(title);

		// 输入分组名称
		final EditText nameEdit = (EditText) serviceView
				.findViewById(R.id.reason_edit);
		nameEdit.setVisibility(View.VISIBLE);
		nameEdit.setHint("请输入分组名称");
		// 确定
		Button okBtn = (Button) serviceView.findViewById(R.id.yes);
		okBtn.setText(okText);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For any type but 2 the dialog closes before the name is checked, so an empty
				// name or one over 15 characters only shows a toast and sends nothing; a
				// 16-character name, for example, gets the limit toast. Type 2 leaves the dialog
				// open and sends an add with empty fuid and name.
				if(type != 2){
					if (mAddDialog != null) {
						mAddDialog.dismiss();
						mAddDialog = null;
					}
				}
				if(type == 2){
					showProgressDialog("请求发送中,请稍后...");
					addGroup("", "");// 添加新分组
				}else{
					if(type == 1){
						String nameString = nameEdit.getText().toString();
						if(!TextUtils.isEmpty(nameString)){
							if(nameString.length() > 15){
								Toast.makeText(mContext, "分组名１５个字以内", Toast.LENGTH_LONG).show();
							}else{
								if (mAddDialog != null) {
									mAddDialog.dismiss();
									mAddDialog = null;
								}
								showProgressDialog("请求发送中,请稍后...");
								addGroup("", nameString);// 添加新分组
							}
						}else{
							Toast.makeText(mContext, R.string.please_input_group_name_hint, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// 取消
		Button cancelBtn = (Button) serviceView.findViewById(R.id.no);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddDialog != null) {
					mAddDialog.dismiss();
				}
				mAddDialog = null;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only move mode reacts to taps. The tapped group is marked selected at once and the move
		// request runs with no progress dialog; on success ADD_GROUP_SUCCESS fetches the list
		// again.
		if (mType == 2) {
			mSelectGroupName = mGroupList.get(position).groupName;
			updateListView();
			addGroup(mFuid, mSelectGroupName);// 移至分组
		}
	}
}
