/*
 * Shows one ticket listing passed in by intent, using a buy or a sell layout chosen by the
 * "ticketType" extra. It lets the user dial the poster, chat with them, toggle a favorite, or mark
 * their own open listing as traded. Each network action runs on a new background thread and
 * reports back by posting numeric codes to mHandler, which updates the screen on the main thread.
 * mBuyTicket is shared state: its collect and _status fields change after server success, and the
 * whole object is broadcast so the matching list fragment can refresh its local copy. Chat takes
 * two steps in order: a user detail fetch fills mUser, then sendMsg reads it.
 */
package com.briratro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.Fragment.BuyTicketFragment;
import com.briratro.Fragment.SellTicketFragment;
import com.briratro.entity.AppState;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.LoginResult;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;

public class SellTicketDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Message codes posted by the worker threads. mHandler dispatches them alongside the literal
	 * codes 11112, 11113, 11306, 11307 and 11818.
	 */
	public static final int GET_USER_INFOR_SECCESS = 7801;
	private static final int ADD_FAVORITE_SUCCESS = 6301;
	public static final int CANCEL_FAVORITE_SUCCESS = 6302;
	
	/**
	 * Values expected in the "ticketType" intent extra. Any other value leaves the title and
	 * collectType empty and hides no rows.
	 */
	public static final int SELL_TICKET_DETAIL = 7703;
	public static final int BUY_TICKET_DETAIL = 7704;
	
	/**
	 * Favorite direction sent to the server: "1" adds and "0" cancels. The worker thread in
	 * addFavorite reads this field, so onClick sets it before starting the request.
	 */
	private String favortype;
	private ImageLoader mImageLoader;
	private int mPageType;//卖票详情7703 买票详情7704
	/**
	 * Listing kind, "buy" or "sell", sent with the ticket id in every server call here. It stays
	 * empty for an unknown page type.
	 */
	private String collectType = "";
	
	/**
	 * Listing being shown, read from the "mBuyTicket" extra. Its collect and _status are updated
	 * in place and rebroadcast after successful requests.
	 */
	private BuyTicket mBuyTicket;
	/**
	 * Poster's profile. getUserDetail fills it on its worker thread and sendMsg reads it.
	 */
	private User mUser;
	
	private RelativeLayout mHeaderLayout;
	private RelativeLayout mTimeLayout;
	private RelativeLayout mNoteLayout;
	private RelativeLayout mRateLayout;
	private ImageView mImageView;
	private TextView mTicketTypeText;
	private TextView mTicketAttrText;
	private TextView mReginText;
	private TextView mRateText;
	private TextView mTaxTypeText;
	private TextView mTaxNameText;
	private TextView mTicketCountText;
	private TextView mArriveTimeText;
	private TextView mNoteText;
	private TextView mPublishNameText;
	private TextView mPublishTimeText;
	private TextView mPhoneText;
	private TextView mNameText;	
	private TextView mLeftTimeText;
	private ImageView mCollectBtn;
	private LinearLayout mDialLayout;
	private LinearLayout mSendMsgLayout;
	private LinearLayout mCollectLayout;
	
	/**
	 * Sets defaults only; the real page type and listing kind are known once initComponent reads
	 * the intent.
	 */
	public SellTicketDetailActivity() {
		favortype = "0";
		mImageLoader = new ImageLoader();
		mPageType = 0;
		collectType = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.sell_ticket_detail);
		registerFinishReceiver();
		// initComponent looks up views by id, so the content view must be set first.
		initComponent();
	}

	private void initComponent() {
		// A missing extra gives 0, which matches neither page type.
		mPageType = getIntent().getIntExtra("ticketType", 0);
		String title = "";
		if(mPageType == BUY_TICKET_DETAIL){
			title = mContext.getString(R.string.buy_ticket_detail);
			collectType = "buy";
		}else if(mPageType == SELL_TICKET_DETAIL){
			title = mContext.getString(R.string.sell_ticket_detail);
			collectType = "sell";
		}
		
		mBuyTicket = (BuyTicket) getIntent().getSerializableExtra("mBuyTicket");
		Common.getUid(mContext);
		// Only the poster of a listing whose status is "1" gets the text button that completes the
		// trade. Example: status "1" with a uid equal to the logged-in uid shows the button, while
		// status "2" or another uid shows the plain title.
		if(mBuyTicket._status.equals("1") && mBuyTicket.uid.equals(Common.getUid(mContext))){
			setRightText(R.drawable.back_btn, "完成交易", title);
			mRightTextBtn.setOnClickListener(this);
		}else{
			setTitleContent(R.drawable.back_btn, 0, title);
			mRightBtn.setOnClickListener(this);
		}
		mLeftBtn.setOnClickListener(this);
		
		mHeaderLayout = (RelativeLayout) findViewById(R.id.ticket_photo_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.arrive_time_layout);
		mNoteLayout = (RelativeLayout) findViewById(R.id.note_layout);
		mRateLayout = (RelativeLayout) findViewById(R.id.ticket_rate_layout);
		
		mImageView = (ImageView) findViewById(R.id.ticket_photo_image);
		// Opens the photo full screen by its URL; mBuyTicket is read when the photo is tapped.
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowImageActivity.class);
				intent.putExtra("imageurl", mBuyTicket.img);
				startActivity(intent);
			}
		});
		
		mTicketTypeText = (TextView) findViewById(R.id.ticket_type);
		mTicketAttrText = (TextView) findViewById(R.id.ticket_attr);
		
		mTaxTypeText = (TextView) findViewById(R.id.tax_type);
		mTaxNameText = (TextView) findViewById(R.id.tax_name);
		
		mArriveTimeText = (TextView) findViewById(R.id.arrive_time);
		mLeftTimeText = (TextView) findViewById(R.id.left_time);
		mReginText = (TextView) findViewById(R.id.regin);
		mRateText = (TextView) findViewById(R.id.ticket_rate);
		mTicketCountText = (TextView) findViewById(R.id.ticket_count);
		mPublishNameText = (TextView) findViewById(R.id.publish_name);
		mNoteText = (TextView) findViewById(R.id.note);
		mPublishTimeText = (TextView) findViewById(R.id.publish_time);
		mPhoneText = (TextView) findViewById(R.id.phone);
		mNameText = (TextView) findViewById(R.id.nickname);
		
		mCollectBtn = (ImageView) findViewById(R.id.collect_icon);
		mDialLayout = (LinearLayout) findViewById(R.id.dial_layout);
		mDialLayout.setOnClickListener(this);
		mSendMsgLayout = (LinearLayout) findViewById(R.id.chat_layout);
		mSendMsgLayout.setOnClickListener(this);
		mCollectLayout = (LinearLayout) findViewById(R.id.collect_layout);
		mCollectLayout.setOnClickListener(this);
		
		// Buy listings hide the photo header, the arrival time and the tax name rows. Sell
		// listings hide the rate row and show the image.
		if(mPageType == BUY_TICKET_DETAIL){
			mHeaderLayout.setVisibility(View.GONE);
			mTimeLayout.setVisibility(View.GONE);
			findViewById(R.id.tax_name_layout).setVisibility(View.GONE);
		}else if(mPageType == SELL_TICKET_DETAIL){
			mRateLayout.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
		}
		
		setUiValue();
	}
	
	/**
	 * Copies each non-empty ticket field into its view. An empty or null string, or a zero
	 * timestamp, leaves the layout's default text.
	 */
	private void setUiValue(){
		if(mBuyTicket != null){
			if(!TextUtils.isEmpty(mBuyTicket.kind)){
				mTicketTypeText.setText(mBuyTicket.kind);
			}
			if(!TextUtils.isEmpty(mBuyTicket.taxType)){
				mTaxTypeText.setText(mBuyTicket.taxType);
			}
			if(!TextUtils.isEmpty(mBuyTicket.class_name)){
				mTaxNameText.setText(mBuyTicket.class_name);
			}
			if(!TextUtils.isEmpty(mBuyTicket.attr)){
				mTicketAttrText.setText(mBuyTicket.attr);
			}
			if(!TextUtils.isEmpty(mBuyTicket.city)){
				mReginText.setText(mBuyTicket.city);
			}
			// Timestamps are stored in seconds and multiplied by 1000 for the formatters, so a
			// value of 2 becomes 2000 milliseconds.
			if(mBuyTicket.arriveTime != 0){
				mArriveTimeText.setText(FeatureFunction.getBirthday(mBuyTicket.arriveTime*1000));
			}
			
			if(!TextUtils.isEmpty(mBuyTicket.price)){
				mTicketCountText.setText(mBuyTicket.price);
			}
			
			if(!TextUtils.isEmpty(mBuyTicket.rate)){
				mRateText.setText(mBuyTicket.rate);
			}
			
			if(!TextUtils.isEmpty(mBuyTicket.days)){
				mLeftTimeText.setText(mBuyTicket.days);
			}
			if(!TextUtils.isEmpty(mBuyTicket.comment)){
				mNoteText.setText(mBuyTicket.comment);
			}
			if(!TextUtils.isEmpty(mBuyTicket.phone)){
				mPhoneText.setText(mBuyTicket.phone);
			}
			// The poster name fills both the publish name row and the nickname in the contact bar.
			if(!TextUtils.isEmpty(mBuyTicket.name)){
				mPublishNameText.setText(mBuyTicket.name);
			}
			if(!TextUtils.isEmpty(mBuyTicket.name)){
				mNameText.setText(mBuyTicket.name);
			}
			if(mBuyTicket.createTime != 0){
				mPublishTimeText.setText(FeatureFunction.getFormatTime(mBuyTicket.createTime*1000, "yyyy-MM-dd HH:mm:ss"));
			}
			// The image is requested only when a URL is present.
			if(!TextUtils.isEmpty(mBuyTicket.img)){
				mImageLoader.getBitmap(mContext, mImageView, null, mBuyTicket.img, 0, false, true);
			}
			
			// Only a collect value of 1 shows the filled favorite icon.
			if(mBuyTicket.collect == 1){
				mCollectBtn.setImageResource(R.drawable.ticket_collection_d);
			}else{
				mCollectBtn.setImageResource(R.drawable.ticket_collection_n);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text_btn:
			// The dialog shown here is hidden by message 11113, 11307 or 11306.
			showProgressDialog("加载中...");
			finishTrade();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.dial_layout:
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
			// The contact count is recorded in the background whether or not the user then calls.
			if(!TextUtils.isEmpty(mBuyTicket.phone)){
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mBuyTicket.phone));
				startActivity(phoneIntent);
				addContactCount("");
			}else{
				Toast.makeText(mContext, "电话号码为空，不能拨打", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.chat_layout:
			User login = Common.getLoginResult(mContext);
			// There are three outcomes. No login shows a login prompt, and the poster's own uid is
			// refused. Any other user gets a loading dialog and a profile fetch that ends in
			// sendMsg.
			if (login != null && login.uid.equals(mBuyTicket.uid)) {
				showToast(mContext.getString(R.string.you_cannot_chat_with_yourself));
			} else if (login != null && !login.uid.equals(mBuyTicket.uid)) {
				Message message = new Message();
				message.what = 11112;
				message.obj = mContext.getString(R.string.add_more_loading);
				mHandler.sendMessage(message);
				getUserDetail();
			} else {
				showToast(mContext.getString(R.string.please_login));
			}
			break;
		case R.id.collect_layout:
			// Collect 0 adds the favorite and any other value cancels it. The local collect value
			// changes only when the server confirms, in mHandler.
			if(mBuyTicket.collect==0){
				favortype = "1";
				addFavorite("1");
			}else{
				favortype = "0";
				addFavorite("0");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Marks the listing traded on the server. The UI runnable is queued on the main thread before
	 * code 11113, so the toast, the button hiding and the refresh broadcast happen before 11113
	 * closes the page.
	 */
	private void finishTrade(){
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					try {
						final AppState state = Common.getThinkchatInfo().completeTrade(mBuyTicket.id, collectType);
						runOnUiThread(new Runnable() {
							public void run() {
								// Only code 0 counts as success; a null state or any other code
								// shows the failure toast.
								if(state != null && state.code == 0){
									Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
									mRightTextBtn.setVisibility(View.GONE);
									// The status becomes "2" before the ticket is placed in the
									// broadcast, so the receiver gets the completed state.
									mBuyTicket._status = "2";
									if(mPageType ==  BUY_TICKET_DETAIL){
										Intent intent = new Intent(BuyTicketFragment.ACTION_REFRESH_BUY_TICKET_LOCALDATA);
										intent.putExtra("data", mBuyTicket);
										mContext.sendBroadcast(intent);
										
									}else if(mPageType == SELL_TICKET_DETAIL){
										Intent intent = new Intent(SellTicketFragment.ACTION_REFRESH_SELL_TICKET_LOCALDATA);
										intent.putExtra("data", mBuyTicket);
										mContext.sendBroadcast(intent);
									}
								}else{
									Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
						// Sent after every trade request that returned without an exception,
						// successful or not, so the page closes in both cases.
						mHandler.sendEmptyMessage(11113);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(11307, mContext.getString(R.string.timeout)));
					}
				}else{
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Updates the contact counter after a dial tap. It shows no dialog or toast, only logs a
	 * failure, and does nothing without a network.
	 */
	private void addContactCount(final String type){
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					try {
						Common.getThinkchatInfo().addContactCount(mBuyTicket.id, collectType);
					} catch (ThinkchatException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Shows the loading dialog through mHandler, then sends the request with the current
	 * favortype. Server code 0 posts the add or cancel success code. Any other state posts 11818,
	 * an exception posts 11307, and no network posts 11306.
	 */
	private void addFavorite(final String type){
		Message message = new Message();
		message.what = 11112;
		message.obj = mContext.getString(R.string.add_more_loading);
		mHandler.sendMessage(message);
		
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					try {
						AppState state = Common.getThinkchatInfo().addFavorite(mBuyTicket.id, collectType, favortype);
						if(state != null && state.code ==0){
							if(favortype.equals("1")){
								mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
							}
						}else{
							Message message = new Message();
							message.what = 11818;
							// A non-empty server errorMsg wins. Otherwise the text depends on the
							// direction: a failed cancel with no server message shows
							// cancel_favorite_failed.
							if(state != null && state.errorMsg != null && !state.errorMsg.equals("")){
								message.obj = state.errorMsg;
							}else{
								if(favortype.equals("0")){
									message.obj = mContext.getString(R.string.cancel_favorite_failed);
								}else{
									message.obj = mContext.getString(R.string.add_favorite_failed);
								}
							}
							mHandler.sendMessage(message);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 11307;
						message.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(message);
					}
				}else{
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Opens the chat screen with the poster's stored session if one exists, or else a new session
	 * built from mUser, which getUserDetail must already have filled. This page finishes once the
	 * chat starts.
	 */
	private void sendMsg() {
		Intent chatIntent = new Intent(mContext, ChatMainActivity.class);

		// Type 100 is used both for this lookup and for the session update in getUserDetail.
		TCSession session = TCChatManager.getInstance().getSessionByID(mBuyTicket.uid, 100);
		if (session == null) {
			session = new TCSession();
			session.setChatType(100);// 私聊
			session.setSessionName(mUser.nickName);
			session.setSessionHead(mUser.headsmall);
			session.setFromId(mUser.uid);
			HashMap<String, String> extendMap = new HashMap<String, String>();
			extendMap.put("gender", ""+mUser.sex);
		}
		chatIntent.putExtra("session", session);
		startActivity(chatIntent);
		finish();
	}
	
	/**
	 * Fetches the poster's profile. Success needs a result, a state with code 0 and a user. It
	 * then refreshes the stored session's name and avatar, sends two update broadcasts and stores
	 * mUser, and only after that posts 7801 so sendMsg sees the profile.
	 */
	private void getUserDetail() {
		new Thread() {

			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						LoginResult result = Common.getThinkchatInfo().getUserDetail(mBuyTicket.uid);
						if (result != null && result.mState != null && result.mState.code == 0 && result.mUser != null) {
							TCChatManager.getInstance().updateSessionByID(mBuyTicket.uid,
									100, result.mUser.nickName, result.mUser.headsmall);
							
							mContext.sendBroadcast(new Intent("com.briratro.fragment.UPDATE_COUNT_ACTION"));
							mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));
							
							mUser = result.mUser;
							mHandler.sendEmptyMessage(GET_USER_INFOR_SECCESS);
						} else {
							Message message = new Message();
							message.what = 11307;
							// A non-empty server errorMsg wins; otherwise load_error is shown
							// through 11307.
							if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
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
	 * Receives the codes posted by the worker threads and applies them on the main thread, where
	 * views and dialogs may be changed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			String message;
			switch (msg.what) {
			case 11306:
				// network unavailable
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
				break;
			case 11307:
				// request failed or timed out
				baseHideProgressDialog();
				message = (String) msg.obj;

				if (message == null || message.equals("")) {
					message = mContext.getString(R.string.timeout);
				}

				showToast(message);
				break;
			// Reached only after getUserDetail has stored mUser.
			case GET_USER_INFOR_SECCESS:
				baseHideProgressDialog();
				sendMsg();
				break;
			case ADD_FAVORITE_SUCCESS:
				hideProgressDialog();
				// Setting collect here makes the next tap in onClick cancel instead of add. The
				// updated ticket is then broadcast to the fragment for the current page type.
				mBuyTicket.collect = 1;
				mCollectBtn.setImageResource(R.drawable.ticket_collection_d);
				Toast.makeText(mContext, mContext.getString(R.string.add_favorite_success), Toast.LENGTH_SHORT).show();
				if(mPageType ==  BUY_TICKET_DETAIL){
					intent = new Intent(BuyTicketFragment.ACTION_REFRESH_BUY_TICKET_LOCALDATA);
					intent.putExtra("data", mBuyTicket);
					mContext.sendBroadcast(intent);
					
				}else if(mPageType == SELL_TICKET_DETAIL){
					intent = new Intent(SellTicketFragment.ACTION_REFRESH_SELL_TICKET_LOCALDATA);
					intent.putExtra("data", mBuyTicket);
					mContext.sendBroadcast(intent);
				}
				break;
			case CANCEL_FAVORITE_SUCCESS:
				hideProgressDialog();
				// Reverse of the add case: collect 0 means the next tap adds again.
				mBuyTicket.collect = 0;
				mCollectBtn.setImageResource(R.drawable.ticket_collection_n);
				Toast.makeText(mContext, mContext.getString(R.string.cancel_favorite_success), Toast.LENGTH_SHORT).show();
				if(mPageType == BUY_TICKET_DETAIL){
					intent = new Intent(BuyTicketFragment.ACTION_REFRESH_BUY_TICKET_LOCALDATA);
					intent.putExtra("data", mBuyTicket);
					mContext.sendBroadcast(intent);
					
				}else if(mPageType == SELL_TICKET_DETAIL){
					intent = new Intent(SellTicketFragment.ACTION_REFRESH_SELL_TICKET_LOCALDATA);
					intent.putExtra("data", mBuyTicket);
					mContext.sendBroadcast(intent);
				}
				break;
			case 11818:
				// operation failed, show server error or a default message
				baseHideProgressDialog();
				message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = mContext.getString(R.string.feedback_fail);
				}
				showToast(message);
				break;
			// Shows the dialog on the main thread. The chat and favorite actions post this code
			// before starting their workers.
			case 11112:
				// show loading dialog
				String loadingMessage = (String) msg.obj;
				showProgressDialog(loadingMessage);
				break;
			case 11113:
				// trade completed, close the page
				baseHideProgressDialog();
				message = mContext.getString(R.string.feedback_success);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
