/*
 * Shows one group's details and lets the user join, leave, delete or mute the group, or clear its
 * chat history. The group is chosen by the "groupid" intent extra. initComponent starts a detail
 * fetch through TCChatManager. mListener stores the result in mGroup, broadcasts the new name,
 * logo and member uids to other screens, and posts 11113 to mHandler, whose update() redraws every
 * view from mGroup. The apply, exit, delete and notify requests post codes 800 to 803 to mHandler
 * on success, or 11818 with the error text to mBaseHandler on failure. mReceiver, registered in
 * onCreate and unregistered in onDestroy, reacts to broadcasts about this group by adjusting views
 * and fetching again.
 */
package com.briratro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.global.ImageLoader;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCSession;

/**
 * 群组详情
 */
public class GroupDetailActivity extends BaseActivity implements OnClickListener {

	/***
	 * 通知UI 群组 更新信息
	 */
	public static final String ACTION_REFRESH_GROUP_DETAIL = "com.briratro.intent.action.ACTION_REFRESH_GROUP_DETAIL";
	/***
	 * 用户同意添加群请求
	 */
	public static final String ACTION_AGREE_ADD_GROUP = "com.gaopai.guiren.ACTION_AGREE_ADD_GROUP";

	/***
	 * 更新群成员数
	 */
	public static final String ACTION_UPDATE_MENBER_COUNT = "com.gaopai.guiren.ACTION_UPDATE_MENBER_COUNT";

	/***
	 * 申请加群成功
	 */
	private final static int APPLY_ADD_GROUP_SUCCESS = 800;
	/***
	 * 退出群组成功
	 */
	private final static int EXIT_GROUP_SUCCESS = 801;
	/**
	 * 删除群组成功
	 */
	private final static int DELETE_GROUP_SUCCESS = 802;
	/***
	 * 设置群组信息成功
	 */
	private final static int SET_NOTIFY_SUCCESS = 803;

	private String mGroupID = "";// 群组ID
	private ImageLoader mImageLoader = new ImageLoader();// 用于显示头像
	private ImageView mGroupHeaderView;// 群组头像
	private TextView mGroupNameTextView;// 群组昵称
	private TextView mGroupIDTextView;// 群组ID
	private TextView mGroupMenberTextView;// 群组成员数
	private TextView mGroupDescTextView;// 群组描述
	private RelativeLayout mMenberLayout;// 成员管理按钮
	private RelativeLayout mInviteLayout;// 邀请用户加入群
	private RelativeLayout mNotifyLayout;// 消息推送
	private RelativeLayout mClearLayout;// 清空消息
	private ImageView mNotifyIcon;// 通知开关状态标记
	private Button mSendBtn;// 发送消息按钮，用户加入群之后出现
	private Button mApplyBtn;// 申请加入、退出群或者退出并删除群组
	private LinearLayout mSettingLayout;// 用户设置内容，在用户加入群组之后才显示出来
	private ScrollView mScrollView;// 控件滚动条
	/**
	 * Stays null until the first fetch completes, and each later fetch replaces it. Its join flag
	 * (0/1), role (1/0) and get-msg flag (0/1) select the branches in update(), onClick and the
	 * handler.
	 */
	private TCGroup mGroup;// 群信息

	/*---------------------------------接收广播----------------------------------------- */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The agree action takes the group id from the "id" extra, and the kick, delete and
			// refresh actions take it from "groupid". Each compares that id with mGroupID, so
			// broadcasts for other groups are ignored. The member-count action is the one
			// exception, as noted below.
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_REFRESH_GROUP_DETAIL)) {// 通知刷新信息
					String groupid = intent.getStringExtra("groupid");
					if (!TextUtils.isEmpty(groupid)) {
						// 当前页面是被通知的页面
						if (groupid.equals(mGroupID)) {
							getGroupDetail();
						}
					}
				} else if (action.equals("com.cynora.thinchat.fragment.ACTION_KICK_GROUP")) {
					// 我被踢出了群
					String groupid = intent.getStringExtra("groupid");
					if (!TextUtils.isEmpty(groupid)) {
						// 当前页面是被通知的页面
						if (groupid.equals(mGroupID)) {
							// The local state is reset to not joined before the refetch, so the
							// buttons change at once and do not wait for the server reply.
							if (mGroup != null) mGroup.setGroupIsJoin(0);
							mSendBtn.setVisibility(View.GONE);
							mApplyBtn.setText(mContext.getString(R.string.apply_add));
							mApplyBtn.setBackgroundResource(R.drawable.group_apply_btn);
							mSettingLayout.setVisibility(View.GONE);
							// 被踢出群时恢复消息通知设置
							if (mGroup != null && mGroup.getGroupGetMsg() == 0) {
								mGroup.setGroupGetMsg(1);
								mNotifyIcon.setImageResource(R.drawable.butn_open);
							}
							// The refetch reaches update() through mHandler, which then redraws
							// the page from the server's values.
							getGroupDetail();

						}
					}
				} else if (action.equals("com.cynora.thinchat.fragment.ACTION_DELETE_GROUP")) {
					// 群被删除
					String groupid = intent.getStringExtra("groupid");
					if (!TextUtils.isEmpty(groupid)) {
						// 当前页面是被通知的页面
						if (groupid.equals(mGroupID)) {
							// 弹出提示框，告诉群已经被删除
							showDestoryDialog();
						}
					}
				} else if (action.equals(ACTION_AGREE_ADD_GROUP)) {
					// 管理员同意了我的加群请求
					String id = intent.getStringExtra("id");
					if (!TextUtils.isEmpty(id)) {
						// 当前页面是被通知的页面
						if (id.equals(mGroupID)) {
							// The send button is not touched here; the refetch's update() shows it
							// once the role is known.
							if (mGroup != null) mGroup.setGroupIsJoin(1);
							mApplyBtn.setText(mContext.getString(R.string.exit));
							mApplyBtn.setBackgroundResource(R.drawable.selector_btn);
							mSettingLayout.setVisibility(View.VISIBLE);
							getGroupDetail();
						}
					}
				} else if (action.equals(ACTION_UPDATE_MENBER_COUNT)) {
					// This action carries no groupid and is not filtered by it. The count drops by
					// one at once, for example 12 becomes 11, and the refetch below then replaces
					// it with the fetched value. Before a first fetch there is no count to drop.
					if (mGroup != null) {
						mGroup.setGroupMenberCount(mGroup.getGroupMenberCount() - 1);
						mGroupMenberTextView.setText(mGroup.getGroupMenberCount() + mContext.getString(R.string.person));
					}
					getGroupDetail();
				}
			}
		}
	};
	/*---------------------------------接收广播结束----------------------------------------- */

	/*---------------------------------处理消息----------------------------------------- */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The SDK callbacks in this class never touch views directly; they post codes here
		// instead. Codes 800 to 803 come from the four action listeners at the end of the class,
		// and 11113 comes from mListener once mGroup has been set.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11113:
				// 群详情获取成功，刷新界面
				baseHideProgressDialog();
				update();
				break;
			case APPLY_ADD_GROUP_SUCCESS:// 申请加入群成功
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.apply_group_success));
				break;

			case EXIT_GROUP_SUCCESS:// 退出群，删除本地数据库和会话列表里面群数据，删除相应的自己群列表中数据
				baseHideProgressDialog();
				// The join flag is cleared first, so a later tap on the apply button takes the
				// apply path instead of opening the exit dialog.
				mGroup.setGroupIsJoin(0);
				// 数据库中删除群组数据
				TCChatManager.getInstance().deleteGroupFromTable(mGroupID, 200);
				// 会话列表中删除会话
				TCChatManager.getInstance().deleteSession(mGroupID, 200);
				// 删除相应的自己群列表中数据
				Intent exitIntent = new Intent("com.cynora.thinchat.fragment.ACTION_DELETE_MY_GROUP");
				exitIntent.putExtra("groupid", mGroupID);
				// Exit and delete share the ACTION_DELETE_MY_GROUP action; excuteType 1 here and 0
				// in the delete case let receivers tell the two apart.
				exitIntent.putExtra("excuteType", 1);
				mContext.sendBroadcast(exitIntent);
				showToast(mContext.getString(R.string.exit_group_success));
				// Unlike deletion, the page stays open and switches by hand to the not-joined
				// layout that update() would draw.
				mSendBtn.setVisibility(View.GONE);
				mApplyBtn.setText(mContext.getString(R.string.apply_add));
				mApplyBtn.setBackgroundResource(R.drawable.group_apply_btn);
				mSettingLayout.setVisibility(View.GONE);
				break;

			case DELETE_GROUP_SUCCESS:// 删除群，删除本地数据库，会话列表和我的群列表中对应数据
				baseHideProgressDialog();
				// 数据库中删除群组数据
				TCChatManager.getInstance().deleteGroupFromTable(mGroupID, 200);
				// 会话列表中删除会话
				TCChatManager.getInstance().deleteSession(mGroupID, 200);
				// 删除相应的自己群列表中数据
				Intent intent = new Intent("com.cynora.thinchat.fragment.ACTION_DELETE_MY_GROUP");
				intent.putExtra("groupid", mGroupID);
				intent.putExtra("excuteType", 0);
				mContext.sendBroadcast(intent);
				showToast(mContext.getString(R.string.delete_group_success));
				// The group no longer exists, so the page closes; onDestroy then unregisters
				// mReceiver.
				finish();
				break;

			case SET_NOTIFY_SUCCESS:// 设置接收新消息成功
				hideProgressDialog();
				Toast.makeText(mContext, R.string.operate_success, Toast.LENGTH_LONG).show();
				// mGroup already holds the new value, because setMsgType's doComplete set it
				// before posting this message. Any value other than 0 or 1 leaves the icon as it
				// was.
				if (mGroup.getGroupGetMsg() == 1) {
					mNotifyIcon.setImageResource(R.drawable.butn_open);
				} else if (mGroup.getGroupGetMsg() == 0) {
					mNotifyIcon.setImageResource(R.drawable.butn_close);
				}
				break;

			default:
				break;
			}
		};
	};
	/*---------------------------------处理消息结束----------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_layout);
		registerFinishReceiver();
		// The receiver is registered before initComponent starts the first fetch. Any action added
		// to this filter also needs a branch in mReceiver, or it is received and dropped.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_GROUP_DETAIL);// 通知刷新数据
		filter.addAction("com.cynora.thinchat.fragment.ACTION_KICK_GROUP");// 我被踢出群
		filter.addAction("com.cynora.thinchat.fragment.ACTION_DELETE_GROUP");// 管理员删除群组
		filter.addAction(ACTION_AGREE_ADD_GROUP);// 管理员同意用户加群请求
		filter.addAction(ACTION_UPDATE_MENBER_COUNT);// 更新群成员数
		registerReceiver(mReceiver, filter);
		initComponent();
	}

	private void initComponent() {
		// The right (edit) button starts hidden; update() shows it only for role 1.
		setTitleContent(R.drawable.back_btn, R.drawable.edit_btn, "");
		this.mLeftBtn.setOnClickListener(this);
		this.mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);

		// The id is fixed for the life of the page, and every SDK call and broadcast is keyed on
		// it. If the extra is missing it is null, and then no id comparison in mReceiver can
		// match.
		mGroupID = getIntent().getStringExtra("groupid");

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mGroupHeaderView = (ImageView) findViewById(R.id.group_header);
		mGroupNameTextView = (TextView) findViewById(R.id.group_name);
		mGroupIDTextView = (TextView) findViewById(R.id.group_id);
		mGroupMenberTextView = (TextView) findViewById(R.id.menber_count);
		mGroupDescTextView = (TextView) findViewById(R.id.group_description);
		mMenberLayout = (RelativeLayout) findViewById(R.id.menberlayout);
		mMenberLayout.setOnClickListener(this);
		mInviteLayout = (RelativeLayout) findViewById(R.id.invitelayout);
		mInviteLayout.setOnClickListener(this);
		mNotifyLayout = (RelativeLayout) findViewById(R.id.notifylayout);
		mNotifyLayout.setOnClickListener(this);
		mClearLayout = (RelativeLayout) findViewById(R.id.clearlayout);
		mClearLayout.setOnClickListener(this);
		mNotifyIcon = (ImageView) findViewById(R.id.notify_btn);
		mSendBtn = (Button) findViewById(R.id.sendbtn);
		mSendBtn.setOnClickListener(this);
		mApplyBtn = (Button) findViewById(R.id.applybtn);
		mApplyBtn.setOnClickListener(this);
		mSettingLayout = (LinearLayout) findViewById(R.id.settinglayout);

		// Each SDK request in this class is preceded by this same 11112 message with a text. The
		// success cases in mHandler then call baseHideProgressDialog.
		Message message = new Message();
		message.obj = mContext.getString(R.string.add_more_loading);
		message.what = 11112;
		mBaseHandler.sendMessage(message);

		getGroupDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Message msg;
		switch (v.getId()) {
		case R.id.notifylayout:// 是否接收消息通知
			msg = new Message();
			msg.obj = mContext.getString(R.string.send_loading);
			msg.what = 11112;
			mBaseHandler.sendMessage(msg);

			// The request asks for the opposite of the current flag; for example, a flag of 0
			// sends "1". mGroup itself changes only after the SDK reports success.
			if (mGroup.getGroupGetMsg() == 0) {
				setMsgType("1");
			} else if (mGroup.getGroupGetMsg() == 1) {
				setMsgType("0");
			}
			break;
		case R.id.clearlayout:// 清空聊天记录
			showDealDialog(2);
			break;
		case R.id.menberlayout:// 跳转到查看群成员页面
			intent = new Intent(mContext, MenberListActivity.class);
			intent.putExtra("groupid", mGroupID);
			intent.putExtra("grouprole", mGroup.getGroupRole());
			startActivity(intent);
			break;

		case R.id.invitelayout:// 邀请用户加入群
			intent = new Intent(mContext, InviteUserListActivity.class);
			intent.putExtra("groupid", mGroupID);
			// The member uid list comes from the most recent fetch; ACTION_REFRESH_JOIN_UIDS
			// carries the same list after each new fetch.
			intent.putExtra("uids", mGroup.getJoinUids());
			startActivity(intent);
			break;

		case R.id.sendbtn:// 发送消息
			intent = new Intent(mContext, ChatMainActivity.class);
			// The stored session for this group is reused if there is one. Otherwise a new one is
			// built from mGroup's name and small logo, with chat type 200 as used everywhere in
			// this class.
			TCSession session = TCChatManager.getInstance().getSessionByID(mGroupID, 200);
			if (session == null) {
				session = new TCSession();
				session.setChatType(200);
				session.setFromId(mGroupID);
				session.setSessionName(mGroup.getGroupName());
				session.setSessionHead(mGroup.getGroupLogoSmall());
			}
			intent.putExtra("session", session);
			startActivity(intent);
			break;

		case R.id.applybtn:// 申请加入退出群
			// 群主，此时就是删除群和退出群两个操作了，其他群成员只能是申请加入退出群两个操作
			if (mGroup.getGroupRole() == 1) {
				showDealDialog(1);
			} else {
				// 用户还未加入群，点击申请加入群
				if (mGroup.getGroupIsJoin() == 0) {
					msg = new Message();
					msg.obj = mContext.getString(R.string.send_loading);
					msg.what = 11112;
					mBaseHandler.sendMessage(msg);
					applyAddGroup();
				} else {
					showDealDialog(0);
				}
			}
			break;

		case R.id.left_btn:// 返回按钮
			finish();
			break;

		case R.id.right_btn:// 编辑群按钮
			intent = new Intent(mContext, CreateGroupActivity.class);
			// mGroup goes into the intent whole, so TCGroup has to be Parcelable or Serializable
			// for this putExtra overload to compile.
			intent.putExtra("group", mGroup);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/****
	 * 显示是否退出群组提示 type = 0 退出群 type = 1 删除群 type = 2 清空聊天内容
	 ****/
	private void showDealDialog(final int type) {
		// Reuses the picture-chooser layout. The camera button becomes a disabled grey prompt
		// line, the gallery button becomes the confirm button, and the cancel button keeps its
		// role.
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);
		final Button promptView = (Button) layout.findViewById(R.id.camera);
		Button okBtn = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		promptView.setEnabled(false);
		promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		promptView.setTextColor(mContext.getResources().getColor(
				R.color.content_gray_color));
		// The callers pass only 0, 1 or 2. The prompt for 0 and 1 includes the group name read
		// from mGroup.
		if (type == 0) {
			promptView.setText(mContext.getString(R.string.sure_to_exit_group)
					+ this.mGroup.getGroupName() + "?");
			okBtn.setText(mContext.getString(R.string.exit));
		} else if (type == 1) {
			promptView
					.setText(mContext.getString(R.string.sure_to_delete_group)
							+ this.mGroup.getGroupName() + "?");
			okBtn.setText(mContext.getString(R.string.delete));
		} else {
			promptView.setText(mContext.getString(R.string.ok)
					+ mContext.getString(R.string.clear_chat_record) + "?");
			okBtn.setText(mContext.getString(R.string.clear));
		}
		cancelBtn.setText(mContext.getString(R.string.cancel));
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Clearing history deletes only the local session and announces it with three
				// broadcasts. It sends no SDK request and posts no 11112 message.
				if (type == 2) {
					TCChatManager.getInstance().deleteSession(mGroupID,200);
					mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));
					mContext.sendBroadcast(new Intent("com.briratro.fragment.UPDATE_COUNT_ACTION"));
					Intent intent = new Intent("com.briratro.intent.action.ACTION_CLEAR_RECORD");
					intent.putExtra("id", mGroupID);
					intent.putExtra("chatType",200);
					mContext.sendBroadcast(intent);
				} else {
					// Exit and delete finish later: through mHandler with 801 or 802 on success,
					// or through mBaseHandler with 11818 on failure.
					Message msg = new Message();
					msg.obj = mContext.getString(R.string.send_loading);
					msg.what = 11112;
					mBaseHandler.sendMessage(msg);
					if (type == 0) {
						exitGroup();
					} else {
						deleteGroup();
					}

				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window window = dlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = -1000;
		// Bottom gravity anchors the sheet to the screen's lower edge; the attributes are applied
		// before the content is set and the dialog shown.
		params.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(params);
		// A touch outside the sheet or the back key closes it with no action, the same as the
		// cancel button.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Does nothing while mGroup is null. This is the only place mScrollView is made visible, so
	 * the content stays as the layout declares it until a fetch has succeeded.
	 */
	private void update() {
		if (mGroup != null) {
			titileTextView.setText(this.mGroup.getGroupName());
			// An empty large-logo URL falls back to the default icon; any other value is loaded
			// into the header by ImageLoader.
			if (!TextUtils.isEmpty(mGroup.getGroupLogoLarge())) {
				mImageLoader.getBitmap(mContext, mGroupHeaderView, null,
						mGroup.getGroupLogoLarge(), 0, false, false);

			} else {
				mGroupHeaderView.setImageResource(R.drawable.group_default_icon);
			}
			mGroupNameTextView.setText(mGroup.getGroupName());
			mGroupIDTextView.setText(mGroupID);
			mGroupMenberTextView.setText(mGroup.getGroupMenberCount()
					+ mContext.getString(R.string.person));
			mGroupDescTextView.setText(mGroup.getGroupDescription());
			// A join flag of 0 hides every member-only control. A flag of 1 picks the controls by
			// role. Any other value leaves the earlier state on screen.
			if (mGroup.getGroupIsJoin() == 0) {
				mSendBtn.setVisibility(View.GONE);
				mApplyBtn.setText(mContext.getString(R.string.apply_add));
				mApplyBtn.setBackgroundResource(R.drawable.group_apply_btn);
				mSettingLayout.setVisibility(View.GONE);
				mInviteLayout.setVisibility(View.GONE);
			} else if (mGroup.getGroupIsJoin() == 1) {
				// The notify icon is set only for joined users, because mSettingLayout, which
				// holds it, is hidden otherwise.
				if (mGroup.getGroupGetMsg() == 0) {
					mNotifyIcon.setImageResource(R.drawable.butn_close);
				} else if (mGroup.getGroupGetMsg() == 1) {
					mNotifyIcon.setImageResource(R.drawable.butn_open);
				}

				// Role 1 gets the invite row, the edit button and the delete-and-exit label.
				// Tapping the apply button then opens the delete dialog instead of the exit
				// dialog.
				if (mGroup.getGroupRole() == 1) {
					mSendBtn.setVisibility(View.VISIBLE);
					mApplyBtn
							.setText(mContext.getString(R.string.delete_and_exit));
					mApplyBtn.setBackgroundResource(R.drawable.selector_btn);
					mInviteLayout.setVisibility(View.VISIBLE);
					mSettingLayout.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.VISIBLE);
				} else if (mGroup.getGroupRole() == 0) {
					mInviteLayout.setVisibility(View.GONE);
					mRightBtn.setVisibility(View.GONE);
					mSendBtn.setVisibility(View.VISIBLE);
					mApplyBtn.setText(mContext.getString(R.string.exit));
					mApplyBtn.setBackgroundResource(R.drawable.delete_btn);
					mSettingLayout.setVisibility(View.VISIBLE);
					
				}
			}

			mScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The call is asynchronous. It runs on creation and in each mReceiver branch except the delete
	 * branch, so fetches can overlap, and whichever completes last leaves its result in mGroup.
	 */
	private void getGroupDetail() {
		TCChatManager.getInstance().getTCGroupDetail(mGroupID, mListener);
	}

	private TCGroupDetailListener mListener = new TCGroupDetailListener() {

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(TCError error) {
			// Every listener in this class reports failure the same way: the error text goes to
			// mBaseHandler under code 11818.
			Message message = new Message();
			message.what = 11818;
			message.obj = error.errorMessage;
			mBaseHandler.sendMessage(message);
		}

		@Override
		public void doComplete() {

		}

		@Override
		public void doComplete(TCGroup group) {
			// This is the only place mGroup is assigned. Click handlers that read it rely on at
			// least one fetch having completed; the receiver branches check it first.
			mGroup = group;
			// The stored session's name and small logo are updated to match the fetched group.
			// Other screens are then told about the counts, the chat name and the member uids
			// before this page redraws.
			TCChatManager.getInstance().updateSessionByID(
					mGroupID,
					200, mGroup.getGroupName(),
					mGroup.getGroupLogoSmall());
			mContext.sendBroadcast(new Intent("com.briratro.fragment.UPDATE_COUNT_ACTION"));
			mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));

			// 更新消息页面中群名称
			Intent intent = new Intent(
					"com.briratro.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME");
			intent.putExtra("id", mGroup.getGroupID());
			intent.putExtra("chatType", 200);
			intent.putExtra("name", mGroup.getGroupName());
			intent.putExtra("head", mGroup.getGroupLogoSmall());
			mContext.sendBroadcast(intent);

			// 更新群成员uid列表
			Intent uidsIntent = new Intent(
					"com.briratro.intent.action.ACTION_REFRESH_JOIN_UIDS");
			uidsIntent.putExtra("uids", group.getJoinUids());
			uidsIntent.putExtra("groupid", mGroupID);
			mContext.sendBroadcast(uidsIntent);
			// Views are changed only after this post, in mHandler case 11113.
			mHandler.sendEmptyMessage(11113);
		}
	};

	/************************************************************************************/
	/******************************* 业务逻辑代码封装 ************************************/
	/************************************************************************************/

	/*---------------------------------申请加入群组----------------------------------------- */
	// 申请添加群组
	private void applyAddGroup() {
		// Only sends the request. Success shows a toast but leaves the join flag alone, because
		// membership changes here only when ACTION_AGREE_ADD_GROUP arrives.
		TCChatManager.getInstance().applyAddGroup(mGroupID, new TCBaseListener() {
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
				mHandler.sendEmptyMessage(APPLY_ADD_GROUP_SUCCESS);
			}
		});
	}

	/*---------------------------------退出群组----------------------------------------- */
	// 退出群组
	private void exitGroup() {
		// On success, case 801 removes the group and session from local storage and switches the
		// page to not joined.
		TCChatManager.getInstance().exitGroup(mGroupID, new TCBaseListener() {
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
				mHandler.sendEmptyMessage(EXIT_GROUP_SUCCESS);
			}
		});
	}

	/*---------------------------------删除群组----------------------------------------- */
	// 删除群组，每个群组的拥有者
	private void deleteGroup() {
		// On success, case 802 removes the local data, tells the group list to drop the group, and
		// closes the page.
		TCChatManager.getInstance().deleteGroup(mGroupID, new TCBaseListener() {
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
				mHandler.sendEmptyMessage(DELETE_GROUP_SUCCESS);
			}
		});
	}

	/*---------------------------------设置是否接收群消息----------------------------------------- */
	private void setMsgType(final String getmsg) {
		// getmsg is "0" or "1", as chosen in onClick, so the parseInt below always sees one of
		// those two values.
		TCChatManager.getInstance().setGroupMsgType(mGroupID, getmsg, new TCBaseListener() {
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
				// The new flag is written to mGroup and to local storage before the message is
				// posted, so the handler's icon choice reads the updated value.
				mGroup.setGroupGetMsg(Integer.parseInt(getmsg));
				// 更新群组设置是否接收消息提示的属性
				TCChatManager.getInstance().updateGroupGetMsg(mGroup);
				mHandler.sendEmptyMessage(SET_NOTIFY_SUCCESS);
			}
		});
	}

	/*---------------------------------群已被删除提示----------------------------------------- */
	private void showDestoryDialog() {
		// Can only be closed with OK, which also finishes the page, because back and outside
		// touches are disabled below.
		final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.destory_dialog, null);
		layout.setMinimumWidth(mWidth);
		TextView promptView = (TextView) layout
				.findViewById(R.id.prompt);
		Button okBtn = (Button) layout.findViewById(R.id.okbtn);
		promptView.setText(mGroup.getGroupName() + mContext.getString(R.string.group_has_been_delete));
		okBtn.setText(mContext.getString(R.string.ok));
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});

		Window window = dlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(params);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setContentView(layout);
		dlg.show();
	}

}
