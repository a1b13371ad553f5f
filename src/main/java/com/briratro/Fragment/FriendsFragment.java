/*
 * Shows the user's friends as groups in an expandable list. A list header opens search and group
 * creation, and a second tab adds checkboxes so chosen friends can be sent one group message. Each
 * load runs on a background thread in getFriendList and posts result codes to mHandler. The
 * handler copies the results into mGroupList and pushes them to the adapter through
 * updateListView. Reloads start from setupViews, from pull-to-refresh through onChangeState, and
 * from broadcasts; the receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.briratro.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.ChatMainActivity;
import com.briratro.ManagementGroupActivity;
import com.briratro.R;
import com.briratro.SearchUserActivity;
import com.briratro.UserInfoActivity;
import com.briratro.adapter.GroupViewAdapter;
import com.briratro.entity.Group;
import com.briratro.entity.GroupList;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.MainExpandableListView;
import com.briratro.widget.MainSearchDialog;
import com.briratro.widget.SearchDialog;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, MainExpandableListView.OnChangeStateListener, AdapterView.OnItemClickListener {
	private MainExpandableListView mListView;
	private View mListHeaderView;
	private GroupViewAdapter mAdapter;
	private TextView mRefreshViewLastUpdated;
	/**
	 * Set when a _REFRESH starts a load and cleared only by message 11118. Each outcome of a 502
	 * load sends 11118, so a new load cannot start while one is running.
	 */
	private boolean mIsRefreshing = false;
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * The adapter and MainSearchDialog are given this same list object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<Group> mGroupList = new ArrayList<Group>();
	RelativeLayout mCreateGroupLayout;
	public static final String REFRESH_FRIEND_ACTION = "com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION";
	/**
	 * Sending this broadcast reloads the friend groups through _REFRESH.
	 */
	public static final String REFRESH_FRIEND_ACTION_LIST = "com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST";
	TextView mLeftText,mRightText;
	View mLeftIndicator,mRightIndicator;
	RelativeLayout mBottomLayout;
	Button mNextBtn;
	/**
	 * 1 is the plain friend tab; 2 is the select tab, which shows checkboxes and the bottom bar
	 * with the Next button.
	 */
	int mSelectPos = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friend_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter _filter = new IntentFilter();
		_filter.addAction(REFRESH_FRIEND_ACTION);
		_filter.addAction(REFRESH_FRIEND_ACTION_LIST);
		_filter.addAction("com.briratro.action.LOGIN_SUCCESS_ACTION");
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the fragment.
		mContext.registerReceiver(mReceiver, _filter);
	}

	@Override
	void setupViews(View contentView) {
		setTitleContent(0, R.drawable.title_add_btn, mContext.getString(R.string.friend_tab));
		mRightBtn.setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView) contentView.findViewById(R.id.pull_to_refresh_time);
		mListView = (MainExpandableListView) contentView.findViewById(R.id.listview);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnChangeStateListener(this);
		// Inflated once here but only attached in updateListView, just before the adapter is first
		// set.
		mListHeaderView = LayoutInflater.from(mContext).inflate(R.layout.search_header_layout, null);
		mListHeaderView.findViewById(R.id.inputlayout).setOnClickListener(this);
		mCreateGroupLayout = (RelativeLayout) mListHeaderView.findViewById(R.id.create_group);
		mCreateGroupLayout.setOnClickListener(this);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent _intent = new Intent(mContext, UserInfoActivity.class);
				// groupPosition and childPosition index into the same mGroupList the adapter
				// shows, and then into that group's mUserList.
				_intent.putExtra("fuid", mGroupList.get(groupPosition).mUserList.get(childPosition).uid);
				startActivity(_intent);
				return false;
			}
		});
		// The first load also goes through _REFRESH (load type 502), so its result arrives as
		// 11118, not 11113.
		mHandler.sendEmptyMessage(_REFRESH);
		mLeftText = (TextView) contentView.findViewById(R.id.left_text);
		mLeftText.setOnClickListener(this);
		mRightText = (TextView) contentView.findViewById(R.id.right_text);
		mRightText.setOnClickListener(this);
		mLeftIndicator = contentView.findViewById(R.id.left_indicator);
		mRightIndicator = contentView.findViewById(R.id.right_indicator);
		mBottomLayout = (RelativeLayout) contentView.findViewById(R.id.bottom_layout);
		mNextBtn = (Button) contentView.findViewById(R.id.next);
		mNextBtn.setOnClickListener(this);
		
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent _intent = null;
		switch (v.getId()) {
		case R.id.inputlayout:
			MainSearchDialog searchDialog = new MainSearchDialog(mContext, mGroupList, 0);
			searchDialog.show();
			break;
		case R.id.left_text:
			if(mSelectPos!=1){
				mSelectPos = 1;
				mLeftText.setTextColor(Color.parseColor("#3AA8F5"));
				mRightText.setTextColor(Color.parseColor("#000000"));
				mLeftIndicator.setVisibility(View.VISIBLE);
				mRightIndicator.setVisibility(View.GONE);
				mAdapter.setShowSelectCheckBox(false);
				mBottomLayout.setVisibility(View.GONE);
				mCreateGroupLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.right_text:
			// The select tab cannot open while no groups are loaded, and tapping it again while it
			// is active does nothing.
			if(mGroupList.size()==0||mSelectPos==2){
				return;
			}
			mSelectPos =2;
			mLeftText.setTextColor(Color.parseColor("#000000"));
			mRightText.setTextColor(Color.parseColor("#3AA8F5"));
			mLeftIndicator.setVisibility(View.GONE);
			mRightIndicator.setVisibility(View.VISIBLE);
			mAdapter.setShowSelectCheckBox(true);
			mBottomLayout.setVisibility(View.VISIBLE);
			mCreateGroupLayout.setVisibility(View.GONE);
			break;
		case R.id.next:
			// An empty result means nothing is checked, so a toast is shown and no chat is opened.
			String selectIds = mAdapter.getCheckIds();
			if(TextUtils.isEmpty(selectIds)){
				Toast.makeText(mContext, "请先选择用户", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent chatIntent = new Intent(mContext,ChatMainActivity.class);
			// chat type 100: group session
			TCSession session = TCChatManager.getInstance().getSessionByID(selectIds, 100);
			if(session==null){
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName("群发消息");
				session.setSessionHead("");
				session.setFromId(selectIds);
			}
			chatIntent.putExtra("session", session);
			// Tells ChatMainActivity not to store this session.
			chatIntent.putExtra("isSaveSession", false);
			startActivity(chatIntent);
			break;
		case R.id.create_group:
			_intent = new Intent(mContext, ManagementGroupActivity.class);
			_intent.putExtra("type", 1);
			startActivity(_intent);
			break;
		case R.id.right_btn:
			_intent = new Intent(mContext, SearchUserActivity.class);
			startActivity(_intent);
			break;

		default:
			break;
		}

	}
	
	/**
	 * On the first call the header is added before setAdapter and the adapter is built on
	 * mGroupList. Later calls only hand the list back and redraw.
	 */
	private void updateListView(){
		if(mAdapter!=null){
			mAdapter.setDataList(mGroupList);
			mAdapter.notifyDataSetChanged();
		}else{
			if(mGroupList!=null){
				mListView.addHeaderView(mListHeaderView);
				mAdapter = new GroupViewAdapter(mContext, mGroupList);
				mListView.setVisibility(View.VISIBLE);
				mListView.setAdapter(mAdapter);
			}
		}
	}
	
	/**
	 * Message code that starts a friend-list load, unless one is already running.
	 */
	private static final int _REFRESH = 11117;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String _action = intent.getAction();
			if (TextUtils.isEmpty(_action)) return;
			if (_action.equals(REFRESH_FRIEND_ACTION)) {
				// no action needed
			} else if (_action.equals(REFRESH_FRIEND_ACTION_LIST)) {
				mHandler.sendEmptyMessage(_REFRESH);
			}else if(_action.equals("com.briratro.action.LOGIN_SUCCESS_ACTION")){
				// On a new login the old list is cleared and drawn empty first, so the previous
				// data does not stay on screen while the reload runs.
				mGroupList.clear();
				 updateListView();
				 mHandler.sendEmptyMessage(_REFRESH);
			}

		}
	};

	/**
	 * Handles the result codes posted by the loader thread. This Handler() uses the looper of the
	 * thread that creates the fragment, so list and toast updates run there and not on the loader
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112: // show loading dialog
				String _msg = (String) msg.obj;
				showProgressDialog(_msg);
				break;
			// Appends to the current list instead of replacing it.
			case 11113: // initial load finished
				hideProgressDialog();
				List<Group> loadedGroups = (List<Group>) msg.obj;
				if (loadedGroups != null) {
					mGroupList.addAll(loadedGroups);
				}
				updateListView();
				break;
			case _REFRESH:
				if (!mIsRefreshing) {
					mIsRefreshing = true;
					getFriendList(502);
				}
				break;
			// Replaces the list only when a result is attached. Error and no-network paths send
			// 11118 with no object, which ends the refresh and redraws the data already held.
			case 11118: // refresh finished
				mIsRefreshing = false;
				mListView.onRefreshComplete();
				List<Group> refreshedGroups = (List<Group>) msg.obj;
				if (refreshedGroups != null) {
					if (mGroupList != null) mGroupList.clear();
					mGroupList.addAll(refreshedGroups);
				}
				updateListView();
				break;
			case 11818: // load error
				String error_Detail = (String) msg.obj;
				// An empty or missing detail falls back to the generic load_error text.
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				}
				break;
			case 11306: // no network
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307: // request timeout
				String msgs = (String) msg.obj;
				// With no message attached, the timeout resource string is shown.
				if (msgs == null || msgs.equals("")) {
					msgs = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, msgs, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 is the search header row added in updateListView.
		switch (pos) {
		case 0:
			if (mUserList != null && mUserList.size() != 0) {
				SearchDialog searchDialog = new SearchDialog(mContext, mUserList);
				searchDialog.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取好友列表
	 * 
	 * @param loadType
	 */
	private void getFriendList(final int loadType) {
		// Runs the network call off the calling thread and reports only through mHandler messages.
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					GroupList groupList;
					try {
						groupList = Common.getThinkchatInfo().getGroupList();
						// Treated as failure: no result, no state, or a nonzero state code.
						if (groupList == null || groupList.mState == null || groupList.mState.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (groupList == null || groupList.mState == null || groupList.mState.errorMsg == null || groupList.mState.errorMsg.equals("")) {
								msg.obj = mContext.getString(R.string.load_error);
							} else {
								msg.obj = groupList.mState.errorMsg;
							}
							mHandler.sendMessage(msg);
							// Sending 11118 after the error clears mIsRefreshing and stops the
							// pull-to-refresh spinner; its null obj keeps the current list.
							mHandler.sendEmptyMessage(11118);
						} else {
							Message msg = new Message();
							msg.obj = groupList.mGroupList;
							// Maps load type to the result code. 503 has no break, so its 11106 is
							// overwritten and the message goes out as 11118; 502 also gives 11118.
							switch (loadType) {
							case 501:
								msg.what = 11113;
								break;
							case 503:
								msg.what = 11106;
							case 502:
								msg.what = 11118;
								break;
							}
							mHandler.sendMessage(msg);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
						mHandler.sendEmptyMessage(11118);
					}

				} else {
					// Here 503 falls through and sends both 11106 and 11118, while 502 sends only
					// 11118. The no-network toast follows for every load type.
					switch (loadType) {
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					default:
						break;
					}
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	  @Override
      public void onChangeState(int whatState) {
              switch(whatState)
              {
              case MainExpandableListView.STATE_REFRESHING:
            	  // Pull-to-refresh uses the same _REFRESH path, so the mIsRefreshing guard also
            	  // stops overlapping loads started this way.
            	  mHandler.sendEmptyMessage(_REFRESH);
                      break;
              default:
                      break;
              }
      }
}
