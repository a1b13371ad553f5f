/*
 * Shows the profile tab for the logged-in user and opens other screens from its rows. setupViews
 * looks up the header, text fields and clickable rows, and every row sends its clicks to onClick,
 * which starts an activity chosen by view id. The user is read from Common.getLoginResult into
 * mUser on each onResume and again when a refresh or login broadcast arrives, and update() copies
 * it into the views. The broadcast receiver is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.briratro.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.BalanceActivity;
import com.briratro.ExchangePhoneActivity;
import com.briratro.FriensLoopActivity;
import com.briratro.IdentificaionActivity;
import com.briratro.MyTicketActivity;
import com.briratro.R;
import com.briratro.SettingActivity;
import com.briratro.SubIndexActivity;
import com.briratro.UserInfoActivity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.ImageLoader;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Public so a broadcast with this action can be sent from outside this class; the receiver
	 * below then reloads the stored user and redraws the profile.
	 */
	public static final String ACTION_REFRESH_USER = "com.briratro.intent.action.ACTION_REFRESH_USER";

	private ImageView mHeaderImageView;
	private TextView mNickNameTextView;
	private TextView mNumTextView;
	private TextView mPhoneTextView;
	private TextView mTypeTextView;
	private TextView mIdentificationTextView;
	private TextView mBalanceTextView;

	private RelativeLayout mProfileLayout;
	private RelativeLayout mFriendCircleLayout;
	private RelativeLayout mBalanceLayout;
	private RelativeLayout mIdentificationLayout;
	private RelativeLayout mChangePhoneLayout;
	private RelativeLayout mMyPublishLayout;
	private RelativeLayout mCollectLayout;
	private RelativeLayout mSettingLayout;
	private RelativeLayout mMyTicketLayout;

	/**
	 * Latest result of Common.getLoginResult; it may be null, in which case update() leaves the
	 * views untouched. onClick also reads it for the identification row.
	 */
	private User mUser;

	private ImageLoader mImageLoader = new ImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_USER);
		filter.addAction("com.briratro.action.LOGIN_SUCCESS_ACTION");
		// Registered on mContext, the same context onDestroy unregisters from, so both calls must
		// keep using that context.
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	void setupViews(View contentView) {

		setTitleContent(0, 0,
				mContext.getString(R.string.profile_tab));

		mHeaderImageView = (ImageView) contentView.findViewById(R.id.header);
		mNickNameTextView = (TextView) contentView.findViewById(R.id.nickname);
		mNumTextView = (TextView) contentView.findViewById(R.id.nun);
		mPhoneTextView = (TextView) contentView.findViewById(R.id.phone);
		mTypeTextView = (TextView) contentView.findViewById(R.id.type);
		mIdentificationTextView = (TextView) contentView
				.findViewById(R.id.identification);
		mBalanceTextView = (TextView) contentView.findViewById(R.id.balance);

		mProfileLayout = (RelativeLayout) contentView
				.findViewById(R.id.profilelayout);
		// Each row only sets this fragment as its listener; the action lives in onClick's switch,
		// so a new row needs both a listener here and a case there.
		mProfileLayout.setOnClickListener(this);
		
		mFriendCircleLayout = (RelativeLayout) contentView
				.findViewById(R.id.friend_circle_layout);
		mFriendCircleLayout.setOnClickListener(this);

		mBalanceLayout = (RelativeLayout) contentView
				.findViewById(R.id.balancelayout);
		mBalanceLayout.setOnClickListener(this);

		mIdentificationLayout = (RelativeLayout) contentView
				.findViewById(R.id.identificationlayout);
		mIdentificationLayout.setOnClickListener(this);

		mChangePhoneLayout = (RelativeLayout) contentView
				.findViewById(R.id.change_phone_layout);
		mChangePhoneLayout.setOnClickListener(this);

		mMyPublishLayout = (RelativeLayout) contentView
				.findViewById(R.id.my_publish_layout);
		mMyPublishLayout.setOnClickListener(this);

		mMyTicketLayout = (RelativeLayout) contentView
				.findViewById(R.id.my_ticket_layout);
		mMyTicketLayout.setOnClickListener(this);

		mCollectLayout = (RelativeLayout) contentView
				.findViewById(R.id.my_collect_layout);
		mCollectLayout.setOnClickListener(this);

		mSettingLayout = (RelativeLayout) contentView
				.findViewById(R.id.settinglayout);
		mSettingLayout.setOnClickListener(this);
	}

	
	/**
	 * Writes only the fields that are non-empty, so an empty value keeps whatever the view showed
	 * before. For example, if a refreshed user has an empty phone, the previous phone stays
	 * visible. Does nothing while mUser is null.
	 */
	private void update(){
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.headsmall)) {
				// Passes the headsmall value and the header view to the shared loader instance;
				// nothing is loaded when headsmall is empty.
				mImageLoader.getBitmap(mContext, mHeaderImageView, null,
						mUser.headsmall, 0, false, false);
			} 
			if (!TextUtils.isEmpty(mUser.nickName)) {
				mNickNameTextView.setText(mUser.nickName);
			}

			if (!TextUtils.isEmpty(mUser.uid)) {
				// The label string is used as a prefix, so the view shows that label followed
				// directly by the uid.
				mNumTextView.setText(mContext
						.getString(R.string.xing_num) + mUser.uid);
			}

			if (!TextUtils.isEmpty(mUser.phone)) {
				mPhoneTextView.setText(mUser.phone);
			}

			if (!TextUtils.isEmpty(mUser.money)) {
				// money is a string shown as-is after the yen sign, so "12.50" displays as
				// "￥12.50".
				mBalanceTextView.setText("￥" + mUser.money);
			}
			
			// userType 0, 1 and 2 each set a type label and a matching identification label; any
			// other value leaves both views with their previous text.
			if(mUser.userType==0){
				
				mTypeTextView.setText(mContext.getString(R.string.bank_same));
				mIdentificationTextView.setText(mContext.getString(R.string.person_identification));
				
			}else if(mUser.userType == 1){
				
				mTypeTextView.setText(mContext.getString(R.string.ticket_manager));
				mIdentificationTextView.setText(mContext.getString(R.string.ticket_manager_identification));
				
			}else if(mUser.userType == 2){
				
				mTypeTextView.setText(mContext.getString(R.string.enterprise));
				mIdentificationTextView.setText(mContext.getString(R.string.enterprise_identification));
				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so a stored login result that changed while another screen was
		// in front shows when the user returns.
		mUser = Common.getLoginResult(mContext);
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settinglayout:
			Intent settingIntent = new Intent(mContext, SettingActivity.class);
			// Every case starts a new activity from this fragment and then breaks; ids not listed
			// fall through to default and do nothing.
			startActivity(settingIntent);
			break;
		case R.id.profilelayout:
			Intent userIntent = new Intent(mContext, UserInfoActivity.class);
			startActivity(userIntent);
			break;
		case R.id.friend_circle_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, FriensLoopActivity.class);
			startActivity(intent);
			break;
		case R.id.balancelayout:
			Intent balanceIntent = new Intent();
			balanceIntent.setClass(mContext, BalanceActivity.class);
			startActivity(balanceIntent);
			break;
		case R.id.identificationlayout:
			Intent identificationIntent = new Intent(mContext, IdentificaionActivity.class);
			// Passes the same userType that update() used to pick the identification label, so the
			// opened screen matches that label; with no stored login it passes none (personal).
			if (mUser != null) {
				identificationIntent.putExtra("type", mUser.userType);
			}
			startActivity(identificationIntent);
			break;
		case R.id.change_phone_layout:
			Intent changeIntent = new Intent();
			changeIntent.setClass(mContext, ExchangePhoneActivity.class);
			startActivity(changeIntent);
			break;
		case R.id.my_publish_layout:
			Intent publishIntent = new Intent();
			publishIntent.setClass(mContext, SubIndexActivity.class);
			// The publish and collect rows open the same activity and differ only in this integer
			// "type" extra, 3 here and 2 for collect.
			publishIntent.putExtra("type", 3);
			startActivity(publishIntent);
			break;
		case R.id.my_collect_layout:
			Intent collectIntent = new Intent();
			collectIntent.setClass(mContext, SubIndexActivity.class);
			collectIntent.putExtra("type", 2);
			startActivity(collectIntent);
			break;
			case R.id.my_ticket_layout:
			Intent ticketIntent = new Intent(mContext,MyTicketActivity.class);
			startActivity(ticketIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Pairs with the registration in onActivityCreated, so the receiver stops being called
			// once the fragment is destroyed.
			mContext.unregisterReceiver(mReceiver);
		}
	}

	// Reloads the logged-in user and refreshes the profile on refresh or login broadcasts
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions run the same reload, because a successful login also changes what
			// getLoginResult returns; any other action is ignored.
			if (action.equals(ACTION_REFRESH_USER)) {
				mUser = Common.getLoginResult(mContext);
				update();
			}else if(action.equals("com.briratro.action.LOGIN_SUCCESS_ACTION")){
				mUser = Common.getLoginResult(mContext);
				update();
			}
		}
	};
}
