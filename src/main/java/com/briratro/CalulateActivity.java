/*
 * Turns a price, a rate and two picked dates into a day count, an interest amount and the price
 * minus that interest. Two text watchers keep mYLEdit and mNLEdit in a fixed 1.2 ratio. The date
 * picker callbacks store each date as a millisecond stamp in startDate or endDate. Accepted picks
 * go through getWeek, which sets mTiaoZDays, and go through caculatedays once both dates are set.
 * caculate reads these fields only when its button is pressed, and it refuses to run while either
 * stamp is 0, the value that clear() and rejected picks leave behind.
 */
package com.briratro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.global.FeatureFunction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CalulateActivity extends BaseActivity {
	EditText mPriceEdit;
	EditText mYLEdit;
	EditText mNLEdit;
	TextView mStartTimeView;
	TextView mEndTimeView;
	EditText mTiaoZDaysEdit;
	EditText mTXJEEdit;
	EditText mTXLIEdit;
	EditText mJXDaysEdit;

	/**
	 * calStart and calEnd seed the picker's initial date and are read by getWeek. calEnd stays
	 * null until the first due-date pick, and the start callback touches it only when endDate is
	 * nonzero, which means it already exists.
	 */
	Calendar calStart;
	Calendar calEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calulate_layout);
		setupViews();
	}

	private void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, getString(R.string.calulation));

		this.mLeftBtn.setOnClickListener(this);
		findViewById(R.id.re_caculate).setOnClickListener(this);
		this.mStartTimeView = (TextView) findViewById(R.id.start);
		this.mStartTimeView.setOnClickListener(this);
		this.mEndTimeView = (TextView) findViewById(R.id.end);
		this.mEndTimeView.setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.caculate).setOnClickListener(this);

		this.mJXDaysEdit = (EditText) findViewById(R.id.days);
		this.mTXLIEdit = (EditText) findViewById(R.id.lixi);
		this.mTXJEEdit = (EditText) findViewById(R.id.txje);

		this.mTiaoZDaysEdit = (EditText) findViewById(R.id.tiaozheng);
		this.mPriceEdit = (EditText) findViewById(R.id.price);
		this.mYLEdit = (EditText) findViewById(R.id.yl);
		this.mNLEdit = (EditText) findViewById(R.id.nl);

		// Keep the two rate fields in sync; the other watcher is detached while updating
		tw_yl = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Without detaching, the setText below would fire tw_nl, which would write back
				// into this field and loop; afterTextChanged reattaches it.
				mNLEdit.removeTextChangedListener(tw_nl);
				String string = s.toString().trim();
				// Empty or non-numeric text throws and is swallowed, so mNLEdit keeps its old
				// value.
				try {
					float yl = Float.valueOf(string);
					// For example, 3.5 gives Math.round(420000.0) / 100000 = 4.2.
					float nl = Math.round(yl * 1.2 * 100000) / 100000.0f;
					mNLEdit.setText(String.valueOf(nl));
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs even when parsing failed, so every remove in onTextChanged is paired
				// with this add.
				mNLEdit.addTextChangedListener(tw_nl);
			}
		};

		mYLEdit.addTextChangedListener(tw_yl);

		tw_nl = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mYLEdit.removeTextChangedListener(tw_yl);
				String string = s.toString().trim();
				try {
					float nl = Float.valueOf(string);
					// This is the inverse of the other watcher: 4.2 / 1.2, rounded to five
					// decimals, gives back 3.5.
					float yl = Math.round(nl / 1.2 * 100000) / 100000.0f;
					mYLEdit.setText(String.valueOf(yl));
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mYLEdit.addTextChangedListener(tw_yl);
			}
		};
		mNLEdit.addTextChangedListener(tw_nl);

		calStart=Calendar.getInstance();
		int year=calStart.get(Calendar.YEAR);
		int month=calStart.get(Calendar.MONTH);
		int day=calStart.get(Calendar.DAY_OF_MONTH);
		String str=FeatureFunction.showdate(year, month, day);
		// Every date stamp gets this same offset of one day less a millisecond, so it cancels in
		// caculatedays. startDate is nonzero from the start, while endDate stays 0 until a due
		// date is picked.
		startDate = FeatureFunction.getTimeStampOnlyDate(str)+ 86400000L-1;
		this.mStartTimeView.setText(str+getWeek(calStart));
	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start:
			showDatePickerDialog(1);
			break;
		case R.id.end:
			showDatePickerDialog(2);
			break;
		case R.id.clear:
			clear();
			break;
		case R.id.caculate:
			caculate();
			break;
		case R.id.re_caculate:
			Intent intent = new Intent(mContext, CalculatorActivity.class);
			String txje = mTXJEEdit.getText().toString().trim();
			// getText().toString() is never null, so the extra is always a string, possibly empty.
			if (TextUtils.isEmpty(txje)) {
				txje = "";
			}
			intent.putExtra("value", txje);
			startActivity(intent);
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Initial year, 0-based month and day for the next picker, copied from calStart or calEnd.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	/**
	 * A type of 1 edits the start date and any other value edits the due date; the picker opens on
	 * that field's last accepted date, or on today.
	 */
	private void showDatePickerDialog(final int type) {
		if (type == 1) {
		
			if(calStart==null){
				calStart = Calendar.getInstance();
			}
			mYear = calStart.get(Calendar.YEAR);
			mMonth = calStart.get(Calendar.MONTH);
			mDay = calStart.get(Calendar.DAY_OF_MONTH);
			
		}else {
			
			if(calEnd==null){
				calEnd = Calendar.getInstance();
			}
			mYear = calEnd.get(Calendar.YEAR);
			mMonth = calEnd.get(Calendar.MONTH);
			mDay = calEnd.get(Calendar.DAY_OF_MONTH);
			
		}
		DatePickerDialog datePicker = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						long curDate = System.currentTimeMillis();
						if (type == 1) {
							String str = FeatureFunction.showdate(year,
									monthOfYear, dayOfMonth);
							startDate = FeatureFunction.getTimeStampOnlyDate(str)
									+ 86400000L - 1;
									 
							// A start earlier than the current time is rejected and startDate
							// reset to 0, which makes caculate refuse; calStart keeps its old
							// date, so the picker reopens there.
							if (startDate < curDate) {
								Toast.makeText(mContext, "贴现日期不能小于当前日期",
										Toast.LENGTH_LONG).show();
								mStartTimeView.setText("");
								startDate = 0;
							} else {
								calStart.set(Calendar.YEAR, year);
								calStart.set(Calendar.MONTH, monthOfYear);
								calStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								mStartTimeView.setText(str
										+ getWeek(calStart));
								// A due date already picked is checked and counted again from the
								// new start; the adjustment follows the due date's weekday.
								if (endDate != 0) {
									if (endDate < startDate) {
										Toast.makeText(mContext, "到期日不能小于贴现日期",
												Toast.LENGTH_LONG).show();
										mEndTimeView.setText("");
										endDate = 0;
									} else {
										getWeek(calEnd);
										caculatedays(startDate, endDate);
									}
								}
							}
						} else {
							String str = FeatureFunction.showdate(year,
									monthOfYear, dayOfMonth);
							endDate = FeatureFunction.getTimeStampOnlyDate(str)
									+ 86400000L - 1;
							// A due date equal to the start passes and gives 0 days; an earlier
							// one resets endDate to 0.
							if (endDate < startDate) {
								Toast.makeText(mContext, "到期日不能小于贴现日期",
										Toast.LENGTH_LONG).show();
								mEndTimeView.setText("");
								endDate = 0;
							} else {
								calEnd.set(Calendar.YEAR, year);
								calEnd.set(Calendar.MONTH, monthOfYear);
								calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								mEndTimeView.setText(str
										+ getWeek(calEnd));
								// getWeek(calEnd) in the setText above has just set mTiaoZDays, so
								// caculatedays shows the due date's adjustment.
								caculatedays(startDate, endDate);
							}
						}
					}
				}, mYear, mMonth, mDay);
		datePicker.show();
	}

	/**
	 * mDurDays is the whole-day gap set by caculatedays, mTiaoZDays comes from the latest getWeek
	 * call, and caculate adds the two.
	 */
	private int mDurDays = 0;
	private int mTiaoZDays = 0;

	private void caculatedays(long startdate, long enddate) {
		// This is integer division by one day in milliseconds, so a start on the 1st and a due
		// date on the 31st of a month give 30.
		long between_days = (enddate - startdate) / (1000 * 3600 * 24);
		mDurDays = Integer.parseInt(String.valueOf(between_days));

		// The box only shows mTiaoZDays; caculate uses the field, not text typed into this box.
		mTiaoZDaysEdit.setText(String.valueOf(mTiaoZDays));
	}

	/**
	 * A value of 0 means no valid date.
	 */
	long startDate = 0;
	long endDate = 0;

	/**
	 * Checks price, rate, start and due date in that order, shows a toast and returns at the first
	 * missing one, and otherwise fills the three result fields.
	 */
	private void caculate() {
		String price = mPriceEdit.getText().toString().trim();
		String nl = mNLEdit.getText().toString().trim();
		float priceValue = 0.0f;
		float rate = 0.0f;
		try {
			priceValue = Float.valueOf(price);
		} catch (Exception e) {
		}

		// A zero price and unparseable text both end up here, because priceValue keeps 0.0f when
		// parsing fails.
		if (priceValue == 0.0f) {
			Toast.makeText(mContext, "请输入票面金额", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// mNLEdit holds a percentage, so 3.6 becomes 0.036.
			rate = Float.valueOf(nl) / 100f;
		} catch (Exception e) {
		}

		if (rate == 0.0f) {
			Toast.makeText(mContext, "请输入利率", Toast.LENGTH_SHORT).show();
			return;
		}

		// startDate is set in setupViews, so this check only fails after clear() or a rejected start.
		if (startDate == 0) {
			Toast.makeText(mContext, "请选择贴现日期", Toast.LENGTH_SHORT).show();
			return;
		}

		if (endDate == 0) {
			Toast.makeText(mContext, "请选择到期日期", Toast.LENGTH_SHORT).show();
			return;
		}

		int jxdays = mDurDays + mTiaoZDays;

		// A point as decimal separator in every locale, so the text parses back as a double.
		DecimalFormat df = new DecimalFormat("###############0.00", new DecimalFormatSymbols(Locale.US));

		// Interest is computed on a 360-day year with the price in units of 10000. For example,
		// price 100, rate 3.6 and 33 days give 0.036 / 360 * 33 * 1000000 = 3300.00, and the net
		// amount below is 1000000 - 3300 = 996700.00.
		double txlixi = (rate / 360f) * jxdays * priceValue * 10000;
		// Formatting and reparsing rounds to two decimals, so the net amount is taken from the
		// rounded interest.
		txlixi = Double.valueOf(df.format(txlixi));

		double txje = priceValue * 10000 - txlixi;
		txje = Double.valueOf(df.format(txje));

		mJXDaysEdit.setText(String.valueOf(jxdays));
		mTXLIEdit.setText(df.format(txlixi));
		mTXJEEdit.setText(df.format(txje));
	}

	// Returns the weekday label and sets the adjustment days for that weekday
	private String getWeek(Calendar c) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; Sunday sets 4 adjustment days,
		// Saturday 5, and the other days 3.
		String weekStr = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(weekStr)) {
			weekStr = "天";
			mTiaoZDays = 4;
		} else if ("2".equals(weekStr)) {
			weekStr = "一";
			mTiaoZDays = 3;
		} else if ("3".equals(weekStr)) {
			weekStr = "二";
			mTiaoZDays = 3;
		} else if ("4".equals(weekStr)) {
			weekStr = "三";
			mTiaoZDays = 3;
		} else if ("5".equals(weekStr)) {
			weekStr = "四";
			mTiaoZDays = 3;
		} else if ("6".equals(weekStr)) {
			weekStr = "五";
			mTiaoZDays = 3;
		} else if ("7".equals(weekStr)) {
			weekStr = "六";
			mTiaoZDays = 5;
		}
		return "星期" + weekStr;
	}

	/**
	 * Clearing mYLEdit fires tw_yl, whose parse of empty text fails and leaves mNLEdit untouched,
	 * so mNLEdit is cleared separately. calStart, calEnd, mDurDays and mTiaoZDays keep their
	 * values.
	 */
	private void clear() {
		mPriceEdit.setText("");
		mYLEdit.setText("");
		mNLEdit.setText("");
		mStartTimeView.setText("");
		mEndTimeView.setText("");
		mTiaoZDaysEdit.setText("");
		mJXDaysEdit.setText("");
		mTXLIEdit.setText("");
		mTXJEEdit.setText("");
		startDate = 0;
		endDate = 0;
	}

	/**
	 * These are fields so each watcher can detach and reattach the other; both are assigned in
	 * setupViews before any text changes.
	 */
	private TextWatcher tw_yl;
	private TextWatcher tw_nl;
}
