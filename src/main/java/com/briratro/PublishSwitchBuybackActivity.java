/*
 * Collects and submits a listing form whose page kind comes from the "ticketType" intent extra:
 * SWITCH_NOTE sets type 1, and any other value sets type 2. Tapping the type, direction or attr
 * text opens a bottom-anchored list dialog. A pick there stores the row's id in kind, dir or attr
 * and shows the row's name. The complete button runs checkEdit, which validates the fields and
 * hands them to publishSwitchBuyback. That call runs on a new thread and reports back only by
 * posting codes to mHandler, which toasts on the UI thread and, on success, broadcasts a
 * list-refresh action and finishes.
 */
package com.briratro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.Fragment.BuyBackFragment;
import com.briratro.Fragment.SwitchNoteFragment;
import com.briratro.adapter.BaseEntityAdapter;
import com.briratro.entity.AppState;
import com.briratro.entity.BaseEntity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

public class PublishSwitchBuybackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the values expected in the "ticketType" extra. SWITCH_NOTE is compared in
	 * initComponent and BUY_BACK in onClick and mHandler; neither is sent to the server, which
	 * gets type instead.
	 */
	public static final int SWITCH_NOTE = 7901; // 换汇
	public static final int BUY_BACK = 7902; // 回购

	/**
	 * The three selections hold the id of the picked list entry, not its shown name, and stay null
	 * until a row is picked in showFilterDialog; checkEdit requires dir and kind but does not
	 * check attr.
	 */
	private String dir; // 方向
	private String kind; // 类型
	private String attr; // 纸商/电商
	private int mPageType = 0;

	private EditText mTicketCountEdit;
	private EditText mRateEdit;
	private TextView mPhoneText;
	private TextView mPublishNameText;

	private EditText mNoteEdit;
	private EditText mLeftDaysEdit;
	private TextView mTicketTypeText;
	private TextView mTicketDirText;
	private TextView mTicketAttrText;
	private TextView mOrgText;

	/**
	 * A fresh list is built on every selector tap, so this holds only the entries of the dialog
	 * opened last.
	 */
	private List<BaseEntity> mFilterList;
	/**
	 * These tags are passed to showFilterDialog to say which of kind, dir or attr a picked row
	 * fills.
	 */
	private final int FILTER_TYPE = 1;
	private final int FILTER_DIR = 2;
	private final int FILTER_ATTR = 3;
	private int filterType = FILTER_TYPE;

	/**
	 * Set once in initComponent from mPageType and sent as the first argument of the publish call.
	 */
	private int type = 1; // 换汇 1 回购 2
	private User login;
	TextView mLeftTimeTipText;
	private TextView mArriveTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext must be set before initComponent, which reads the login and string resources
		// through it.
		mContext = this;
		setContentView(R.layout.publish_switch_buyback);
		registerFinishReceiver();
		initComponent();
	}

	private void initComponent() {
		// When login is null the name, phone and org views keep their layout text, and an empty
		// phone then fails validation in checkEdit.
		login = Common.getLoginResult(mContext);
		mPageType = getIntent().getIntExtra("ticketType", 0);
		mLeftTimeTipText = (TextView) findViewById(R.id.left_time_time_hint);
		String title;
		// Any extra other than SWITCH_NOTE, including the default 0, takes the buyback title and
		// relabels the left-days hint.
		if (mPageType == SWITCH_NOTE) {
			type = 1;
			title = mContext.getString(R.string.publish_switch_note);
		} else {
			title = mContext.getString(R.string.publish_buy_back);
			type = 2;
			mLeftTimeTipText.setText("期限");
		}

		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mTicketTypeText = (TextView) findViewById(R.id.type);
		mTicketTypeText.setOnClickListener(this);
		mTicketDirText = (TextView) findViewById(R.id.dir);
		mTicketDirText.setOnClickListener(this);
		mPublishNameText = (TextView) findViewById(R.id.name);
		mLeftDaysEdit = (EditText) findViewById(R.id.left_time);
		mTicketCountEdit = (EditText) findViewById(R.id.ticket_count);
		mRateEdit = (EditText) findViewById(R.id.rate);
		mPhoneText = (TextView) findViewById(R.id.phone);
		mNoteEdit = (EditText) findViewById(R.id.note);
		mOrgText = (TextView) findViewById(R.id.org);
		mTicketAttrText = (TextView) findViewById(R.id.ticket_attr);
		mTicketAttrText.setOnClickListener(this);

		if (login != null) {
			if (login.userType == 1 || login.userType == 0) {
				mPublishNameText.setText(login.nickName);
			} else {
				mPublishNameText.setText(login.nickName);
			}
			mPhoneText.setText(login.phone);
			mOrgText.setText(login.company);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each selector case sets filterType and builds its entry list; the id strings are what
		// get sent, and the names are only displayed.
		case R.id.ticket_attr:
			filterType = FILTER_ATTR;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("0", "纸银"));
			mFilterList.add(new BaseEntity("1", "电银"));
			mFilterList.add(new BaseEntity("2", "纸商"));
			mFilterList.add(new BaseEntity("3", "电商"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.type:
			filterType = FILTER_TYPE;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("1", "纸银国股"));
			mFilterList.add(new BaseEntity("2", "纸银大商"));
			mFilterList.add(new BaseEntity("3", "纸银小商"));
			mFilterList.add(new BaseEntity("4", "纸银其他"));
			mFilterList.add(new BaseEntity("5", "电银国股"));
			mFilterList.add(new BaseEntity("6", "电银大商"));
			mFilterList.add(new BaseEntity("7", "电银小商"));
			mFilterList.add(new BaseEntity("8", "电银其他"));
			mFilterList.add(new BaseEntity("9", "商业汇票"));

			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.dir:
			filterType = FILTER_DIR;
			mFilterList = new ArrayList<BaseEntity>();
			// Direction ids are "0" and "1" on both pages; only the labels depend on whether the
			// page is BUY_BACK.
			if (mPageType == BUY_BACK) {
				mFilterList.add(new BaseEntity("0", "正回购"));
				mFilterList.add(new BaseEntity("1", "逆回购"));
			} else {
				mFilterList.add(new BaseEntity("0", "买入"));
				mFilterList.add(new BaseEntity("1", "卖出"));
			}
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			checkEdit();
			break;
		}
	}

	/**
	 * This flag is set on the UI thread before the worker starts and cleared when the publish call
	 * returns or throws, and taps on the complete button return early while it is true.
	 */
	boolean mIsSubmitting = false;

	private void checkEdit() {
		if (mIsSubmitting) {
			return;
		}
		String price = mTicketCountEdit.getText().toString().trim();
		String phone = mPhoneText.getText().toString().trim();
		String note = mNoteEdit.getText().toString().trim();
		String rate = mRateEdit.getText().toString().trim();
		String leftday = mLeftDaysEdit.getText().toString().trim();
		String companyName = mOrgText.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure, so one tap shows at most one
		// toast; with dir picked but kind unset, for example, the type prompt shows and nothing is
		// sent.
		if (TextUtils.isEmpty(dir)) {
			showToast(mContext.getString(R.string.please_input_dir));
		} else if (TextUtils.isEmpty(kind)) {
			showToast(mContext.getString(R.string.please_input_type));
		} else if (TextUtils.isEmpty(leftday) || leftday.equals("0")) {
			showToast(mContext.getString(R.string.please_input_left_days));
		} else if (TextUtils.isEmpty(price)) {
			showToast(mContext.getString(R.string.please_input_ticket_price));
		} else if (TextUtils.isEmpty(rate)) {
			showToast(mContext.getString(R.string.please_input_year_rate));
		} else if (TextUtils.isEmpty(phone)) {
			showToast(mContext.getString(R.string.please_input_ticket_phone));
		} else if (!TextUtils.isEmpty(note) && note.length() > 50) {
			showToast("备注不能超过50个字");
		} else {
			// The price argument is the trimmed text of the ticket count field.
			publishSwitchBuyback(dir, kind, price, phone, rate, note, leftday,
					companyName);
		}
	}

	private void publishSwitchBuyback(final String dir, final String kind,
			final String price, final String phone, final String rate,
			final String note, final String leftday, final String companyName) {
		// Without network the flag is never set and code 11306 is posted, so the button stays
		// usable.
		if (Common.verifyNetwork(mContext)) {
			mIsSubmitting = true;
			new Thread() {
				public void run() {
					try {
						// type and attr are read from the fields at send time rather than passed
						// in, so attr is null here if no attr row was picked.
						AppState state = Common.getThinkchatInfo()
								.publishSwitchBuyBack(type, dir, kind, attr,
										price, phone, rate, note, leftday,
										companyName);

						mIsSubmitting = false;
						// A null state and a non-zero code both count as failure. A blank errorMsg
						// leaves msg.obj null, so mHandler falls back to a page-specific text:
						// code 5 with errorMsg "" on a BUY_BACK page shows the buyback-failed
						// string.
						if (state == null || state.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (null != state && null != state.errorMsg
									&& !state.errorMsg.equals("")) {
								msg.obj = state.errorMsg;
							}
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(11113);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						mIsSubmitting = false;
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	private void showFilterDialog(Context context,
			final List<BaseEntity> entities, final int type) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.friend_list_dialog, null);

		// The minimum width is far larger than a screen, so the sheet is not sized to the width of
		// its rows.
		layout.setMinimumWidth(10000);
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				dlg.dismiss();
				// The dialog is dismissed before the pick is applied; a null entry closes it
				// without changing any field.
				if (entities.get(pos) != null) {
					if (type == FILTER_TYPE) {
						mTicketTypeText
								.setText(entities.get(pos).name);
						kind = entities.get(pos).id;
					} else if (type == FILTER_DIR) {
						mTicketDirText
								.setText(entities.get(pos).name);
						dir = entities.get(pos).id;
					} else if (type == FILTER_ATTR) {
						mTicketAttrText
								.setText(entities.get(pos).name);
						attr = entities.get(pos).id;
					}
				}
			}
		});
		BaseEntityAdapter adapter = new BaseEntityAdapter(mContext,
				entities);
		listView.setAdapter(adapter);

		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(mContext.getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With BOTTOM gravity, y is an offset from the bottom edge; these values are applied
		// through onWindowAttributesChanged before the content is set.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// 设置点击外围可以使dialog消失
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String toastText = null;
			switch (msg.what) {
			case 11306:
				baseHideProgressDialog();
				toastText = mContext.getString(R.string.network_error);
				showToast(toastText);
				break;
			case 11113:
				baseHideProgressDialog();
				toastText = mContext.getString(R.string.publish_switch_note_success);
				// On success it sends the refresh action defined on BuyBackFragment or
				// SwitchNoteFragment, matching the page kind, and then closes the activity.
				if (mPageType == BUY_BACK) {
					toastText = mContext.getString(R.string.publish_buyback_success);
					mContext.sendBroadcast(new Intent(BuyBackFragment.ACTION_REFRESH_BUYBACK_LIST));
				} else {
					mContext.sendBroadcast(new Intent(SwitchNoteFragment.ACTION_REFRESH_SWITCH_LIST));
				}
				showToast(toastText);
				finish();
				break;
			case 11307:
				baseHideProgressDialog();
				toastText = (String) msg.obj;
				// The worker always puts the timeout text in obj, so this fallback matters only
				// when 11307 arrives with no text.
				if (toastText == null || toastText.equals("")) {
					toastText = mContext.getString(R.string.timeout);
				}
				showToast(toastText);
				break;
			case 11818:
				baseHideProgressDialog();
				toastText = (String) msg.obj;
				// A server errorMsg is shown as is; otherwise the failure text is chosen by page
				// kind, as on success.
				if (toastText != null && !toastText.equals("")) {
					showToast(toastText);
				} else {
					toastText = mContext.getString(R.string.publish_switch_note_failed);
					if (mPageType == BUY_BACK) {
						toastText = mContext.getString(R.string.publish_buyback_failed);
					}
					showToast(toastText);
				}
				break;
			case 11112:
				String waittingMsg = (String) msg.obj;
				showProgressDialog(waittingMsg);
				break;
			}
		}
	};
}
