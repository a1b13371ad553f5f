/*
 * Runs a form that publishes either a buy or a sell ticket listing, picked by the int extra
 * "ticketType" read once in initComponent. Taps on the region, type, attribute, tax-type, date and
 * photo fields open pickers that fill the fields kind, attr, taxType, cityid, mArriveTime and
 * mImageFilePath. checkEdit then validates those fields together with the edit texts and hands
 * them to publishSellTicket. publishSellTicket makes the network call on a worker thread and
 * reports back only through mHandler's message codes. The success message broadcasts a list
 * refresh and closes the screen.
 */
package com.briratro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.Fragment.BuyTicketFragment;
import com.briratro.Fragment.SellTicketFragment;
import com.briratro.adapter.BaseEntityAdapter;
import com.briratro.entity.AppState;
import com.briratro.entity.BaseEntity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PublishBuySellTicketActivity extends PhotoBaseActivity implements
		View.OnClickListener {

	private ImageView mImageView;
	private TextView mReginText,mTicketTypeText,mTicketAttrText,mTaxTypeText,
					 mArriveTimeText,mPublishNameText,mPhoneText;
	private EditText mTicketCountEdit,mRateEdit,mLeftDaysEdit;
	private EditText mTaxNameEdit,mNoteEdit;
	private RelativeLayout mHeaderLayout,mTimeLayout, mNoteLayout,mRateLayout,mTaxNameLayout;
	/**
	 * mPageType holds SELL_TICKET or BUY_TICKET, or 0 when the extra is missing; any value other
	 * than BUY_TICKET takes the sell-style else branches, while checks written as == SELL_TICKET
	 * apply only to 7701. mYear, mMonth and mDay hold today's date, captured each time the date
	 * picker opens.
	 */
	private int mPageType = 0,mYear = 0,mMonth = 0,mDay= 0;
	TextView mTickCountTip;
	private Bitmap mBitmap;
	public static final int REQUEST_GET_BITMAP = 124;
	private static final int REQUEST_GET_URI = 101;
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	private String mImageFilePath;
	/**
	 * Name of the file the chosen photo is saved under; each new photo result first deletes the
	 * old copy under the same name.
	 */
	private static String TEMP_FILE_NAME ="sell_ticket_photo.jpg";
	/**
	 * kind, attr and taxType hold the id strings of the entries picked in showFilterDialog, not
	 * their labels; cityid comes from the login or the city picker; mArriveTime is the expiry as
	 * epoch seconds in a string.
	 */
	private String cityid = "",kind,attr,taxType,rate,mArriveTime;
	/**
	 * Selects which field showFilterDialog writes: 1 for ticket type, 2 for attribute, 3 for tax
	 * type.
	 */
	private int filterType = 0;
	private List<BaseEntity> mFilterList;
	
	/**
	 * Built on the thread that creates the activity, so toasts, the dialog and finish() run there
	 * and not on the worker. Codes: 11112 shows progress with the text in obj, 11113 is success,
	 * 11307 is a failure with an optional message, 11306 is no network, and 11818 is a server-side
	 * rejection.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 11112: {
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
			}
				break;
			case 11113: {

				baseHideProgressDialog();
				String successPrompt = "";
				// On success, the broadcast goes to the list fragment that matches the mode so
				// that list reloads, and then this screen closes.
				if(mPageType == BUY_TICKET){
					successPrompt = mContext.getString(R.string.publish_buy_ticket_success);
					mContext.sendBroadcast(new Intent(BuyTicketFragment.ACTION_REFRESH_BUY_TICKET_LIST));
				}else{
					successPrompt = mContext.getString(R.string.publish_sell_ticket_success);
					mContext.sendBroadcast(new Intent(SellTicketFragment.ACTION_REFRESH_SELL_TICKET_LIST));
				}
				
				showToast(successPrompt);
				finish();
			}
				break;
			case 11307: {
				baseHideProgressDialog();
				String err = (String) msg.obj;
				// A missing or empty message falls back to the timeout text.
				if (err == null || err.equals(""))
					err = mContext.getString(R.string.timeout);
				showToast(err);
			}
				break;
			case 11306: {
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
			}
				break;
			case 11818:{

				baseHideProgressDialog();
				String error_Detail = (String)msg.obj;
				// The server's own errorMsg wins when present; otherwise a generic failure text
				// for the current mode is shown.
				if(error_Detail != null && !error_Detail.equals(""))
					showToast(error_Detail);
				else{
					if(mPageType == BUY_TICKET)
						showToast(mContext.getString(R.string.publish_buy_ticket_failed));
					else
						showToast(mContext.getString(R.string.publish_sell_ticket_failed));
				}
			}
				break;
			}
		}
	};
	
	public static final int SELL_TICKET = 7701,BUY_TICKET = 7702;
	private User login ;
	boolean mIsSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.publish_sell_ticket);
		registerFinishReceiver();
		initComponent();
	}

	private void initComponent(){
		
		 login = Common.getLoginResult(mContext);
		 // A missing extra yields 0, which is neither constant.
		 mPageType = getIntent().getIntExtra("ticketType", 0);
		 String title ;
		 if(mPageType == BUY_TICKET){
			 title = mContext.getString(R.string.publish_buy_ticket);
		 }else{
			 title = mContext.getString(R.string.publish_sell_ticket);
		 }
		 setTitleContent(R.drawable.back_btn,R.drawable.title_complete_btn,title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mHeaderLayout = (RelativeLayout)findViewById(R.id.ticket_photo_layout);
		mHeaderLayout.setOnClickListener(this);
		mTimeLayout = (RelativeLayout)findViewById(R.id.arrive_time_layout);
		mNoteLayout = (RelativeLayout)findViewById(R.id.ticket_rate_layout);
		mRateLayout = (RelativeLayout)findViewById(R.id.rate_layout);
		mTaxNameLayout = (RelativeLayout)findViewById(R.id.tax_name_layout);
		mImageView = (ImageView)findViewById(R.id.ticket_photo);
		mReginText = (TextView)findViewById(R.id.regin);
		mReginText.setOnClickListener(this);
		mTicketTypeText = (TextView)findViewById(R.id.ticket_type);
		mTicketTypeText.setOnClickListener(this);
		mTicketAttrText = (TextView)findViewById(R.id.ticket_attr);
		mTicketAttrText.setOnClickListener(this);
		mTaxTypeText = (TextView)findViewById(R.id.tax_type);
		mTaxTypeText.setOnClickListener(this);
		mTaxNameEdit = (EditText)findViewById(R.id.tax_name);
		mArriveTimeText = (TextView)findViewById(R.id.arrive_time);
		mArriveTimeText.setOnClickListener(this);
		mPublishNameText = (TextView)findViewById(R.id.name);
		mLeftDaysEdit = (EditText)findViewById(R.id.left_time);
		mTicketCountEdit = (EditText)findViewById(R.id.ticket_count);
		mTickCountTip = (TextView)findViewById(R.id.ticket_count_hint);
		mRateEdit = (EditText)findViewById(R.id.ticket_rate);
		mPhoneText = (TextView)findViewById(R.id.phone);
		mNoteEdit = (EditText)findViewById(R.id.note);
		 
		// Buy mode hides the photo, expiry-date and acceptor-name rows, relabels the amount field
		// and lets the user type the remaining days. Sell mode hides the row held in mNoteLayout
		// and locks the days field, because calculateDays fills it from the picked date.
		if(mPageType == BUY_TICKET){
			mHeaderLayout.setVisibility(View.GONE);
			mTimeLayout.setVisibility(View.GONE);
			mTaxNameLayout.setVisibility(View.GONE);
			mLeftDaysEdit.setEnabled(true);
			mTickCountTip.setText("买入金额");
			mTicketCountEdit.setHint("请输入买票金额");
		}else{
			mNoteLayout.setVisibility(View.GONE);
			mNoteLayout.setVisibility(View.GONE);
			mLeftDaysEdit.setEnabled(false);
		}
		
		if(login != null){

			if(login.userType == 1 || login.userType == 0)
				mPublishNameText.setText(login.nickName);
			else
				mPublishNameText.setText(login.nickName);
			
			mPhoneText.setText(login.phone);
			mReginText.setText(login.city);
			// Presetting cityid from the login lets the location check in checkEdit pass without
			// opening the city picker.
			cityid = login.cityid;
		}
	}

	@Override
	public void onClick(View v) {	
		
		switch(v.getId()){

		case R.id.regin:
			// The chosen city comes back in onActivityResult under SELECT_CITY_REQUEST.
			Intent cityIntent = new Intent(mContext,TreeViewActivity.class);
			startActivityForResult(cityIntent, EditProfileActivity.SELECT_CITY_REQUEST);
			break;
		case R.id.ticket_type:
			// Each tap rebuilds the option list. The first BaseEntity argument is the id stored
			// and submitted, and the second is the label shown.
			filterType = 1;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("0","银行汇票"));
			mFilterList.add(new BaseEntity("1","商业汇票"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.ticket_attr:
			filterType = 2;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("0","纸银"));
			mFilterList.add(new BaseEntity("1","电银"));
			mFilterList.add(new BaseEntity("2","纸商"));
			mFilterList.add(new BaseEntity("3","电商"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.tax_type:
			filterType = 3;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("0","国股"));
			mFilterList.add(new BaseEntity("1","大商"));
			mFilterList.add(new BaseEntity("2","小商"));
			mFilterList.add(new BaseEntity("3","其他"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.ticket_photo_layout:
			showPicDialog(mContext);
			break;
		case R.id.arrive_time:
			showDatePickerDialog();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The title bar's right button validates the form and, if all checks pass, submits it.
			checkEdit();
			break;
		}
	}

	private void checkEdit(){
		// While a request is running, taps on the complete button do nothing. The flag is set on
		// this thread before the worker starts, and the worker clears it when the call returns or
		// throws ThinkchatException.
		if(!mIsSubmitting){
		// In buy mode this field holds the buy amount rather than a ticket count, as relabelled in
		// initComponent.
		String price = mTicketCountEdit.getText().toString().trim();
		String phone = mPhoneText.getText().toString().trim();
		String note = mNoteEdit.getText().toString().trim();
		String rate = mRateEdit.getText().toString().trim();
		String leftday = mLeftDaysEdit.getText().toString().trim();
		String class_name = mTaxNameEdit.getText().toString().trim();
		
		// The mode-specific views are hidden again on every submit attempt, before validation
		// runs.
		if(mPageType == BUY_TICKET){
			mHeaderLayout.setVisibility(View.GONE);
			mTimeLayout.setVisibility(View.GONE);
		}else{
			mRateEdit.setVisibility(View.GONE);
			mNoteLayout.setVisibility(View.GONE);
		}
		
		// The checks run in order, and only the first one that fails shows its toast and stops.
		// Example: a sell form with no photo shows only the upload-image prompt, even if every
		// other field is empty. Checks joined with a mode test apply only in that mode.
		if(TextUtils.isEmpty(mImageFilePath) && mPageType == SELL_TICKET){
			showToast(mContext.getString(R.string.please_input_uoload_img));
		}else if(TextUtils.isEmpty(attr)){
			showToast(mContext.getString(R.string.please_select_ticket_attr));
		}else if(TextUtils.isEmpty(class_name)&& mPageType == SELL_TICKET){
			showToast("请输入承兑行名称");
		}else if(TextUtils.isEmpty(taxType)){
			showToast(mContext.getString(R.string.please_select_ticket_taxtype));
		}else if(TextUtils.isEmpty(mArriveTime)&&mPageType == SELL_TICKET){
			showToast(mContext.getString(R.string.please_select_ticket_overtime));
		}else if((TextUtils.isEmpty(leftday) || leftday.equals("0"))&&mPageType == BUY_TICKET){
			showToast(mContext.getString(R.string.please_input_left_days));
		}else if(TextUtils.isEmpty(price)){
			showToast(mContext.getString(R.string.please_input_ticket_price));
		}else if(TextUtils.isEmpty(rate)&&mPageType == BUY_TICKET){
			showToast(mContext.getString(R.string.please_input_ticket_rate));
		}else if(TextUtils.isEmpty(cityid)){
			showToast(mContext.getString(R.string.please_select_ticket_location));
		}
		else if(!TextUtils.isEmpty(note)&&note.length()>50){
			showToast("备注不能超过50个字");
		}else if(TextUtils.isEmpty(phone)){
			showToast(mContext.getString(R.string.please_input_ticket_phone));
		}else{
			// The same call serves both modes. kind is not among the checks, so it is passed as
			// picked, or as null if the type picker was never used.
			publishSellTicket(mImageFilePath, kind, attr, taxType, class_name, cityid, price, 
					mArriveTime, phone, rate, note, leftday);
		}
		}
	}
	
	private void publishSellTicket(final String imageFilePath,final String kind,final String attr,
			final String taxType,final String class_name,final String cityid,final String price,
			final String arriveTime,final String phone,final String rate,final String note,
			final String leftday){
		// With no network, code 11306 is posted and no thread is started.
		if (Common.verifyNetwork(mContext)) {
			mIsSubmitting = true;
			Thread thread = new Thread() {
				public void run() {
					try {
						AppState state = Common.getThinkchatInfo().publishSellTicket(imageFilePath, kind, attr,
								taxType, class_name, cityid, price, arriveTime,phone, rate,note,leftday);
						// The flag is cleared before the result is posted, so the complete button
						// works again by the time the toast appears.
						mIsSubmitting  = false;
						// Only a non-null state with code 0 counts as success; anything else posts
						// 11818, carrying errorMsg when it is non-empty.
						if(state != null && state.code == 0){
							mHandler.sendEmptyMessage(11113);
						}else{
							
							Message msg = new Message();
							msg.what = 11818;
							if(state != null && state.errorMsg != null && !state.errorMsg.equals(""))
								msg.obj = state.errorMsg;
							mHandler.sendMessage(msg);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						mIsSubmitting = false;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}
			};

			thread.start();
		} else {
			mHandler.sendEmptyMessage(11306);
			mIsSubmitting = false;
		}
	}
	
	/**
	 * Shows a bottom sheet listing the entities. A tap dismisses the sheet and, according to type,
	 * writes the entry's label to one text view and its id to the matching field (kind, attr or
	 * taxType). Cancel or a touch outside leaves the previous choice unchanged.
	 */
	private void showFilterDialog(Context context,final List<BaseEntity> entities,final int type) {

		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.friend_list_dialog, null);

		// A minimum width larger than any screen makes the sheet stretch to the full width of the
		// dialog window.
		layout.setMinimumWidth(10000);

		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dlg.dismiss();
				// A null entry only closes the dialog and changes nothing.
				if (entities.get(position) != null) {
					
					if(type == 1){
						mTicketTypeText.setText(entities.get(position).name);
						kind = entities.get(position).id;
					}else if(type == 2){
						mTicketAttrText.setText(entities.get(position).name);
						attr = entities.get(position).id;
					}else if(type == 3){
						mTaxTypeText.setText(entities.get(position).name);
						taxType = entities.get(position).id;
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
		lp.x = 0;// 设置x坐标
		lp.y = -1000;
		// Bottom gravity anchors the sheet at the bottom edge of the screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);
		dlg.show();
	}
	
	private void showDatePickerDialog() {
		// Today's date serves both as the picker's starting date and as the lower bound that
		// onDateSet checks against.
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DATE);

		DatePickerDialog datePicker = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						// the chosen date must not be earlier than today
						if (year >= mYear && (year != mYear || month >= mMonth)
								&& (year != mYear || month != mMonth || day >= mDay)) {
							mArriveTimeText.setText(FeatureFunction.showdate(year, month,
									day));
							// Ends the expiry at the last millisecond of the chosen day: the day's
							// midnight timestamp plus 86,400,000 - 1 ms. mArriveTime is that
							// instant in whole seconds, so 86,399,999 ms past midnight becomes
							// 86,399 s past it.
							long enddate = FeatureFunction.getTimeStampOnlyDate(mArriveTimeText.getText().toString().trim()) + 1000*3600*24-1;
							mArriveTime = String.valueOf(enddate/1000);
							long startdate = System.currentTimeMillis();
							// The remaining days are counted from this moment to the end of the
							// chosen day.
							calculateDays(startdate, enddate);
						} else {
							Toast.makeText(mContext, "到期日不能早于当前日期", Toast.LENGTH_LONG).show();
							// A rejected date leaves no stale date or day count behind; a cancelled
							// picker keeps both.
							mArriveTimeText.setText("");
							mArriveTime = null;
							mLeftDaysEdit.setText("");
						}

					}
				}, mYear, mMonth, mDay);
		datePicker.show();
	}
	
	/**
	 * The difference is divided into whole days and truncated. Example: it is noon now, and the
	 * chosen day ends 3 days and about 12 hours later, so the result is 3. Choosing today gives 0.
	 */
	private void calculateDays(long startdate,long enddate){
		 long between_days = (enddate - startdate)/(1000*3600*24);
		 int days = Integer.parseInt(String.valueOf(between_days));
	      mLeftDaysEdit.setText(String.valueOf(days));
	}
	
	/**
	 * Bottom sheet offering camera, gallery or cancel. The camera and gallery buttons start
	 * capture through PhotoBaseActivity's helpers, and their results arrive in onActivityResult.
	 */
	private void showPicDialog(Context context) {

		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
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
		lp.x = 0;// 设置x坐标
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);
		dlg.show();
	}
	
	/**
	 * The gallery and camera results are passed to doChoose with 800 and 600 as its last two
	 * arguments. The follow-up REQUEST_GET_BITMAP result carries the path of the final image. That
	 * image is decoded, shown and saved under TEMP_FILE_NAME, which sets mImageFilePath and
	 * satisfies the sell-mode photo check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.e("onActivityResult", "requestCode = " + requestCode);
		switch(requestCode){
		case REQUEST_GET_URI:
			if(resultCode == RESULT_OK){
				doChoose(true, data, false, "", 800, 600);
			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if(resultCode == RESULT_OK){
				doChoose(false, data, false, "", 800, 600);
			}
			break;
		case REQUEST_GET_BITMAP:
			if(resultCode == RESULT_OK){
				String path = data.getStringExtra("path");
				if(path != null && !path.equals("")){
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/Briratro/" + TEMP_FILE_NAME);
					if (file != null && file.exists()) {
						file.delete();
					}
					mBitmap = BitmapFactory.decodeFile(path);
					// The view is cleared before the new bitmap is set.
					mImageView.setImageBitmap(null);
					mImageView.setImageBitmap(mBitmap);
					mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap, TEMP_FILE_NAME);
				}
			}
			break;
		case EditProfileActivity.SELECT_CITY_REQUEST:
			if(resultCode == RESULT_OK){
				String province = data.getStringExtra("provice");
				String city = data.getStringExtra("city");
				// cityid is taken from the result even if the label below stays unchanged. With an
				// empty province, the old label stays while the id changes.
				cityid = data.getStringExtra("cityid");
				if(!TextUtils.isEmpty(province) && province.equals(city)){
					mReginText.setText(city);
				}else if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !province.equals(city)){
					mReginText.setText(city);
				}
			}
			break;
		}
		// super is called last, after this class has handled its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
