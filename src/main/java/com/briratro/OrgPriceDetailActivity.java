/*
 * Shows one organization price passed in through the intent and lets the user dial its phone, open
 * a chat with its publisher, or add or cancel it as a favorite. Each network call runs on a new
 * Thread, and the thread reports back by posting message codes to mHandler, which updates the
 * views on the main thread. A progress dialog is shown through code 11112 before each request, and
 * every result code hides it again. mOrgPrice is the shared state: onClick reads it, and the
 * handler changes its collect flag after a favorite call succeeds.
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
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.Fragment.OrgPriceFragment;
import com.briratro.entity.AppState;
import com.briratro.entity.LoginResult;
import com.briratro.entity.OrganizationPrice;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

public class OrgPriceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "orgPrice" intent extra and may be null. When it is null, setUiValue fills
	 * nothing and onClick only honours the back button.
	 */
	private OrganizationPrice mOrgPrice;

	/**
	 * Result codes for mHandler. These three sit apart from the literal codes 11112, 11306, 11307
	 * and 11818 used elsewhere in the file.
	 */
	private static final int ADD_FAVORITE_SUCCESS = 6301;
	public static final int CANCEL_FAVORITE_SUCCESS = 6302;
	private static final int GET_USER_INFOR_SECCESS = 7801;

	private ImageView mImageView;

	private TextView mGuoGuText;
	private TextView mDaShangText;
	private TextView mXiaoShangText;
	private TextView mQiTaText;
	private TextView mLeftDaysText;
	private TextView mRateText;
	private TextView mTaxAttrText;

	private TextView mPhoneText;
	private TextView mTelPhone;
	private TextView mNoteText;
	private TextView mPublishNameText;
	private TextView mNameText;
	private TextView mPublishTimeText;
	private TextView mOrgDescText;

	private LinearLayout mDialLayout;
	private LinearLayout mSendMsgLayout;
	private LinearLayout mCollectLayout;
	private ImageView mCollectBtn;
	/**
	 * Decides both the request sent by addFavorite and the result code it reports: "1" adds a
	 * favorite, "0" cancels one. onClick sets it just before it starts the thread.
	 */
	private String favortype="0";
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Category string sent with every favorite request.
	 */
	private String collectType ="company";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.org_price_detail);

		registerFinishReceiver();
		initComponent();
	}

	private void initComponent()	{
		mOrgPrice = (OrganizationPrice) getIntent().getSerializableExtra("orgPrice");

		// mLeftBtn and mRightBtn must exist once setTitleContent returns, because both get
		// listeners on the next lines.
		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.organization_price_detail));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mImageView = (ImageView) findViewById(R.id.ticket_photo);

		mGuoGuText = (TextView)findViewById(R.id.guogu);
		mDaShangText = (TextView)findViewById(R.id.dashang);
		mXiaoShangText = (TextView)findViewById(R.id.xiaoshang);
		mQiTaText = (TextView)findViewById(R.id.qita);
		mLeftDaysText = (TextView)findViewById(R.id.left_time);
		mRateText = (TextView)findViewById(R.id.ticket_rate);
		mTaxAttrText=(TextView)findViewById(R.id.tax_attr);
		mPhoneText = (TextView)findViewById(R.id.phone);
		mTelPhone = (TextView)findViewById(R.id.tel_phone);
		mNoteText = (TextView)findViewById(R.id.note);
		mPublishNameText = (TextView)findViewById(R.id.name);
		mNameText=(TextView)findViewById(R.id.nickname);
		mPublishTimeText = (TextView)findViewById(R.id.publish_time);
		mOrgDescText = (TextView)findViewById(R.id.org_desc);

		mCollectBtn = (ImageView)findViewById(R.id.collect_icon);

		mDialLayout = (LinearLayout)findViewById(R.id.dial_layout);
		mDialLayout.setOnClickListener(this);
		mSendMsgLayout = (LinearLayout)findViewById(R.id.chat_layout);
		mSendMsgLayout.setOnClickListener(this);
		mCollectLayout = (LinearLayout)findViewById(R.id.collect_layout);
		mCollectLayout.setOnClickListener(this);

		// Runs only after every view is looked up, because it writes into those views.
		setUiValue();
	}

	/**
	 * Each field is written only when it is non-empty, so a missing value leaves the layout's
	 * default text in place.
	 */
	private void setUiValue()	{
		if (mOrgPrice != null) {
			if (!TextUtils.isEmpty(mOrgPrice.rate)) {
				mRateText.setText("单张票面" +mOrgPrice.rate);
			}
			if (!TextUtils.isEmpty(mOrgPrice.gg_r)) {
				mGuoGuText.setText(mOrgPrice.gg_r);
			}
			if (!TextUtils.isEmpty(mOrgPrice.ds_r)) {
				mDaShangText.setText(mOrgPrice.ds_r);
			}
			if (!TextUtils.isEmpty(mOrgPrice.xs_r)) {
				mXiaoShangText.setText(mOrgPrice.xs_r);
			}
			if (!TextUtils.isEmpty(mOrgPrice.qt_r)) {
				mQiTaText.setText(mOrgPrice.qt_r);
			}
			if (!TextUtils.isEmpty(mOrgPrice.rate)) {
				mRateText.setText(mOrgPrice.rate);
			}
			if (!TextUtils.isEmpty(mOrgPrice.days)) {
				mLeftDaysText.setText(mOrgPrice.days);
			}
			if (!TextUtils.isEmpty(mOrgPrice.comment)) {
				mNoteText.setText(mOrgPrice.comment);
			}
			if (!TextUtils.isEmpty(mOrgPrice.phone)) {
				mPhoneText.setText(mOrgPrice.phone);
				mTelPhone.setText(mOrgPrice.phone);
			}
			if (!TextUtils.isEmpty(mOrgPrice.name)) {
				mNameText.setText(mOrgPrice.name);
			}
			if (!TextUtils.isEmpty(mOrgPrice.companyName)) {
				mPublishNameText.setText(mOrgPrice.companyName);
			}
			if (!TextUtils.isEmpty(mOrgPrice.comment)) {
				mOrgDescText.setText(mOrgPrice.comment);
			}
			// createTime is in seconds, and multiplying by 1000L does the math in long. For
			// example, 3,000,000 seconds becomes 3,000,000,000 ms, which is past int's
			// 2,147,483,647.
			if (mOrgPrice.createTime != 0) {
				mPublishTimeText.setText(FeatureFunction.getFormatTime(mOrgPrice.createTime * 1000L, "yyyy-MM-dd HH:mm:ss"));
			}
			if(!TextUtils.isEmpty(mOrgPrice.attr)){
				mTaxAttrText.setText(mOrgPrice.attr);
			}
			//收藏
			if (mOrgPrice.collect == 1) {
				mCollectBtn.setImageResource(R.drawable.ticket_collection_d);
			} else {
				mCollectBtn.setImageResource(R.drawable.ticket_collection_n);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no "orgPrice" extra the screen shows nothing, and only the back button acts.
		if (mOrgPrice == null && v.getId() != R.id.left_btn)
			return;
		switch(v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.dial_layout: {
				if (!TextUtils.isEmpty(mOrgPrice.phone)) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call itself.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mOrgPrice.phone));
					startActivity(phoneIntent);
				} else {
					Toast.makeText(mContext, "电话号码为空，不能拨打" ,Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.chat_layout: {
				// One's own price is refused; for another user's the publisher is loaded first and
				// the chat opens from the handler.
				User login = Common.getLoginResult(mContext);
				if (login == null) {
					showToast(mContext.getString(R.string.please_login));
				} else if (login.uid.equals(mOrgPrice.uid)) {
					showToast(mContext.getString(R.string.you_cannot_chat_with_yourself));
				} else {
					// Shows the loading dialog through the handler before the thread starts. The
					// GET_USER_INFOR_SECCESS or error case then hides it.
					Message msg = new Message();
					msg.what = 11112;
					msg.obj = mContext.getString(R.string.add_more_loading);
					mHandler.sendMessage(msg);
					getUserDetail();
				}
				break;
			}
			case R.id.collect_layout: {
				// A collect value of 0 means the price is not yet a favorite, so the tap adds it.
				// Any other value cancels it. collect changes only when the handler gets a
				// success, so taps made before the reply send the same request again.
				if (mOrgPrice.collect == 0) {
					favortype="1";
					addFavorite("1");
				} else {
					favortype="0";
					addFavorite("0");
				}
				break;
			}
		}
	}
	private void addFavorite(final String type)  {
		// show progress dialog
		Message msg = new Message();
		msg.what=11112;
		msg.obj=mContext.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		new Thread() {
			public void run() {
				// The network check runs on the worker thread. Code 11306 hides the dialog and
				// shows the network-error toast.
				if (!Common.verifyNetwork(mContext)) {
					// no network
					mHandler.sendEmptyMessage(11306);
					return;
				}
				try {
					// The server reports success with code 0. That result is then split into add
					// or cancel by favortype, not by the server's answer.
					AppState app_state = Common.getThinkchatInfo().addFavorite(mOrgPrice.id,collectType, favortype);
					if (app_state != null && app_state.code==0) {
						if (favortype.equals("1")) {
							mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
						}
					} else {
						Message msg = new Message();
						msg.what = 11818;
						// The server's own errorMsg is shown if it has one. Otherwise the text
						// depends on whether the request was a cancel ("0") or an add.
						if (app_state != null && app_state.errorMsg != null && ! app_state.errorMsg.equals("")) {
							msg.obj = app_state.errorMsg;
						} else {
							if(favortype.equals("0")){
								msg.obj= mContext.getString(R.string.cancel_favorite_failed);
							}else{
								msg.obj = mContext.getString(R.string.add_favorite_failed);
							}
						}
						mHandler.sendMessage(msg);
					}
				} catch (ThinkchatException e) {
					e.printStackTrace();
					// A ThinkchatException is sent as code 11307 with the timeout text, which the
					// handler shows as a toast.
					Message msg = new Message();
					msg.what = 11307;
					msg.obj = mContext.getString(R.string.timeout);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Loads the publisher and refreshes the stored session's name and avatar; success carries the
	 * publisher to GET_USER_INFOR_SECCESS, a refusal or failure goes to 11307.
	 */
	private void getUserDetail() {
		new Thread() {
			public void run() {
				if (!Common.verifyNetwork(mContext)) {
					mHandler.sendEmptyMessage(11306);
					return;
				}
				// The message starts as failure code 11307, and only the success branch changes
				// what, so one sendMessage at the end covers every outcome.
				Message msg = new Message();
				msg.what = 11307;
				try {
					LoginResult result = Common.getThinkchatInfo().getUserDetail(mOrgPrice.uid);
					if (result != null && result.mState != null && result.mState.code == 0 && result.mUser != null) {
						// Type 100 is the private-chat type that the handler also uses to look up
						// and build the session.
						TCChatManager.getInstance().updateSessionByID(mOrgPrice.uid, 100, result.mUser.nickName, result.mUser.headsmall);
						// Sends both actions so that any registered receivers can react to the
						// changed session data.
						mContext.sendBroadcast(new Intent("com.briratro.fragment.UPDATE_COUNT_ACTION"));
						mContext.sendBroadcast(new Intent("com.briratro.action.UPDATE_SESSION_UNREAD_COUNT"));
						msg.what = GET_USER_INFOR_SECCESS;
						msg.obj = result.mUser;
					} else if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
						msg.obj = result.mState.errorMsg;
					} else {
						msg.obj = mContext.getString(R.string.load_error);
					}
				} catch (ThinkchatException e) {
					e.printStackTrace();
					msg.obj = mContext.getString(R.string.timeout);
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread with no explicit Looper, so every case below
	 * runs on the UI thread even though the senders are worker threads.
	 */
	private Handler mHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what)	{
				case 11112:
					String message = (String)msg.obj;
					showProgressDialog(message);
					break;
				// Favorite failure: shows the text from addFavorite, or a generic failure text if
				// that text is empty.
				case 11818:
					baseHideProgressDialog();
					String error_Detail = (String)msg.obj;
					if (error_Detail != null && ! error_Detail.equals("")) {
						showToast(error_Detail);
					} else {
						showToast(mContext.getString(R.string.feedback_fail));
					}
					break;
				// Used by both workers for exceptions and server refusals. An empty text falls
				// back to the timeout message.
				case 11307:	{
					baseHideProgressDialog();
					String errorInfo = (String)msg.obj;
					if (errorInfo == null || errorInfo.equals("")) {
						errorInfo = mContext.getString(R.string.timeout);
					}
					showToast(errorInfo);
					break;
				}
				case 11306:	{
					baseHideProgressDialog();
					showToast(mContext.getString(R.string.network_error));
					break;
				}
				// Hides the dialog, shows the success text, and closes the screen.
				case 11113: {
					baseHideProgressDialog();
					String message_success = mContext.getString(R.string.feedback_success);
					showToast(message_success);
					finish();
					break;
				}
				case GET_USER_INFOR_SECCESS: {
					baseHideProgressDialog();
					// An existing private session (type 100) with the publisher is reused.
					User publisher = (User) msg.obj;
					TCSession session = TCChatManager.getInstance().getSessionByID(publisher.uid, 100);
					if (session == null) {
						// No stored session exists yet, so a new one is built from the loaded
						// publisher's uid, nickname and small avatar.
						session = new TCSession();
						session.setChatType(100);
						session.setSessionName(publisher.nickName);
						session.setSessionHead(publisher.headsmall);
						session.setFromId(publisher.uid);
					}
					// Opens the chat with the session and closes this screen, so going back from
					// the chat skips the detail page.
					startActivity(new Intent(mContext, ChatMainActivity.class).putExtra("session", session));
					finish();
					break;
				}
				case ADD_FAVORITE_SUCCESS: {
					hideProgressDialog();
					// Updating collect here lets the next tap send the opposite request. The
					// broadcast carries the changed price under "data" for the fragment's refresh
					// action.
					mOrgPrice.collect = 1;
					mCollectBtn.setImageResource(R.drawable.ticket_collection_d);

					Toast.makeText(mContext, mContext.getString(R.string.add_favorite_success) ,Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrgPriceFragment.ACTION_REFRESH_ORG_LOCALDATA);
					intent.putExtra("data", mOrgPrice);
					mContext.sendBroadcast(intent);
					break;
				}
				case CANCEL_FAVORITE_SUCCESS: {
					hideProgressDialog();
					// Resets collect to 0 so the next tap adds the favorite again, and broadcasts
					// the changed price the same way the add case does.
					mOrgPrice.collect = 0;
					mCollectBtn.setImageResource(R.drawable.ticket_collection_n);

					Toast.makeText(mContext, mContext.getString(R.string.cancel_favorite_success) ,Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrgPriceFragment.ACTION_REFRESH_ORG_LOCALDATA);
					intent.putExtra("data", mOrgPrice);
					mContext.sendBroadcast(intent);
					break;
				}
			}
		}
	};
}
