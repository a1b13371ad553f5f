/*
 * Shows a user's profile: another user's when the "fuid" extra is non-empty, otherwise the
 * signed-in user's own. onCreate registers mReceiver and calls initComponent, which wires the
 * views, queues a progress dialog and starts getUserDetail. getUserDetail, applyFriend and
 * deleteFriend run their network calls on new threads and never touch views; they post integer
 * codes to mHandler, whose handleMessage hides the dialog and then calls update or shows a toast.
 * mUser is shared state, written by the worker thread and the receiver and read by update, onClick
 * and showMoreDialog. Whether mFuid is empty decides the title button (more menu or edit), the
 * group row and the apply/send buttons.
 */
package com.briratro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.AppState;
import com.briratro.entity.LoginResult;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * When received and mFuid is empty, the receiver reloads mUser from the stored login result,
	 * redraws, and rebroadcasts the general user-refresh action.
	 */
	public static final String ACTION_REFRESH_USER_INFO = "com.briratro.intent.action.ACTION_REFRESH_USER_INFO";

	/**
	 * Carries a "uid" extra; when it equals mFuid the receiver marks mUser as a friend and hides
	 * the apply button.
	 */
	public static final String ACTION_AGREE_FRIEND = "com.briratro.intent.action.ACTION_AGREE_FRIEND";

	/**
	 * Private codes for mHandler; they must differ from the numeric codes 11112, 11113, 11306,
	 * 11307 and 11818 handled in the same switch.
	 */
	private static final int APPLY_FRIEND_SUCCESS = 544;

	private static final int DELETE_FRIEND_SUCCESS = 545;

	private ImageView mHeaderImageView;

	private TextView mNickNameTextView;

	private TextView mCityTextView;

	private TextView mPositionTextView;

	private ImageView mSexImageView;

	private TextView mAgeTextView;

	private Button mApplyBtn;

	/**
	 * Last loaded profile; stays null until getUserDetail succeeds, so every reader checks it
	 * before use.
	 */
	private User mUser;

	/**
	 * Id of the profile being viewed; empty means the signed-in user's own profile.
	 */
	private String mFuid = "";

	/**
	 * Its image buffer is released in onDestroy.
	 */
	private ImageLoader mImageLoader = new ImageLoader();
	
	private RelativeLayout mGroupLayout;

	private TextView mGroupNameView;
	
	private Button mSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		registerFinishReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AGREE_FRIEND);
		filter.addAction(ACTION_REFRESH_USER_INFO);
		// This third action makes the receiver reload the profile through getUserDetail.
		filter.addAction("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST");
		// onDestroy unregisters mReceiver unconditionally, so it must be registered on every
		// create; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(mReceiver, filter);

		initComponent();
	}

	private void initComponent() {

		// getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats null
		// like "", so a missing extra behaves as the own-profile case.
		mFuid = getIntent().getStringExtra("fuid");

		setTitleContent(R.drawable.back_btn, R.drawable.title_more_btn,
				mContext.getString(R.string.detail_information));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);

		mHeaderImageView = (ImageView) findViewById(R.id.header);
		mHeaderImageView.setOnClickListener(this);
		mNickNameTextView = (TextView) findViewById(R.id.username);
		mCityTextView = (TextView) findViewById(R.id.job_region);
		mPositionTextView = (TextView) findViewById(R.id.job_position);
		mSexImageView = (ImageView) findViewById(R.id.sexicon);
		mAgeTextView = (TextView) findViewById(R.id.years);

		mGroupLayout = (RelativeLayout) findViewById(R.id.group_layout);
		mGroupLayout.setOnClickListener(this);
		mGroupNameView = (TextView) findViewById(R.id.group);
		
		mSendBtn = (Button) findViewById(R.id.sendbtn);
		mSendBtn.setOnClickListener(this);
		
		
		mApplyBtn = (Button) findViewById(R.id.applybtn);
		mApplyBtn.setOnClickListener(this);

		// Another user's profile gets the more menu and the group row; the own profile gets the
		// edit button instead.
		if (!TextUtils.isEmpty(mFuid)) {
			mRightBtn.setImageResource(R.drawable.title_more_btn);
			mGroupLayout.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setImageResource(R.drawable.edit_btn);
		}

		// show the progress dialog
		Message message = new Message();
		// Code 11112 shows a progress dialog with the obj text. Both this message and the worker's
		// result go through the same queue, so the dialog is shown before the result message hides
		// it.
		message.what = 11112;
		message.obj = mContext.getString(R.string.add_more_loading);
		mHandler.sendMessage(message);
		getUserDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is detached from its bitmap before the loader's buffer is freed, so it cannot
		// draw a freed bitmap.
		mHeaderImageView.setImageBitmap(null);
		FeatureFunction.freeBitmap(mImageLoader.getImageBuffer());
		unregisterReceiver(mReceiver);
	}

	/**
	 * Copies mUser into the views. Each text is set only when present, so missing fields keep the
	 * layout's default; an age or city of "0" counts as missing.
	 */
	private void update() {
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.headsmall)) {
				mImageLoader.getBitmap(mContext, mHeaderImageView, null,
						mUser.headsmall, 0, false, false);
			}

			if (!TextUtils.isEmpty(mUser.nickName)) {
				String name = mUser.nickName;
				if (!TextUtils.isEmpty(mFuid)) {
					// Other users also show their uid, e.g. nickName "abc" and uid "123" give
					// "abc(星星: 123)".
					name += "(星星: " + mUser.uid + ")";
				}
				mNickNameTextView.setText(name);
			}
			if (!TextUtils.isEmpty(mUser.age) && !mUser.age.equals("0"))
				mAgeTextView.setText(mUser.age);

			if (!TextUtils.isEmpty(mUser.city) && !mUser.city.equals("0")) {
				mCityTextView.setText(mUser.city);
			}

			if (!TextUtils.isEmpty(mUser.position)) {
				mPositionTextView.setText(mUser.position);
			}

			// Sex 0 shows the female icon and 1 the male icon; 2 or any other value leaves the
			// icon unchanged.
			if (mUser.sex != 2) {
				if (mUser.sex == 0) {
					mSexImageView.setImageResource(R.drawable.female_icon);
				} else if (mUser.sex == 1) {
					mSexImageView.setImageResource(R.drawable.male_icon);
				}
			}

			mRightBtn.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mFuid)) {
				// mIsFriend 0 means not a friend, so offer the apply button; any other value
				// offers the send button instead.
				if (mUser.mIsFriend == 0) {
					mApplyBtn.setVisibility(View.VISIBLE);
					mSendBtn.setVisibility(View.GONE);
				} else {
					mApplyBtn.setVisibility(View.GONE);
					mSendBtn.setVisibility(View.VISIBLE);
				}
				mGroupNameView.setText(mUser.gid);
			} else {
				mApplyBtn.setVisibility(View.GONE);
				mSendBtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header:
			if (mUser != null) {
				Intent intent = new Intent(mContext, ShowImageActivity.class);
				// The large head image is opened here, while update shows the small one.
				intent.putExtra("imageurl", mUser.headlarge);
				startActivity(intent);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			if (!TextUtils.isEmpty(mFuid)) {
				showMoreDialog();
			} else {
				Intent intent = new Intent(mContext, EditProfileActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.applybtn:
			// Shows the sending dialog, then applyFriend posts APPLY_FRIEND_SUCCESS, 11307 or
			// 11306, each of which hides it.
			Message message = new Message();
			message.what = 11112;
			message.obj = mContext.getString(R.string.send_loading);
			mHandler.sendMessage(message);
			applyFriend();
			break;
			
		case R.id.group_layout:
			// Opens the group screen only when a profile with a group id has loaded.
			if (mUser != null && !TextUtils.isEmpty(mUser.gid)) {
				Intent intent = new Intent(mContext,
						ManagementGroupActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("group", mUser.gid);
				intent.putExtra("fuid", mUser.uid);
				startActivity(intent);
			}
			break;
		case R.id.sendbtn:
			Intent intent = new Intent(mContext, ChatMainActivity.class);
			// Chat type 100 is the same value getUserDetail passes to updateSessionByID, so an
			// existing session for this user is reused; otherwise a new one is built from the
			// loaded profile.
			TCSession session = TCChatManager.getInstance().getSessionByID(
					mFuid, 100);
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(mUser.nickName);
				session.setSessionHead(mUser.headsmall);
				session.setFromId(mUser.uid);
			}
			intent.putExtra("session", session);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Outcomes posted to mHandler: 11113 on success, 11307 with the server's errorMsg or
	 * load_error on a non-zero code or null result, 11307 with timeout on ThinkchatException,
	 * 11306 when there is no network.
	 */
	private void getUserDetail() {
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						LoginResult result = Common.getThinkchatInfo()
								.getUserDetail(mFuid);
						if (result != null && result.mState != null
								&& result.mState.code == 0) {
							mUser = result.mUser;
							// Own profile: the stored password is copied onto the fresh result
							// before saving, then the global uid and token are updated and a
							// user-refresh broadcast is sent.
							if (TextUtils.isEmpty(mFuid)
									&& result.mUser != null) {
								User user = Common.getLoginResult(mContext);
								result.mUser.password = user.password;
								Common.saveLoginResult(mContext, result.mUser);
								Common.setUid(result.mUser.uid);
								Common.setToken(result.mUser.mToken);
								mContext.sendBroadcast(new Intent(
										"com.briratro.intent.action.ACTION_REFRESH_USER"));
							} else if (result.mUser != null) {
								// 更新本地聊天记录
								TCChatManager.getInstance().updateSessionByID(
										mFuid,
										100,
										result.mUser.nickName,
										result.mUser.headsmall);
								
								// After renaming the stored chat session, these broadcasts let
								// other screens refresh counts and unread totals.
								mContext.sendBroadcast(new Intent(
										"com.briratro.fragment.UPDATE_COUNT_ACTION"));
								mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));
							}
							// update runs from handleMessage rather than here, so views are only
							// changed on the handler's thread.
							mHandler.sendEmptyMessage(11113);
						} else {
							Message message = new Message();
							message.what = 11307;
							if (result != null && result.mState != null
									&& !TextUtils.isEmpty(result.mState.errorMsg)) {
								message.obj = result.mState.errorMsg;
							} else {
								message.obj = mContext.getString(R.string.load_error);
							}
							mHandler.sendMessage(message);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}

		}.start();
	}

	/**
	 * Bottom action sheet reusing the picture-choice layout: its camera button becomes report and
	 * its gallery button becomes delete friend. Non-friends see only report, with the divider
	 * hidden and a fully rounded background. Nothing is shown while mUser is null.
	 */
	private void showMoreDialog() {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.choose_picture_dialog, null);
		// A minimum width larger than any screen makes the sheet take the full width it is given.
		layout.setMinimumWidth(10000);

		Button reportButton = (Button) layout.findViewById(R.id.camera);
		Button deleteButton = (Button) layout.findViewById(R.id.gallery);
		Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
		LinearLayout line = (LinearLayout) layout.findViewById(R.id.line);

		reportButton.setText(mContext.getString(R.string.report));
		deleteButton.setText(mContext.getString(R.string.delete_friend));
		cancelButton.setText(mContext.getString(R.string.cancel));

		if (mUser != null) {
			if (mUser.mIsFriend == 0) {
				line.setVisibility(View.GONE);
				reportButton.setBackgroundResource(R.drawable.round_half_transparent_btn);
				deleteButton.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
				reportButton.setBackgroundResource(R.drawable.top_half_transparent_btn);
				deleteButton.setVisibility(View.VISIBLE);
			}
			reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent intent = new Intent(mContext, FeedBackActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("fuid", mFuid);
					startActivity(intent);
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Message message = new Message();
					message.what = 11112;
					message.obj = mContext.getString(R.string.send_loading);
					mHandler.sendMessage(message);

					deleteFriend();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// Gravity BOTTOM anchors the sheet to the bottom edge, and the negative y offset
			// pushes it toward that edge.
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			// Applies the edited layout params to the dialog's window.
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(true);
			dlg.setContentView(layout);
			dlg.show();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_AGREE_FRIEND)) {
					String uid = intent.getStringExtra("uid");
					// Only a broadcast for the user on screen changes this page; an empty uid or
					// own profile is ignored.
					if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mFuid)
							&& uid.equals(mFuid)) {
						// mUser can still be null if the broadcast arrives before the profile
						// loads.
						if (mUser != null) mUser.mIsFriend = 1;
						mApplyBtn.setVisibility(View.GONE);
					}
				} else if (action.equals(ACTION_REFRESH_USER_INFO)) {
					if (TextUtils.isEmpty(mFuid)) {
						mUser = Common.getLoginResult(mContext);
						update();
						mContext.sendBroadcast(new Intent("com.briratro.intent.action.ACTION_REFRESH_USER"));
					}
				} else if (action.equals("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST")) {
					getUserDetail();
				}
			}
		}
	};

	/**
	 * Success only shows a toast; the friend state here changes later, when ACTION_AGREE_FRIEND
	 * arrives with a matching uid.
	 */
	private void applyFriend() {
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState state = Common.getThinkchatInfo()
								.applyFriend(mFuid);
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(APPLY_FRIEND_SUCCESS);
						} else {
							Message message = new Message();
							message.what = 11307;
							if (state != null
									&& !TextUtils.isEmpty(state.errorMsg)) {
								message.obj = state.errorMsg;
							} else {
								message.obj = mContext.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (ThinkchatException e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}

		}.start();
	}

	/**
	 * Same thread and message pattern as applyFriend, posting DELETE_FRIEND_SUCCESS on success.
	 */
	private void deleteFriend() {
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState state = Common.getThinkchatInfo()
								.deleteFriend(mFuid);
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);

						} else {
							Message message = new Message();
							message.what = 11307;
							if (state != null
									&& !TextUtils.isEmpty(state.errorMsg)) {
								message.obj = state.errorMsg;
							} else {
								message.obj = mContext.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (ThinkchatException e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}

		}.start();
	}

	/**
	 * Created as a field during activity construction, so it handles every code on the thread that
	 * built the activity, where view updates are allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Load finished: hides the dialog and draws mUser.
			case 11113:
				hideProgressDialog();
				update();
				break;
			case 11306:
				baseHideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;

			case 11818:
				baseHideProgressDialog();
				String error_Detail = (String) msg.obj;
				// Null or empty obj falls back to the load_error text.
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				}
				break;

			case 11307:
				baseHideProgressDialog();
				String errorString = (String) msg.obj;
				// Null or empty obj falls back to the timeout text, e.g. when a failure carried no
				// message.
				if (errorString == null || errorString.equals("")) {
					errorString = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
				break;
			case APPLY_FRIEND_SUCCESS:
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.apply_friend_success));
				break;
			case DELETE_FRIEND_SUCCESS:
				baseHideProgressDialog();
				// Switches the page to the non-friend state, matching what update shows for
				// mIsFriend 0.
				mUser.mIsFriend = 0;
				mApplyBtn.setVisibility(View.VISIBLE);
				mSendBtn.setVisibility(View.GONE);
				break;
			case 11112:
				// obj is the text chosen by the sender, such as add_more_loading or send_loading.
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
				break;
			default:
				break;
			}
		}

	};

}
