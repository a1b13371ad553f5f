/*
 * Screen for requesting personal, organization or enterprise verification, chosen by the "type"
 * intent extra. On creation it fetches the current verification state on a worker thread, and the
 * Handler then shows either the entry form or the state panel. Tapping one of the three photo
 * areas records which image is wanted and opens a bottom dialog offering camera or gallery.
 * Results that return with REQUEST_GET_BITMAP are decoded, shown, and saved as temporary files
 * whose paths submit() uploads. Every network call runs on its own thread and reports back only
 * through mHandler message codes, so all view changes happen on the main thread.
 */
package com.briratro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.AppState;
import com.briratro.entity.IdentificationState;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.IDCardCheck;
import com.briratro.net.ThinkchatException;

import java.text.ParseException;

/**
 * Background work never touches views directly; each worker posts a Message whose what code
 * selects the UI reaction in mHandler.
 */
public class IdentificaionActivity extends PhotoBaseActivity implements OnClickListener {
	/**
	 * Carries an IdentificationState from getIdentificationState to the handler, which passes it
	 * to upateState.
	 */
	public static final int MSG_STATE = 10112;
	/**
	 * Sent by submit's worker when the server answers with code 0; the handler switches the screen
	 * to the under-review panel.
	 */
	public static final int MSG_IDENTI_SUCCESS = 10113;
	private RelativeLayout mIDcardFrontLayout;
	private RelativeLayout mIDcardBackLayout;
	private RelativeLayout mLicensephotoLayout;
	private ImageView mIDcardFrontView;
	private ImageView mIDcardBackView;
	private ImageView mLicensePhotoView;
	private EditText mOrgName;
	private EditText mOrgSimpleName;
	private EditText mOrgDesc;
	private EditText mAddress;
	private EditText mContact;
	private EditText mMobile;
	private EditText mPhone;
	private EditText mIdentifi;
	private EditText mQQ;
	private LinearLayout mIdentificationLayout;
	private LinearLayout mIdentificationStateLayout;
	private TextView mSubmitView;
	private TextView mIdentificationView;
	private TextView mResultView;
	private TextView mStateTipTextView;
	private Button mReSumbitBtn;

	private String mIDcardFrontPath;
	private String mIDcardBackPath;
	private String mBusinessLicensePath;
	/**
	 * Holds whichever image was decoded last; the three picture types share it, so it is replaced
	 * on every pick.
	 */
	private Bitmap mBitmap;
	private static final int REQUEST_GET_URI = 101;
	public static final int REQUEST_GET_BITMAP = 124;
	private static final int REQUEST_GET_PHOTO_BITMAP = 125;
	/**
	 * Static and not final: onClick overwrites it before each dialog, and the camera button reads
	 * it only when tapped, so the name matches the last photo area pressed.
	 */
	private static String TEMP_FILE_NAME = "sell_ticket_photo.jpg";
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	/**
	 * Set in onClick and read in onActivityResult to decide which view and path field receive the
	 * returned image.
	 */
	private int picType = 1; //1 执照， 2 身份证正面 3 身份证反面
	/**
	 * Read from the intent in initComponent; any value other than 0 makes the organization fields
	 * and business license required in submit.
	 */
	private int mPageType = 0; // 0 个人认证 1 机构认证 2 企业认证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =this;
		// initComponent binds the views that mHandler later changes, so it has to run before
		// getIdentificationState starts the worker that posts to the handler.
		setContentView(R.layout.identification);
		registerFinishReceiver();
		initComponent();
		getIdentificationState();
	}

	private void initComponent() {
		// A missing extra gives 0, the personal case, which hides the organization rows and the
		// license photo. Values other than 0, 1 or 2 leave the title empty and every row visible.
		mPageType = this.getIntent().getIntExtra("type", 0);
		String title = "";
		if(mPageType == 0) {
			title = mContext.getString(R.string.person_identification);
			findViewById(R.id.org_name_layout).setVisibility(View.GONE);
			findViewById(R.id.org_simple_layout).setVisibility(View.GONE);
			findViewById(R.id.org_desc_layout).setVisibility(View.GONE);
			findViewById(R.id.addr_layout).setVisibility(View.GONE);
			findViewById(R.id.business_license_layout).setVisibility(View.GONE);
		} else if(mPageType == 1) {
			title = mContext.getString(R.string.organization_identification);
		} else if(mPageType == 2) {
			title = mContext.getString(R.string.enterprise_identification);
		}
		setTitleContent(R.drawable.back_btn, R.drawable.title_complete_btn, title);
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// The license layout gets a listener even in the personal case, but it is GONE there and
		// cannot be tapped.
		mIDcardFrontLayout = (RelativeLayout) findViewById(R.id.idcard_front_layout);
		mIDcardFrontLayout.setOnClickListener(this);
		mIDcardBackLayout = (RelativeLayout) findViewById(R.id.idcard_back_layout);
		mIDcardBackLayout.setOnClickListener(this);
		mLicensephotoLayout = (RelativeLayout) findViewById(R.id.business_license_layout);
		mLicensephotoLayout.setOnClickListener(this);	

		mIDcardFrontView = (ImageView) findViewById(R.id.idcard_front);
		mIDcardBackView = (ImageView) findViewById(R.id.idcard_back);
		mLicensePhotoView = (ImageView) findViewById(R.id.business_license);
		mOrgName = (EditText) findViewById(R.id.org_name);
		mOrgSimpleName = (EditText) findViewById(R.id.org_simple);
		mOrgDesc = (EditText) findViewById(R.id.org_desc);
		mAddress = (EditText) findViewById(R.id.addr);
		mContact = (EditText) findViewById(R.id.contact_name);
		mMobile = (EditText) findViewById(R.id.contact_phone);
		mPhone = (EditText) findViewById(R.id.telphone);
		mIdentifi = (EditText) findViewById(R.id.idcard);
		mQQ = (EditText) findViewById(R.id.qq);

		mIdentificationLayout = (LinearLayout) findViewById(R.id.identification_layout);
		mIdentificationStateLayout = (LinearLayout) findViewById(R.id.identification_state_layout);
		mSubmitView = (TextView) findViewById(R.id.submit);
		mIdentificationView = (TextView) findViewById(R.id.identification);
		mResultView = (TextView) findViewById(R.id.result);
		mStateTipTextView = (TextView) findViewById(R.id.state_tip_text);

		mReSumbitBtn = (Button) findViewById(R.id.resubmit_btn);
		mReSumbitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.business_license_layout:
			// picType and TEMP_FILE_NAME are both set before the dialog opens, because the image
			// result may arrive much later and is routed by these two values.
			picType = 1;
			TEMP_FILE_NAME = "business_license.jpg";
			showPicDialog(mContext);
			break;
		case R.id.idcard_front_layout:
			picType = 2;
			TEMP_FILE_NAME = "idcard_front.jpg";
			showPicDialog(mContext);
			break;
		case R.id.idcard_back_layout:
			picType = 3;
			TEMP_FILE_NAME = "idcard_back.jpg";
			showPicDialog(mContext);
			break;
		// Puts the form back after a rejection: the submit indicator is highlighted again, the
		// result indicator is reset, and the complete button reappears so submit() can be called.
		case R.id.resubmit_btn:
			mSubmitView.setBackgroundResource(R.drawable.identification);
			mResultView.setBackgroundResource(R.drawable.un_identification);
			mIdentificationLayout.setVisibility(View.VISIBLE);
			mIdentificationStateLayout.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.left_btn:
			finish(); 
			break;
		case R.id.right_btn:
			this.submit();
			break;
		default :
			break;
		}

	}
	
	private void submit() {
		// The inputs are copied into final locals on the main thread so the worker below uses
		// these snapshots instead of reading the EditTexts off the UI thread.
		final String name = mOrgName.getText().toString().trim();
		final String simplename = mOrgSimpleName.getText().toString().trim();
		final String introduce = mOrgDesc.getText().toString().trim();
		final String address = mAddress.getText().toString().trim();
		final String contact = mContact.getText().toString().trim();
		final String mobile = mMobile.getText().toString().trim();
		final String phone = mPhone.getText().toString().trim();
		final String identifi = mIdentifi.getText().toString().trim();
		final String qq = mQQ.getText().toString().trim();
		// Checks stop at the first failure and show one toast. The four organization fields count
		// only when mPageType is not 0, contact and mobile are always required, and phone and QQ
		// are never checked.
		if(mPageType != 0 && TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, "请输入机构名称", Toast.LENGTH_SHORT).show();
		} else if(mPageType != 0 && TextUtils.isEmpty(simplename)) {
			Toast.makeText(mContext, "请输入机构简称", Toast.LENGTH_SHORT).show();
		} else if(mPageType != 0 && TextUtils.isEmpty(introduce)) {
			Toast.makeText(mContext, "请输入机构简介", Toast.LENGTH_SHORT).show();
		} else if(mPageType != 0 && TextUtils.isEmpty(address)) {
			Toast.makeText(mContext, "请输入地址", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(contact)) {
			Toast.makeText(mContext, "请输入联系人", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(mobile)) {
			Toast.makeText(mContext, "请输入联系手机", Toast.LENGTH_SHORT).show();
		} else if(!FeatureFunction.isMobileNum(mobile)) {
			Toast.makeText(mContext, "请输入有效的联系手机", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// IDCardValidate reports its result as a message, so the number is accepted only
				// when the returned text equals the validity message exactly. An empty number goes
				// through the same check, and a ParseException is treated as invalid.
				if(!IDCardCheck.IDCardValidate(identifi).equals("该身份证有效")) {
					Toast.makeText(mContext, "请输入有效的身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				Toast.makeText(mContext, "请输入有效的身份证号码", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}
			// Photos are checked only after the text fields pass. The license is required only for
			// non-personal pages, and both ID card sides are always required.
			if(mPageType != 0 && TextUtils.isEmpty(mBusinessLicensePath)) {
				Toast.makeText(mContext, "请选择营业执照", Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(mIDcardFrontPath)) {
				Toast.makeText(mContext, "请选择身份证正面", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(mIDcardBackPath)) {
				Toast.makeText(mContext, "请选择身份证背面", Toast.LENGTH_SHORT).show();
			} else {
				if(!Common.verifyNetwork(mContext)) {
					Toast.makeText(mContext, mContext.getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Code 11112 shows the progress dialog with the loading text before the thread
					// starts. Every outcome of the worker posts a code whose handler case hides it
					// again.
					Message message = new Message();
					message.what = 11112;
					message.obj = mContext.getString(
							R.string.add_more_loading);
					mHandler.sendMessage(message);
					new Thread() {
						@Override
						public void run() {
							try {
								// The photo path fields are read when this line runs on the worker
								// thread, not when submit was called.
								AppState state = Common.getThinkchatInfo().submitIdentification(name, simplename,introduce,address,
										contact,mobile,phone,identifi,qq, mBusinessLicensePath, mIDcardFrontPath, mIDcardBackPath);
								// A null state or a non-zero code both count as failure. The
								// server's errorMsg is used when it is non-empty, otherwise a
								// fixed failure text.
								if (state !=null && state.code == 0) {
									Message message = new Message();
									message.what = MSG_IDENTI_SUCCESS;
									message.obj = state;
									mHandler.sendMessage(message);
								} else {
									Message msg = new Message();
									msg.what = 11818;
									if(state != null && state.errorMsg != null && !state.errorMsg.equals("")) {
										msg.obj = state.errorMsg;
									} else {
										msg.obj = "提交失败";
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
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is tied to the main
	 * looper and can change views safely for messages posted from worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATE:
				// Each response case calls baseHideProgressDialog, even when no dialog was shown,
				// as with the initial state fetch.
				baseHideProgressDialog();
				IdentificationState state = (IdentificationState)msg.obj;
				upateState(state);
				break;
			case MSG_IDENTI_SUCCESS:
				baseHideProgressDialog();
				// After a successful submit, the form is replaced by the state panel marked as
				// under review, and the submit and resubmit buttons stay hidden.
				mIdentificationLayout.setVisibility(View.GONE);
				mIdentificationStateLayout.setVisibility(View.VISIBLE);
				mIdentificationView.setBackgroundResource(R.drawable.identification);
				mSubmitView.setBackgroundResource(R.drawable.un_identification);
				mStateTipTextView.setText("资料审核中");
				mReSumbitBtn.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.GONE);
				break;
			case 11112: // show progress dialog
				// 11112 is the only case that opens the progress dialog; obj must be the String
				// message to display.
				String dialogMsg = (String)msg.obj;
				showProgressDialog(dialogMsg);
				break;
			case 11113: // feedback sent
				baseHideProgressDialog();
				String successPrompt = mContext.getString(
						R.string.feedback_success);
				showToast(successPrompt);
				// Success from feedback() closes the whole activity after the toast.
				finish();
				break;
			case 11306: // no network
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
				break;
			case 11307: // request timed out
				baseHideProgressDialog();
				String timeoutDetail = (String) msg.obj;
				// A missing or empty message falls back to the timeout resource string.
				if(timeoutDetail == null || timeoutDetail.equals("")) {
					timeoutDetail = mContext.getString(
									R.string.timeout);
				}
				showToast(timeoutDetail);
				break;
			case 11818: // server reported an error
				baseHideProgressDialog();			
				String error_Detail = (String) msg.obj;
				// getIdentificationState posts an empty obj when the server gives no errorMsg, so
				// that failure ends up showing the feedback_fail text.
				if(error_Detail == null || error_Detail.equals("")) {
					showToast(mContext.getString(R.string.feedback_fail));
				} else {
					showToast(error_Detail);					
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Maps the server's state text to one of four layouts by exact string match. Any other text
	 * changes no view, leaving the layout's default visibility.
	 */
	private void upateState(IdentificationState state) {

		if(state.state.equals("未认证")) {
			mSubmitView.setBackgroundResource(R.drawable.identification);
			mIdentificationLayout.setVisibility(View.VISIBLE);	
		} else if(state.state.equals("审核中")) {
			mIdentificationView.setBackgroundResource(R.drawable.identification);
			mIdentificationStateLayout.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.GONE);
		} else if(state.state.equals("通过")) {
			mResultView.setBackgroundResource(R.drawable.identification);
			mIdentificationStateLayout.setVisibility(View.VISIBLE);
			mStateTipTextView.setText("恭喜您, 审核通过");
			mRightBtn.setVisibility(View.GONE);
		} else if(state.state.equals("未通过")) {			
			mResultView.setBackgroundResource(R.drawable.identification);
			mIdentificationStateLayout.setVisibility(View.VISIBLE);
			mReSumbitBtn.setVisibility(View.VISIBLE);
			String result = "很遗憾, 审核未通过";
			if (!TextUtils.isEmpty(state.reason)) {
				result += "原因: ";
				result += state.reason;
			}
			mStateTipTextView.setText(result);
			mRightBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without a network connection no thread starts and 11306 only shows a network toast; the
	 * panels stay as the layout defines them.
	 */
	private void getIdentificationState() {
		if (!Common.verifyNetwork(mContext)) {
			mHandler.sendEmptyMessage(11306);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						IdentificationState state = Common.getThinkchatInfo().getIdentificationState();
						// The success and error data are nested in state.mState, unlike submit and
						// feedback, which receive an AppState directly.
						if (state != null && state.mState.code == 0) {
							Message message = new Message();
							message.what = MSG_STATE;
							message.obj = state;
							mHandler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (state != null && state.mState.errorMsg != null
									&& !state.mState.errorMsg.equals("")) {
								msg.obj = state.mState.errorMsg;
							} else {
								msg.obj = "";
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
				}
			}.start();
		}
	}

	/**
	 * Same pattern as submit without a progress dialog: on code 0 it posts 11113, which shows the
	 * success toast and finishes the activity.
	 */
	private void feedback(final String content) {
		if (!Common.verifyNetwork(mContext)) {
			mHandler.sendEmptyMessage(11306);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						AppState state = Common.getThinkchatInfo().feedback(
								content);
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								msg.obj = state.errorMsg;
							} else {
								msg.obj = mContext
										.getString(R.string.feedback_fail);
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
				}
			}.start();
		}
	}
	
	@SuppressWarnings("static-access")
	private void showPicDialog(Context context) {
		// The dialog is built fresh on each call, and its buttons close over dlg so each one
		// dismisses this instance before acting.
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater)context.
				getSystemService(context.LAYOUT_INFLATER_SERVICE)).
		inflate(R.layout.choose_picture_dialog, null);
		// An oversized minimum width makes the sheet take the full width the window allows.
		layout.setMinimumWidth(10000);
		Button camera = (Button)layout.findViewById(R.id.camera);
		Button gallery = (Button)layout.findViewById(R.id.gallery);
		Button cancel = (Button)layout.findViewById(R.id.cancelbtn);
		camera.setText(mContext.getString(R.string.camera));
		gallery.setText(mContext.getString(R.string.gallery));
		cancel.setText(mContext.getString(R.string.cancel));
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Passes the current TEMP_FILE_NAME, which onClick set for the photo area that
				// opened this dialog.
				getImageFromCamera(TEMP_FILE_NAME);
			}
		});
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromGallery();
			}
		});			
		cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancelling only dismisses the dialog; picType and TEMP_FILE_NAME keep the values
                // set for this photo area.
                dlg.dismiss();
            }
        });
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity anchors the sheet to the bottom edge; the attributes are applied through
		// onWindowAttributesChanged before the content is set and shown.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult", "requestCode = "+requestCode);
		switch (requestCode) {
		// The chosen image arrives as a file path in the "path" extra; an empty or null path
		// changes nothing.
		case REQUEST_GET_BITMAP : 
			if(resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if(path != null && !path.equals("")) {
					if(picType == 1) {
						// Each branch decodes the file, clears the view before setting the new
						// bitmap, and saves a copy under a fixed name per type. The returned path
						// is what submit checks and uploads, so picking the same type again
						// replaces the earlier choice.
						mBitmap =  BitmapFactory.decodeFile(path);
						mLicensePhotoView.setImageBitmap(null);
						mLicensePhotoView.setImageBitmap(mBitmap);
						mBusinessLicensePath = FeatureFunction.saveTempBitmap(mBitmap, "business_license.jpg");
					} else if(picType == 2) {
						mBitmap =  BitmapFactory.decodeFile(path);
						mIDcardFrontView.setImageBitmap(null);
						mIDcardFrontView.setImageBitmap(mBitmap);
						mIDcardFrontPath = FeatureFunction.saveTempBitmap(mBitmap, "idcard_front.jpg");
					} else if(picType == 3) {
						mBitmap =  BitmapFactory.decodeFile(path);
						mIDcardBackView.setImageBitmap(null);
						mIDcardBackView.setImageBitmap(mBitmap);
						mIDcardBackPath = FeatureFunction.saveTempBitmap(mBitmap, "idcard_back.jpg");
					}
				}
			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if (resultCode == RESULT_OK) {
				// Camera and gallery results go to the base class's doChoose; the first argument
				// is false for the camera and true for the gallery.
				doChoose(false, data,false, "", 0, 0);
			}
			break;
		case REQUEST_GET_URI:
			if (resultCode == RESULT_OK) {
				doChoose(true, data, false, "", 0, 0);
			}
			break;
		}

		// Called for every request code, including those handled above, so the base activity also
		// sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
