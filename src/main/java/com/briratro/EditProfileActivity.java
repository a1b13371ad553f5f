/*
 * Fills a profile form from the stored login user and lets the user change it in several ways:
 * typing into fields, a picture sheet, a gender sheet, a city picker screen and a text-input
 * screen. It then validates the form and uploads it on a background thread. Results from the
 * picker screens arrive in onActivityResult, which updates the form, cityid, mBitmap and
 * mImageFilePath; checkEdit later reads those same values. The upload thread reports back by
 * posting numbered messages to mHandler, which shows or hides the progress dialog and shows
 * toasts. mType is read once in onCreate and then decides the title, the left button, back-key
 * handling, the success toast and the extra login broadcast.
 */
package com.briratro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.entity.LoginResult;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;

import java.io.File;

/**
 * Screen for editing the signed-in user's profile. With intent extra "type" 2 it becomes a
 * mandatory "complete profile" step: there is no back button, the back key is swallowed, and a
 * login-success broadcast is sent after a save.
 */
public class EditProfileActivity extends PhotoBaseActivity implements
		View.OnClickListener {

	private RelativeLayout mHeaderLayout;
	private RelativeLayout mNickNameLayout;
	private RelativeLayout mSexLayout;
	private RelativeLayout mSignLayout;

	private ImageView mHeaderView;
	private EditText mNickNameView;
	private EditText mNameView;
	private EditText mAgeView;
	private EditText mDescView;
	private EditText mCompanyView;
	private EditText mPositionView;

	private TextView mSexrView;
	private TextView mRegionView;

	/**
	 * Request codes matched in onActivityResult; SELECT_CITY_REQUEST and CONTENT_REQUEST are
	 * launched from onClick in this class.
	 */
	public static final int SELECT_CITY_REQUEST = 7101;
	private static final int CONTENT_REQUEST = 12145;

	private static final int REQUEST_GET_URI = 101;
	public static final int REQUEST_GET_BITMAP = 124;
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;

	/**
	 * The same name is used for the file deleted under the external-storage Briratro folder and
	 * for saveTempBitmap, so each new picture replaces the previous temp file of that name.
	 */
	private static final String TEMP_FILE_NAME = "header.jpg";

	private ImageLoader mImageLoader = new ImageLoader();

	/**
	 * Path of the saved picture, empty until a picture is returned; checkEdit accepts it empty
	 * only when the user already has headsmall, and onDestroy deletes the file.
	 */
	private String mImageFilePath;

	/**
	 * Owned by this activity: recycled before being replaced and again in onDestroy.
	 */
	private Bitmap mBitmap;

	private User mUser;

	/**
	 * An empty value means no region has been chosen, and checkEdit refuses to save; it is set by
	 * update from the stored user or by the city picker.
	 */
	private String cityid = "";

	/**
	 * 1 is normal editing and the default when the "type" extra is missing; 2 is complete-profile
	 * mode.
	 */
	int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mType = getIntent().getIntExtra("type", 1);

		setContentView(R.layout.edit_profile);

		initComponent();
	}

	private void initComponent() {
		String title = mContext.getString(R.string.edit_profile);
		int leftBtnSrcID = R.drawable.back_btn;
		if (mType == 2) {
			title = mContext.getString(R.string.complete_profile);
			leftBtnSrcID = 0;
		}

		// In mode 2 the left icon id is 0, but the click listener is still attached to mLeftBtn.
		setTitleContent(leftBtnSrcID, R.drawable.title_complete_btn, title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// May be null; update then leaves every field at its layout default.
		mUser = Common.getLoginResult(mContext);
		mHeaderView = (ImageView) findViewById(R.id.header);
		mNickNameView = (EditText) findViewById(R.id.nickname);
		mSexrView = (TextView) findViewById(R.id.sex);
		mAgeView = (EditText) findViewById(R.id.age);
		mNameView = (EditText) findViewById(R.id.name);
		mCompanyView = (EditText) findViewById(R.id.company_name);
		mPositionView = (EditText) findViewById(R.id.position);
		mDescView = (EditText) findViewById(R.id.desc);
		mRegionView = (TextView) findViewById(R.id.region);
		mRegionView.setOnClickListener(this);

		mHeaderLayout = (RelativeLayout) findViewById(R.id.headerlayout);
		mHeaderLayout.setOnClickListener(this);

		mNickNameLayout = (RelativeLayout) findViewById(R.id.nicknamelayout);
		mNickNameLayout.setOnClickListener(this);

		mSexLayout = (RelativeLayout) findViewById(R.id.sexlayout);
		mSexLayout.setOnClickListener(this);

		// Company is only required when userType is not 1 (see checkEdit), so the hint is cleared
		// for userType 1.
		if (mUser != null && mUser.userType == 1) {
			mCompanyView.setHint("");
		}

		update();
	}

	/**
	 * Writes only non-empty values so the layout hints stay visible, and treats "0" for age and
	 * city as unset.
	 */
	private void update() {
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.headsmall)) {
				mImageLoader.getBitmap(mContext, mHeaderView, null,
						mUser.headsmall, 0, false, true);
			}

			if (!TextUtils.isEmpty(mUser.nickName)) {
				mNickNameView.setText(mUser.nickName);
			}

			if (!TextUtils.isEmpty(mUser.name)) {
				mNameView.setText(mUser.name);
			}

			if (!TextUtils.isEmpty(mUser.age) && !mUser.age.equals("0")) {
				mAgeView.setText(mUser.age);
			}

			// Any sex value other than 1 (for example 0 or 2) is shown as female.
			if (mUser.sex == 1) {
				mSexrView.setText(mContext.getString(R.string.male));
			} else {
				mSexrView.setText(mContext.getString(R.string.female));
			}

			if (!TextUtils.isEmpty(mUser.company)) {
				mCompanyView.setText(mUser.company);
			}

			if (!TextUtils.isEmpty(mUser.position)) {
				mPositionView.setText(mUser.position);
			}

			if (!TextUtils.isEmpty(mUser.sign)) {
				mDescView.setText(mUser.sign);
			}

			if (!TextUtils.isEmpty(mUser.city) && !mUser.city.equals("0")) {
				mRegionView.setText(mUser.city);
				// cityid is copied only when the city label is shown, so the label and the id
				// saved by checkEdit stay in step.
				cityid = mUser.cityid;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The view is cleared before the loader's buffer is freed, so the view never draws a freed
		// bitmap.
		mHeaderView.setImageBitmap(null);
		FeatureFunction.freeBitmap(mImageLoader.getImageBuffer());

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// Removes the temp picture, so a closed screen does not leave an upload file behind.
		if (!TextUtils.isEmpty(mImageFilePath)) {
			File file = new File(mImageFilePath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout:
			showPicDialog();
			break;
		case R.id.nicknamelayout: {
			Intent nicknameIntent = new Intent(mContext,
					InputContentActivity.class);
			// Type 3 tells InputContentActivity to edit the nickname; the result comes back under
			// CONTENT_REQUEST.
			nicknameIntent.putExtra("content", mUser.nickName);
			nicknameIntent.putExtra("type", 3);
			startActivityForResult(nicknameIntent, CONTENT_REQUEST);
		}
			break;
		case R.id.sexlayout:
			showGenderDialog();
			break;
		case R.id.region: {
			Intent cityIntent = new Intent(mContext, TreeViewActivity.class);
			startActivityForResult(cityIntent, SELECT_CITY_REQUEST);
		}
			break;
		// Leaves without saving and reports RESULT_CANCELED to the caller.
		case R.id.left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_btn:
			checkEdit();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;

		// In mode 2 the back key returns true without dispatching, so it is consumed and the
		// user cannot leave before saving; other keys still reach the fields.
		if (mType != 2 || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			// For a back-key release, RESULT_CANCELED is set before the default handling closes
			// the screen.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_UP)) {
				setResult(RESULT_CANCELED);
			}

			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * Bottom sheet with camera, gallery and cancel; each button dismisses the dialog before
	 * handing off to the inherited getImageFromCamera or getImageFromGallery.
	 */
	private void showPicDialog() {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);

		Button cameraBtn = (Button) layout.findViewById(R.id.camera);
		Button galleryBtn = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);

		cameraBtn.setText(mContext.getString(R.string.camera));
		galleryBtn.setText(mContext.getString(R.string.gallery));
		cancelBtn.setText(mContext.getString(R.string.cancel));

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromCamera();
			}
		});

		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromGallery();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GET_BITMAP:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The old bitmap is detached from the view before it is recycled, so the view
					// never draws a recycled bitmap.
					mHeaderView.setImageBitmap(null);

					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}

					mBitmap = bundle.getParcelable("data");
					mHeaderView.setImageBitmap(mBitmap);

					// Deletes any earlier file of the same name so saveTempBitmap writes the new
					// picture fresh, then remembers the returned path for the upload.
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/Briratro/"
							+ TEMP_FILE_NAME);

					if (file != null && file.exists()) {
						file.delete();
					}

					mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap,
							TEMP_FILE_NAME);
				}
			}

			break;
		case REQUEST_GET_URI:
			if (resultCode == RESULT_OK) {
				// The flag tells doChoose whether the data came from the gallery (true) or the
				// camera (false).
				doChoose(true, data);
			}

			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
		case SELECT_CITY_REQUEST: {
			if (resultCode == RESULT_OK) {
				String provice = data.getStringExtra("provice");
				String city = data.getStringExtra("city");
				// cityid is replaced even when the names below are empty, so it can change without
				// the label changing.
				cityid = data.getStringExtra("cityid");

				// Equal names show one name: "A" and "A" give "A", while "A" and "B" give "A-B";
				// an empty province leaves the label unchanged.
				if (!TextUtils.isEmpty(provice) && provice.equals(city)) {
					mRegionView.setText(city);
				} else if (!TextUtils.isEmpty(provice)
						&& !TextUtils.isEmpty(city) && !provice.equals(city)) {
					mRegionView.setText(provice + "-" + city);
				}
			}
		}

			break;
		case CONTENT_REQUEST: {
			if (resultCode == RESULT_OK) {
				String content = data.getStringExtra("content");
				// A missing type defaults to 3, the nickname; type 2 fills the real-name field.
				int type = data.getIntExtra("type", 3);
				if (type == 3) {
					mNickNameView.setText(content);
				} else if (type == 2) {
					mNameView.setText(content);
				}
			}
		}
			break;
		default:
			break;
		}

		// super is called for every request code, after this class has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each check runs in a fixed order: header, nickname, sex, company, region, then bio length.
	 * The first failure shows a toast and stops, and the upload starts only if every check passes.
	 */
	private void checkEdit() {
		String nickName = mNickNameView.getText().toString().trim();
		String name = mNameView.getText().toString().trim();
		String gender = mSexrView.getText().toString().trim();
		String age = mAgeView.getText().toString().trim();
		String company = mCompanyView.getText().toString().trim();
		String position = mPositionView.getText().toString().trim();
		String sign = mDescView.getText().toString().trim();

		String sex = "";
		// Maps the sex label back to the upload value: male becomes "1" and female becomes "0";
		// any other text gives "" and fails the sex check.
		if (gender.equals(mContext.getString(R.string.male))) {
			sex = "1";
		} else if (gender.equals(mContext.getString(R.string.female))) {
			sex = "0";
		}

		if (TextUtils.isEmpty(mImageFilePath)
				&& TextUtils.isEmpty(mUser.headsmall)) {
			showToast(mContext.getString(R.string.please_input_header));
		} else if (TextUtils.isEmpty(nickName)) {
			showToast(mContext.getString(R.string.please_input_nickname));
		} else if (TextUtils.isEmpty(sex)) {
			showToast(mContext.getString(R.string.please_input_sex));
		} else if (TextUtils.isEmpty(company) && mUser.userType != 1) {
			showToast(mContext.getString(R.string.please_input_company));
		} else if (TextUtils.isEmpty(cityid)) {
			showToast(mContext.getString(R.string.please_input_region));
		} else if (!TextUtils.isEmpty(sign) && sign.length() > 50) {
			showToast("个人简介不能超过50个字");
		} else {
			// Shows the progress dialog before the upload starts; every handler outcome for the
			// upload (11306, 11307, 11113, 11818) hides it again.
			Message message = new Message();
			message.obj = mContext.getString(R.string.send_loading);
			message.what = 11112;
			mHandler.sendMessage(message);

			// mImageFilePath may be empty here when the user keeps an existing header picture.
			editProfile(mImageFilePath, nickName, name, sex, age, company,
					position, cityid, sign);
		}
	}

	private void editProfile(final String userFace, final String nickName,
			final String name, final String sex, final String age,
			final String company, final String position, final String city,
			final String sign) {

		// Without a network no thread is started, and 11306 hides the progress dialog and shows a
		// network-error toast.
		if (Common.verifyNetwork(mContext)) {
			new Thread() {
				public void run() {
					try {
						LoginResult result = Common.getThinkchatInfo()
								.editProfile(userFace, nickName, name, sex, age,
										company, position, city, sign);

						// Success needs a state code of 0 and a returned user; anything else goes
						// to the 11818 branch.
						if (result != null && result.mState != null
								&& result.mState.code == 0 && result.mUser != null) {
							User user = result.mUser;
							// Keeps the local password, token and uid on the returned user before
							// it replaces the stored login result.
							user.password = mUser.password;
							user.mToken = mUser.mToken;
							user.uid = mUser.uid;

							Common.saveLoginResult(mContext, user);
							Common.setUid(mUser.uid);

							// 刷新用户信息
							mContext.sendBroadcast(new Intent(
									"com.briratro.intent.action.ACTION_REFRESH_USER_INFO"));

							// Sent before finish, so the handler hides the progress dialog and, in
							// mode 1, shows the success toast.
							mHandler.sendEmptyMessage(11113);
							if (mType == 2) {
								mContext.sendBroadcast(new Intent(
										"com.briratro.action.LOGIN_SUCCESS_ACTION"));
							}

							setResult(RESULT_OK);
							finish();
						} else {
							// Uses the server's error text when present, otherwise a generic
							// edit-failed message.
							Message errorMsg = new Message();
							errorMsg.what = 11818;

							if (result != null && result.mState != null
									&& result.mState.errorMsg != null
									&& !result.mState.errorMsg.equals("")) {
								errorMsg.obj = result.mState.errorMsg;
							} else {
								errorMsg.obj = mContext
										.getString(R.string.edit_profile_failed);
							}
							mHandler.sendMessage(errorMsg);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();

						Message msg = new Message();

						// A ThinkchatException is reported as a timeout through 11307.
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

	/**
	 * Reuses the chat menu layout and relabels its buttons, so the ids do not match the labels:
	 * sendType is male, camera is female and gallery is secret. Secret is hidden, so only the two
	 * labels checkEdit can map can be picked.
	 */
	private void showGenderDialog() {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chat_add_menu_dialog, null);
		layout.setMinimumWidth(10000);

		Button maleBtn = (Button) layout.findViewById(R.id.sendType);
		Button femaleBtn = (Button) layout.findViewById(R.id.camera);
		Button secretBtn = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);

		maleBtn.setText(mContext.getString(R.string.male));
		femaleBtn.setText(mContext.getString(R.string.female));
		secretBtn.setText(mContext.getString(R.string.secret));
		secretBtn.setVisibility(View.GONE);
		cancelBtn.setText(mContext.getString(R.string.cancel));

		maleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				mSexrView.setText(mContext.getString(R.string.male));
			}
		});

		femaleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				mSexrView.setText(mContext.getString(R.string.female));
			}
		});

		secretBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				// checkEdit does not map this label, so choosing it would give an empty sex and
				// block saving.
				mSexrView.setText(mContext.getString(R.string.secret));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Created while the activity is built, so it handles the upload thread's messages on the
	 * thread that built it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String errorMsg;
			switch (msg.what) {
			case 11306:
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
				break;
			case 11307:
				baseHideProgressDialog();

				// Falls back to the timeout text when no message text was attached.
				errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = mContext.getString(R.string.timeout);
				}

				showToast(errorMsg);

				break;
			case 11112:
				String info = (String) msg.obj;
				showProgressDialog(info);
				break;
			case 11113:
				baseHideProgressDialog();

				// Mode 2 shows no success toast; that mode sends the login-success broadcast
				// instead.
				if (mType == 1) {
					showToast(mContext
							.getString(R.string.edit_profile_seccess));
				}
				break;
			case 11818:
				baseHideProgressDialog();

				// Falls back to a generic load-error toast when the error text is null or empty.
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					showToast(error_Detail);
				} else {
					showToast(mContext.getString(R.string.load_error));
				}
				break;
			}
		}
	};
}
