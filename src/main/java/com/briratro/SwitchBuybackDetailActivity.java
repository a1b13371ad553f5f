/*
 * Shows one SwitchNote, passed as the serializable extra "switchNote", in one of two modes picked
 * by the int extra "ticketType", which set the title and the collect type sent to the server. The
 * dial button opens the dialer. The chat button fetches the publisher's profile on a worker thread
 * and then opens ChatMainActivity. The collect button toggles the favorite on a worker thread.
 * Worker threads reach the UI only through mHandler messages, and the handler hides the progress
 * dialog, updates mSwitchNote and the icon, and broadcasts the note back to the matching list
 * fragment.
 */
package com.briratro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.Fragment.BuyBackFragment;
import com.briratro.Fragment.SwitchNoteFragment;
import com.briratro.entity.AppState;
import com.briratro.entity.LoginResult;
import com.briratro.entity.SwitchNote;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;

public class SwitchBuybackDetailActivity extends BaseActivity implements View.OnClickListener {
	private SwitchNote mSwitchNote;
	/**
	 * Values expected in the "ticketType" extra; any other value leaves the title and collectType
	 * empty.
	 */
	public static final int SWITCH_NOTE_DETAIL = 7101;
	public static final int BUY_BACK_DETAIL = 7102;
	/**
	 * Handler codes sent by the addFavorite worker after the server accepts a cancel or an add.
	 */
	public static final int CANCEL_FAVORITE_SUCCESS=6302;
	private static final int ADD_FAVORITE_SUCCESS = 6301;
	/**
	 * Holds "1" to add and "0" to cancel; the addFavorite worker reads this field rather than its
	 * parameter, so onClick sets it first.
	 */
	private String favortype="0";
	private TextView mTicketTypeText;
	private TextView mTicketDirText;
	private TextView mArriveTimeText;
	private TextView mPublishNameText;
	private TextView mTaxAttrText;
	private TextView mStatusText;
	private LinearLayout mDialLayout;
	private LinearLayout mSendMsgLayout;
	private LinearLayout mCollectLayout;
	private ImageView mCollectBtn;
	private RelativeLayout mNoteLayout;
	private RelativeLayout mRateLayout;
	private RelativeLayout mTimeLayout;
	private RelativeLayout mHeaderLayout;
	private TextView mTicketCountText; 
	private TextView mRateText;
	private TextView mUidText;
	private TextView mNoteText;
	private TextView mPublishTimeText;
	private TextView mNickName;
	private TextView mTelPhone;
	private TextView mDaysText;
	private TextView mDaysHintText;
	private ImageView mImageView;
	private User mUser;
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Stays 0 when the extra is absent, and then no refresh broadcast is sent after a favorite
	 * change.
	 */
	private int mPageType = 0;
	/**
	 * Either "resale" or "repurchase", sent with each addFavorite request.
	 */
	private String collectType ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.switch_buyback_detail);
		registerFinishReceiver();
		initComponent();
	}

	private void initComponent() { 
		mPageType = getIntent().getIntExtra("ticketType", 0);
		String title = "";
		// Looked up before the mode branch because the buy-back branch replaces its hint text.
		mDaysHintText = (TextView) findViewById(R.id.days_hint);
		if(mPageType == SWITCH_NOTE_DETAIL){
			title = mContext.getString(R.string.switch_note_detail);
			collectType = "resale";
		}else if(mPageType == BUY_BACK_DETAIL){
			title = mContext.getString(R.string.buy_back_detail);
			collectType = "repurchase";
			mDaysHintText.setText("期限");
		}
		// May be null; setUiValue then skips everything and onClick ignores all but the back
		// button.
		mSwitchNote = (SwitchNote)getIntent().getSerializableExtra("switchNote");
		setTitleContent(R.drawable.back_btn, 0, title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mTicketTypeText = (TextView) findViewById(R.id.type);
		mTicketDirText = (TextView) findViewById(R.id.dir);
		mPublishNameText = (TextView) findViewById(R.id.name);
		mNickName = (TextView) findViewById(R.id.nickname);
		mTelPhone = (TextView) findViewById(R.id.tel_phone);
		mPublishTimeText = (TextView) findViewById(R.id.left_time);
		mTaxAttrText = (TextView) findViewById(R.id.tax_attr);
		mStatusText = (TextView) findViewById(R.id.status);
		mTicketCountText = (TextView) findViewById(R.id.ticket_count);
		mRateText = (TextView) findViewById(R.id.rate);
		mUidText = (TextView) findViewById(R.id.phone);
		mNoteText = (TextView) findViewById(R.id.note);
		mDaysText = (TextView) findViewById(R.id.days);
		mCollectBtn = (ImageView) findViewById(R.id.collect_icon);
		
		mDialLayout = (LinearLayout) findViewById(R.id.dial_layout);
		mDialLayout.setOnClickListener(this);
		mSendMsgLayout = (LinearLayout)findViewById(R.id.chat_layout);
		mSendMsgLayout.setOnClickListener(this);
		mCollectLayout = (LinearLayout)findViewById(R.id.collect_layout);
		mCollectLayout.setOnClickListener(this);
		
		setUiValue();
	}
	/**
	 * Each field is written only when the note has a non-empty value, so any text the layout
	 * already holds stays for missing fields.
	 */
	private void setUiValue(){
		if(mSwitchNote!=null){
			if (!TextUtils.isEmpty(mSwitchNote.kind)) {
				mTicketTypeText.setText(mSwitchNote.kind);
			}
			if (!TextUtils.isEmpty(mSwitchNote.action)) {
				mTicketDirText.setText(mSwitchNote.action);
			}
			// createTime is in seconds; for example 1500 becomes 1500000 ms before formatting.
			if (mSwitchNote.createTime!=0) {
				mPublishTimeText.setText(FeatureFunction.getFormatTime(mSwitchNote.createTime * 1000l,
						"yyyy-MM-dd HH:mm:ss"));
			}
			if (!TextUtils.isEmpty(mSwitchNote.price)) {
				mTicketCountText.setText(mSwitchNote.price);
			}
			if (!TextUtils.isEmpty(mSwitchNote.rate)) {
				mRateText.setText(mSwitchNote.rate);
			}
			if (!TextUtils.isEmpty(mSwitchNote.comment)) {
				mNoteText.setText(mSwitchNote.comment);
			}
			if (!TextUtils.isEmpty(mSwitchNote.uid)) {
				mUidText.setText(mSwitchNote.uid);
			}
			if (!TextUtils.isEmpty(mSwitchNote.companyName)) {
				mPublishNameText.setText(mSwitchNote.companyName);
				mNickName.setText(mSwitchNote.companyName);
			}
			if (!TextUtils.isEmpty(mSwitchNote.phone)) {
				mTelPhone.setText(mSwitchNote.phone);
			}
			if (!TextUtils.isEmpty(mSwitchNote.days)) {
				// The days value is shown with a unit suffix appended, so "30" is shown with the
				// suffix after it.
				mDaysText.setText(mSwitchNote.days+"天");
			}
			// Only "1" gives the in-trade text; any other non-empty status gives the traded text.
			if (!TextUtils.isEmpty(mSwitchNote._status)) {
				if(mSwitchNote._status.equals("1")){
					mStatusText.setText("买家交易中");
				}else{//已交易
					mStatusText.setText("已交易");
				}
			}
			if (!TextUtils.isEmpty(mSwitchNote.attr)) {
				mTaxAttrText.setText(mSwitchNote.attr);
			}
			
			// Only 1 shows the filled icon; any other value shows the empty one.
			if(mSwitchNote.collect==1){
				mCollectBtn.setImageResource(R.drawable.ticket_collection_d);
			}else{
				mCollectBtn.setImageResource(R.drawable.ticket_collection_n);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		Intent phoneintent;
		// With no "switchNote" extra the screen shows nothing, and only the back button acts.
		if (mSwitchNote == null && v.getId() != R.id.left_btn)
			return;
		switch (v.getId()) {
		case R.id.dial_layout:
			// ACTION_DIAL only fills in the number in the dialer, so no call is placed from here.
			if(!TextUtils.isEmpty(mSwitchNote.phone)){
				phoneintent = new Intent("android.intent.action.DIAL", Uri
						.parse("tel:"
								+ mSwitchNote.phone));
				startActivity(phoneintent);
			}else{
				Toast.makeText(mContext, "电话号码为空，不能拨打", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.chat_layout:
			// A null login result means no user is signed in, which leads to the login prompt.
			User user = Common.getLoginResult(mContext);
			if(user != null && user.uid.equals(mSwitchNote.uid)){
				showToast(mContext.getString(R.string.you_cannot_chat_with_yourself));
			}else if(user != null && !user.uid.equals(mSwitchNote.uid)){
				// The progress dialog is shown first; getUserDetail ends with a message code that
				// hides it on success, failure or no network.
				Message msg = new Message();
				msg.what = 11112;
				msg.obj = mContext.getString(R.string.add_more_loading);
				mHandler.sendMessage(msg);
				getUserDetail();
			}else{
				showToast(mContext.getString(R.string.please_login));
			}
			break;
		case R.id.collect_layout:
			// A collect value of 0 adds the favorite, and any other value cancels it.
			if(mSwitchNote.collect==0){//未收藏
				favortype="1";
				addFavorite("1");
			}else{
				favortype="0";
				addFavorite("0");
			}
			break;	
		case R.id.left_btn:
			finish();
			break;
		
		default:
			break;
		}

	}
	/**
	 * Shows the loading dialog, then a worker thread calls the server and reports back through
	 * mHandler with a success code, 11818 for a server refusal, 11307 for an exception or 11306
	 * when there is no network.
	 */
	private void addFavorite(final String type) {
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = mContext.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState appstate = Common.getThinkchatInfo().addFavorite(
								mSwitchNote.id, collectType, favortype);
						// A code of 0 counts as success, and favortype picks which success message
						// is sent.
						if (appstate != null && appstate.code == 0) {
							if(favortype.equals("1")){
								mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
							}
						} else {
							Message msg = new Message();
							msg.what = 11818;
							// The server's own error text is preferred; the fallback text depends
							// on whether this was a cancel or an add.
							if (appstate != null && appstate.errorMsg != null
									&& !appstate.errorMsg.equals("")) {
								msg.obj = appstate.errorMsg;
							} else {
								if(favortype.equals("0")){
									msg.obj = mContext
											.getString(R.string.cancel_favorite_failed);
								}else{
									msg.obj = mContext
											.getString(R.string.add_favorite_failed);
								}
								
							}
							mHandler.sendMessage(msg);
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
	 * Runs only after GET_USER_INFOR_SECCESS, so mUser holds the publisher's profile; it reuses an
	 * existing session with that uid or builds a new one from mUser, then closes this screen.
	 */
	private void sendMsg(){
		Intent intent = new Intent(mContext,ChatMainActivity.class);
		// 100 is the single-chat session type
		TCSession session = TCChatManager.getInstance().getSessionByID(mSwitchNote.uid, 100);
		if(session == null){
			session = new TCSession();
			session.setChatType(100);
			session.setSessionName(mUser.nickName);
			session.setSessionHead(mUser.headsmall);
			session.setFromId(mUser.uid);
			HashMap<String, String> extendMap = new HashMap<String, String>();
			extendMap.put("gender", mUser.sex+"");
		}
		intent.putExtra("session", session);
		startActivity(intent);
		finish();
	}
	
	public static final int GET_USER_INFOR_SECCESS = 7801;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views that worker threads must not.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Shows a progress dialog whose text is the String in obj.
			case 11112:
				String dialogmsg = (String) msg.obj;
				showProgressDialog(dialogmsg);
				break;
			case 11113:
				baseHideProgressDialog();
				String feedSuccess = mContext.getString(R.string.feedback_success);
				showToast(feedSuccess);
				finish();
				break;
			// Shows the server's message when one was sent, otherwise the generic failure text.
			case 11818:
				baseHideProgressDialog();
				String errorDetail = (String) msg.obj;
				if (errorDetail != null && !errorDetail.equals("")) {
					showToast(errorDetail);
				} else {
					String feedFail = mContext.getString(R.string.feedback_fail);
					showToast(feedFail);
				}
				break;
			// Shows obj as the error, falling back to the timeout text when it is empty.
			case 11307:
				baseHideProgressDialog();
				String errorstr = (String) msg.obj;
				if (errorstr == null || errorstr.equals("")) {
					errorstr = mContext.getString(R.string.timeout);
				}
				showToast(errorstr);
				break;
			case 11306:
				baseHideProgressDialog();
				String strNetwork = mContext.getString(R.string.network_error);
				showToast(strNetwork);
				break;
			// Opening the chat happens here, on the main thread, after the profile fetch succeeds.
			case GET_USER_INFOR_SECCESS:
				baseHideProgressDialog();
				sendMsg();
				break;
			case ADD_FAVORITE_SUCCESS:
				hideProgressDialog();
				// Updating collect here makes the next tap on the collect button cancel instead of
				// add.
				mSwitchNote.collect = 1;
				mCollectBtn.setImageResource(R.drawable.ticket_collection_d);
				Toast.makeText(mContext, mContext.getString(R.string.add_favorite_success),
						Toast.LENGTH_SHORT).show();
				// The updated note goes only to the fragment matching this mode, so that list can
				// refresh its local copy.
				if(mPageType == SWITCH_NOTE_DETAIL){
					Intent intent = new Intent(SwitchNoteFragment.ACTION_REFRESH_SWITCH_LOCALDATA);
					intent.putExtra("data", mSwitchNote);
					mContext.sendBroadcast(intent);
				}else if(mPageType == BUY_BACK_DETAIL){
					Intent intent = new Intent(BuyBackFragment.ACTION_REFRESH_BUYBACK_LOCALDATA);
					intent.putExtra("data", mSwitchNote);
					mContext.sendBroadcast(intent);
				}
				break;
			case CANCEL_FAVORITE_SUCCESS:
				hideProgressDialog();
				// Resetting collect to 0 makes the next tap add the favorite again.
				mSwitchNote.collect = 0;
				mCollectBtn.setImageResource(R.drawable.ticket_collection_n);
				Toast.makeText(mContext, mContext.getString(R.string.cancel_favorite_success),
						Toast.LENGTH_SHORT).show();
				if(mPageType == SWITCH_NOTE_DETAIL){
					Intent intent = new Intent(SwitchNoteFragment.ACTION_REFRESH_SWITCH_LOCALDATA);
					intent.putExtra("data", mSwitchNote);
					mContext.sendBroadcast(intent);
				}else if(mPageType == BUY_BACK_DETAIL){
					Intent intent = new Intent(BuyBackFragment.ACTION_REFRESH_BUYBACK_LOCALDATA);
					intent.putExtra("data", mSwitchNote);
					mContext.sendBroadcast(intent);
				}
				break;
			}
		}
		
	};
	/**
	 * Fetches the publisher's profile on a worker thread; on success it refreshes the stored chat
	 * session's name and avatar and sends two count-refresh broadcasts before signalling the
	 * handler.
	 */
	private void getUserDetail(){
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					try {
						LoginResult loginResult = Common.getThinkchatInfo().getUserDetail(mSwitchNote.uid);
						if(loginResult != null && loginResult.mState != null
								&& loginResult.mState.code == 0 && loginResult.mUser != null){
							TCChatManager.getInstance().updateSessionByID(mSwitchNote.uid, 100, 
									loginResult.mUser.nickName, loginResult.mUser.headsmall);
							mContext.sendBroadcast(new Intent("com.briratro.fragment.UPDATE_COUNT_ACTION"));
							mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));
							// mUser is stored before the success message is sent, because sendMsg
							// reads it when the handler runs.
							mUser = loginResult.mUser;
							mHandler.sendEmptyMessage(GET_USER_INFOR_SECCESS);
						}else{
							Message msg = new Message();
							msg.what = 11307;
							// The server's error text is used when present, otherwise the generic
							// load-error text.
							if(loginResult != null && loginResult.mState != null
									&& !TextUtils.isEmpty(loginResult.mState.errorMsg))
								msg.obj = loginResult.mState.errorMsg;
							else 
								msg.obj = mContext.getString(R.string.load_error);
							mHandler.sendMessage(msg);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}else{
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
		
	}
}
