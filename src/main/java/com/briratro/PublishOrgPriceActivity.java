/*
 * Shows a form for publishing an organization's price quote, fills the contact fields from the
 * stored login, and sends the entries to the server on a background thread. Tapping the ticket
 * attribute field opens a bottom dialog of four fixed choices, and the picked id is kept in attr.
 * The complete button runs checkEdit, which validates the fields in a fixed order and then calls
 * publishOrgPrice. The worker reports back only through mHandler, which shows toasts on the UI
 * thread and, on success, broadcasts a refresh action for OrgPriceFragment and closes the screen.
 * mIsSubmitting is shared between the UI thread and the worker.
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

import com.briratro.Fragment.OrgPriceFragment;
import com.briratro.adapter.BaseEntityAdapter;
import com.briratro.entity.AppState;
import com.briratro.entity.BaseEntity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

public class PublishOrgPriceActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mGuoGuEdit;
	private EditText mDaShangEdit;
	private EditText mXiaoShangEdit;
	private EditText mQiTaEdit;
	private TextView mPhoneText;
	private TextView mOrgText;
	private TextView mPublishNameText;
	private EditText mLeftDaysEdit;
	private EditText mRateEdit;
	private EditText mNoteEdit;
	private TextView mTicketAttrText;

	/**
	 * Result of Common.getLoginResult; when it is null the name, phone and org views keep their
	 * layout text, so checkEdit rejects an empty org or phone.
	 */
	private User login;
	private List<BaseEntity> mFilterList;
	/**
	 * Id of the last entry picked in the ticket attribute dialog; it stays null until a pick is
	 * made and is passed to publishOrgPrice as it is.
	 */
	String attr;
	/**
	 * Built while the activity is constructed, so it runs on the UI thread and lets the worker
	 * thread show toasts and finish the activity. Each result case hides the progress dialog
	 * first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String dialogMsg_0 = (String) msg.obj;
				showProgressDialog(dialogMsg_0);
				break;

			case 11307:
				baseHideProgressDialog();
				String error_Timeout = (String) msg.obj;
				// Falls back to the generic timeout text when the message carries none.
				if (error_Timeout == null || error_Timeout.equals("")) {
					error_Timeout = mContext.getString(R.string.timeout);
				}
				showToast(error_Timeout);
				break;
			case 11306:
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
				break;

			case 11818:
				baseHideProgressDialog();
				String error_Detail = (String) msg.obj;
				// An empty detail only hides the dialog and shows no toast.
				if (error_Detail != null && !error_Detail.equals("")) {
					showToast(error_Detail);
				}
				break;

			case 11113:
				baseHideProgressDialog();
				String successPrompt = PublishOrgPriceActivity.this.mContext
						.getString(R.string.publish_org_price_success);
				showToast(successPrompt);
				// Broadcast before finish so the org price list reloads and shows the new entry.
				mContext.sendBroadcast(new Intent(
						OrgPriceFragment.ACTION_REFRESH_ORG_LIST));
				finish();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initComponent, because every later string lookup, the login read and the
		// dialogs use mContext.
		mContext = this;
		setContentView(R.layout.publish_org_price);
		registerFinishReceiver();
		initComponent();
	}

	private void initComponent() {
		login = Common.getLoginResult(mContext);

		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn,
				mContext.getString(R.string.publish_organization_price));
		// The title buttons reach onClick, where left_btn closes the screen and right_btn runs
		// checkEdit.
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mGuoGuEdit = (EditText) findViewById(R.id.guogu);
		mDaShangEdit = (EditText) findViewById(R.id.dashang);
		mXiaoShangEdit = (EditText) findViewById(R.id.xiaoshang);
		mQiTaEdit = (EditText) findViewById(R.id.qita);

		mLeftDaysEdit = (EditText) findViewById(R.id.left_time);
		mRateEdit = (EditText) findViewById(R.id.ticket_rate);
		mPhoneText = (TextView) findViewById(R.id.phone);
		mNoteEdit = (EditText) findViewById(R.id.note);
		mOrgText = (TextView) findViewById(R.id.org);
		mPublishNameText = (TextView) findViewById(R.id.name);
		mTicketAttrText = (TextView) findViewById(R.id.ticket_attr);
		mTicketAttrText.setOnClickListener(this);

		if (login != null) {
			if (login.userType != 1 && login.userType != 0) {

				mPublishNameText.setText(login.nickName);
			} else {
				mPublishNameText.setText(login.nickName);
			}
			// Phone and org are read-only TextViews filled here from the login, so checkEdit can
			// only fail on them when login is null or its fields are empty.
			mPhoneText.setText(login.phone);
			mOrgText.setText(login.company);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_attr:
			// The list is rebuilt on each tap; the ids "0" to "3" become attr when an entry is
			// picked.
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("0", "纸银"));
			mFilterList.add(new BaseEntity("1", "电银"));
			mFilterList.add(new BaseEntity("2", "纸商"));
			mFilterList.add(new BaseEntity("3", "电商"));
			// Type 1 selects the branch in onItemClick that writes both mTicketAttrText and attr.
			showFilterDialog(mContext, mFilterList, 1);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			checkEdit();
			break;
		}
	}

	private void showFilterDialog(Context context,
			final List<BaseEntity> entities, final int type) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.friend_list_dialog, null);
		layout.setMinimumWidth(10000);
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dlg.dismiss();
				// The dialog closes on any tap, but only type 1 changes the display text and attr.
				if (entities.get(position) != null && type == 1) {
					mTicketAttrText.setText(entities.get(position).name);
					attr = entities.get(position).id;
				}
			}
		});

		final BaseEntityAdapter adapter = new BaseEntityAdapter(mContext,
				entities);
		listView.setAdapter(adapter);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(mContext.getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Anchor the dialog at the bottom of the screen
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Tapping outside the dialog or pressing back closes it and leaves attr unchanged.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Set on the UI thread before the worker starts and cleared by the worker when the publish
	 * request ends, so further taps on the complete button are ignored while it is in flight.
	 */
	boolean mIsSubmitting = false;

	private void checkEdit() {
		if (mIsSubmitting) {
			return;
		}

		// Every value is trimmed, so input made only of spaces counts as empty below.
		String org = mOrgText.getText().toString().trim();
		String guogu = mGuoGuEdit.getText().toString().trim();
		String dashang = mDaShangEdit.getText().toString().trim();
		String xiaoshang = mXiaoShangEdit.getText().toString().trim();
		String qita = mQiTaEdit.getText().toString().trim();
		String phone = mPhoneText.getText().toString().trim();
		String note = mNoteEdit.getText().toString().trim();
		String rate = mRateEdit.getText().toString().trim();
		String leftday = mLeftDaysEdit.getText().toString().trim();
		mPublishNameText.getText().toString().trim();

		// Checks run in this order and only the first failure shows a toast; with both rate and
		// guogu empty, only the rate prompt appears. leftday is compared as a string, so "0" is
		// rejected but "00" passes. The note is optional, and one of 51 characters is rejected.
		if (TextUtils.isEmpty(rate)) {
			showToast("请输入单张票面");
		} else if (TextUtils.isEmpty(guogu)) {
			showToast(mContext.getString(R.string.please_input_guogu_rate));
		} else if (TextUtils.isEmpty(dashang)) {
			showToast(mContext.getString(R.string.please_input_dashang_rate));
		} else if (TextUtils.isEmpty(xiaoshang)) {
			showToast(mContext.getString(R.string.please_input_xiaoshang_rate));
		} else if (TextUtils.isEmpty(qita)) {
			showToast(mContext.getString(R.string.please_input_qita_rate));
		} else if (TextUtils.isEmpty(leftday) || leftday.equals("0")) {
			showToast(mContext.getString(R.string.please_input_qixian));
		} else if (TextUtils.isEmpty(org)) {
			showToast(mContext.getString(R.string.please_input_company_name));
		} else if (TextUtils.isEmpty(phone)) {
			showToast(mContext.getString(R.string.please_input_ticket_phone));
		} else if (!TextUtils.isEmpty(note) && note.length() > 50) {
			showToast("备注不能超过50个字");
		} else {
			publishOrgPrice(attr, guogu, dashang, xiaoshang, qita, phone,
					rate, note, leftday, org);
		}

	}

	private void publishOrgPrice(final String attr, final String guogu,
			final String dashang, final String xiaoshang, final String qita,
			final String phone, final String rate, final String note,
			final String leftday, final String companyName) {
		// With no network the handler shows the network error toast; mIsSubmitting stays false, so
		// the user can tap complete again.
		if (!Common.verifyNetwork(mContext)) {
			mHandler.sendEmptyMessage(11306);
			return;
		}

		// Set before the thread starts, so a second tap on complete returns from checkEdit at
		// once.
		mIsSubmitting = true;
		new Thread() {

			@Override
			public void run() {
				AppState serResult;
				Message tmpMsg;
				try {
					serResult = Common.getThinkchatInfo().publishOrgPrice(
							attr, guogu, dashang, xiaoshang, qita, phone, rate,
							note, leftday, companyName);
					// Cleared before the result is posted, so after a failure toast the form can
					// be submitted again.
					mIsSubmitting = false;
					// Code 0 counts as success; a null result or any other code posts 11818 with
					// the server errorMsg, or the generic failure text when that is null or empty.
					if (serResult != null && serResult.code == 0) {
						mHandler.sendEmptyMessage(11113);
					} else {
						tmpMsg = new Message();
						tmpMsg.what = 11818;
						if (serResult != null && serResult.errorMsg != null
								&& !serResult.errorMsg.equals("")) {
							tmpMsg.obj = serResult.errorMsg;
						} else {
							tmpMsg.obj = mContext
									.getString(R.string.publish_org_price_failed);
						}
						mHandler.sendMessage(tmpMsg);
					}
				} catch (ThinkchatException e) {
					// A ThinkchatException is shown to the user as the timeout message through the
					// 11307 case.
					mIsSubmitting = false;
					e.printStackTrace();
					tmpMsg = new Message();
					tmpMsg.what = 11307;
					tmpMsg.obj = PublishOrgPriceActivity.this.mContext
							.getString(R.string.timeout);
					mHandler.sendMessage(tmpMsg);

				}
			}
		}.start();
	}

}
