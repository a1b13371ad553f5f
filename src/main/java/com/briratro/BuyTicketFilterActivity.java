/*
 * Lets the user narrow one of several ticket lists by region, ticket type, attribute, tax type,
 * amount, rate, publish time and direction, then sends the choice to the list screen that opened
 * it. The page type from the launching intent decides which rows are visible and which broadcast
 * is sent. Two BuyTicket objects are loaded from Common and kept in step: one holds the option ids
 * sent in the broadcast, the other holds the labels shown on screen. Each row opens a bottom
 * dialog listing id/label pairs, or for region a city picker whose result comes back through
 * onActivityResult. The complete button broadcasts the id filter as the "filter" extra and closes
 * the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.Fragment.BuyBackFragment;
import com.briratro.Fragment.BuyTicketFragment;
import com.briratro.Fragment.OrgPriceFragment;
import com.briratro.Fragment.SellTicketFragment;
import com.briratro.Fragment.SwitchNoteFragment;
import com.briratro.adapter.BaseEntityAdapter;
import com.briratro.entity.BaseEntity;
import com.briratro.entity.BuyTicket;
import com.briratro.global.Common;

import java.util.ArrayList;
import java.util.List;

public class BuyTicketFilterActivity extends BaseActivity implements
		View.OnClickListener {

	private String mFuid = "";

	private TextView mReginText;
	private TextView mTicketTypeText;
	private TextView mTicketAttrText;
	private TextView mTaxTypeText;
	private TextView mTicketCountText;
	private TextView mDirectText;
	private TextView mRateText;
	private TextView mPublishTimeText;
	private EditText mContentText;

	/**
	 * Static, so it keeps its value across instances of this activity in the same process;
	 * initComponent compares it with the new page type to tell whether the stored filter belongs
	 * to a different list.
	 */
	private static int mCurrentSelectType = 0;
	private int mPageType;

	/**
	 * Records which row's dialog was opened last (1 type, 2 attr, 3 tax, 4 price, 5 rate, 6 days,
	 * 7 direction); the dialog itself acts on the type argument it was given.
	 */
	private int filterType = 0;
	private List<BaseEntity> mFilterList;

	private RelativeLayout mRateLayout;
	private RelativeLayout mTaxTypeLayout;
	private RelativeLayout mPriceLayout;
	private RelativeLayout mDirectLayout;

	/**
	 * Holds the option ids that are broadcast. setUiValue replaces it with Common's object, so
	 * both fields must be loaded before any selection is written.
	 */
	private BuyTicket mBuyTicketFilter = new BuyTicket();
	/**
	 * Mirrors mBuyTicketFilter field for field, but stores the visible labels so the rows can be
	 * refilled when the screen is reopened.
	 */
	private BuyTicket mBuyTicketFilterName = new BuyTicket();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set before initComponent because the click handlers and dialogs build
		// intents, adapters and strings from it.
		mContext = this;

		setContentView(R.layout.buy_ticket_filter);
		registerFinishReceiver();
		initComponent();
	}

	private void initComponent() {
		// Defaults to 0 when the extra is missing, which then also takes part in the comparison
		// with mCurrentSelectType.
		mPageType = getIntent().getIntExtra("type", 0);
		// switching to another list type discards the stored filter
		if (mCurrentSelectType != mPageType) {
			Common.resetTicketFilter();
		}
		mCurrentSelectType = mPageType;

		mFuid = getIntent().getStringExtra("fuid");

		String title = getIntent().getStringExtra("title");
		this.setTitleContent(R.drawable.back_btn,
				R.drawable.title_complete_btn, title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mReginText = (TextView) findViewById(R.id.regin);
		mReginText.setOnClickListener(this);
		mTicketTypeText = (TextView) findViewById(R.id.ticket_type);
		mTicketTypeText.setOnClickListener(this);
		mTicketAttrText = (TextView) findViewById(R.id.ticket_attr);
		mTicketAttrText.setOnClickListener(this);
		mTaxTypeText = (TextView) findViewById(R.id.tax_type);
		mTaxTypeText.setOnClickListener(this);
		mTicketCountText = (TextView) findViewById(R.id.ticket_count);
		mTicketCountText.setOnClickListener(this);
		mDirectText = (TextView) findViewById(R.id.direct);
		mDirectText.setOnClickListener(this);
		mRateText = (TextView) findViewById(R.id.rate);
		mRateText.setOnClickListener(this);
		mRateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
		mTaxTypeLayout = (RelativeLayout) findViewById(R.id.tax_type_layout);
		mPriceLayout = (RelativeLayout) findViewById(R.id.ticket_count_layout);
		mDirectLayout = (RelativeLayout) findViewById(R.id.direct_layout);
		// Only the rows named in each branch are changed; every other row keeps the visibility set
		// in the layout. For example, the org page hides the rate, tax type and amount rows.
		if (mPageType == BuyTicketFragment.BUY_TICKET_FILTER_QUESET) {
			mRateLayout.setVisibility(View.VISIBLE);
		} else if (mPageType == BuyTicketFragment.SELL_TICKET_FILTER_QUESET) {
			mRateLayout.setVisibility(View.GONE);

		} else if (mPageType == BuyTicketFragment.ORG_FILTER_QUESET) {
			mRateLayout.setVisibility(View.GONE);
			mTaxTypeLayout.setVisibility(View.GONE);
			mPriceLayout.setVisibility(View.GONE);
		} else if (mPageType == BuyTicketFragment.SWITCH_FILTER_QUESET) {
			mDirectLayout.setVisibility(View.VISIBLE);
		} else if (mPageType == BuyTicketFragment.BUYBACK_FILTER_QUESET) {
			mDirectLayout.setVisibility(View.VISIBLE);
		}

		mPublishTimeText = (TextView) findViewById(R.id.publish_time);
		mPublishTimeText.setOnClickListener(this);
		setUiValue();
	}

	private void setUiValue() {
		mBuyTicketFilterName = Common.getTicketFilterName();
		mBuyTicketFilter = Common.getTicketFilter();
		// Only the label object is null-checked here. A field that is empty leaves its row showing
		// the layout's default text.
		if (mBuyTicketFilterName != null) {
			if (!TextUtils.isEmpty(mBuyTicketFilterName.city)) {
				mReginText.setText(mBuyTicketFilterName.city);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.kind)) {
				mTicketTypeText.setText(mBuyTicketFilterName.kind);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.attr)) {
				mTicketAttrText.setText(mBuyTicketFilterName.attr);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.taxType)) {
				mTaxTypeText.setText(mBuyTicketFilterName.taxType);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.price)) {
				mTicketCountText.setText(mBuyTicketFilterName.price);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.rate)) {
				mRateText.setText(mBuyTicketFilterName.rate);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.days)) {
				mPublishTimeText.setText(mBuyTicketFilterName.days);
			}
			if (!TextUtils.isEmpty(mBuyTicketFilterName.action)) {
				mDirectText.setText(mBuyTicketFilterName.action);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.regin:
			// The city picker returns by request code, and onActivityResult writes both the city
			// id and its label.
			Intent cityIntent = new Intent(mContext, TreeViewActivity.class);
			cityIntent.putExtra("type", BuyTicketFragment.BUY_TICKET_FILTER_QUESET);
			startActivityForResult(cityIntent, EditProfileActivity.SELECT_CITY_REQUEST);
			break;
		case R.id.ticket_type:
			filterType = 1;
			mFilterList = new ArrayList<BaseEntity>();
			// The first option in each list has an empty id, so picking it writes "" into the id
			// filter and its label into the label filter.
			mFilterList.add(new BaseEntity("", "不限"));
			mFilterList.add(new BaseEntity("0", "银行汇票"));
			mFilterList.add(new BaseEntity("1", "商业汇票"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.direct:
			filterType = 7;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("", "不限"));
			// Only the switch and buyback pages add direction choices; on any other page the list
			// holds just the first entry.
			if (mPageType == BuyTicketFragment.SWITCH_FILTER_QUESET) {
				mFilterList.add(new BaseEntity("0", "买入"));
				mFilterList.add(new BaseEntity("1", "卖出"));
			} else if (mPageType == BuyTicketFragment.BUYBACK_FILTER_QUESET) {
				mFilterList.add(new BaseEntity("0", "正回购"));
				mFilterList.add(new BaseEntity("1", "逆回购"));
			}
			showFilterDialog(mContext, mFilterList, filterType);
			break;

		case R.id.ticket_attr:
			filterType = 2;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("", "不限"));
			mFilterList.add(new BaseEntity("0", "纸银"));
			mFilterList.add(new BaseEntity("1", "电银"));
			mFilterList.add(new BaseEntity("2", "纸商"));
			mFilterList.add(new BaseEntity("3", "电商"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.tax_type:
			filterType = 3;
			mFilterList = new ArrayList<BaseEntity>();
			// Buy, sell and org pages get four categories with ids 0 to 3. Every other page type
			// gets nine combined ids from 1 to 9, so the same id stands for a different category
			// depending on the page.
			if (mPageType == BuyTicketFragment.BUY_TICKET_FILTER_QUESET
					|| mPageType == BuyTicketFragment.SELL_TICKET_FILTER_QUESET
					|| mPageType == BuyTicketFragment.ORG_FILTER_QUESET) {
				mFilterList.add(new BaseEntity("", "不限"));
				mFilterList.add(new BaseEntity("0", "国股"));
				mFilterList.add(new BaseEntity("1", "大商"));
				mFilterList.add(new BaseEntity("2", "小商"));
				mFilterList.add(new BaseEntity("3", "其他"));
			} else {
				mFilterList.add(new BaseEntity("", "不限"));
				mFilterList.add(new BaseEntity("1", "纸银国股"));
				mFilterList.add(new BaseEntity("2", "纸银大商"));
				mFilterList.add(new BaseEntity("3", "纸银小商"));
				mFilterList.add(new BaseEntity("4", "纸银其他"));
				mFilterList.add(new BaseEntity("5", "电银国股"));
				mFilterList.add(new BaseEntity("6", "电银大商"));
				mFilterList.add(new BaseEntity("7", "电银小商"));
				mFilterList.add(new BaseEntity("8", "电银其他"));
				mFilterList.add(new BaseEntity("9", "商业汇票"));
			}
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.ticket_count:
			filterType = 4;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("", "不限"));
			// The ids are ranges written as "low-high". The open-ended option leaves the upper
			// part empty, as in "500-".
			mFilterList.add(new BaseEntity("500-", "大票（≥500万）"));
			mFilterList.add(new BaseEntity("0-500", "小票（≤500万）"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.rate:
			filterType = 5;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("", "不限"));
			// Same "low-high" range form as the amount ids; "5-" has no upper bound.
			mFilterList.add(new BaseEntity("0-4", "利率≤4‰"));
			mFilterList.add(new BaseEntity("4-4.5", "4‰＜利率≤4.5‰"));
			mFilterList.add(new BaseEntity("4.5-5", "4.5‰≤利率＜5‰"));
			mFilterList.add(new BaseEntity("5-", "利率≥5‰"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.publish_time:
			filterType = 6;
			mFilterList = new ArrayList<BaseEntity>();
			mFilterList.add(new BaseEntity("", "不限"));
			// Ids are day counts in text form, with "0" for the current day.
			mFilterList.add(new BaseEntity("0", "今天"));
			mFilterList.add(new BaseEntity("3", "最近3天"));
			mFilterList.add(new BaseEntity("7", "最近7天"));
			mFilterList.add(new BaseEntity("30", "最近30天"));
			showFilterDialog(mContext, mFilterList, filterType);
			break;
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.right_btn:
			// When the id filter is null the button does nothing and the screen stays open.
			if (mBuyTicketFilter != null) {
				Intent filterIntent = null;
				if (mPageType == BuyTicketFragment.BUY_TICKET_FILTER_QUESET) {
					filterIntent = new Intent(
							BuyTicketFragment.ACTION_REFRESH_BUY_TICKET_LIST);
				} else if (mPageType == BuyTicketFragment.SELL_TICKET_FILTER_QUESET) {
					filterIntent = new Intent(
							SellTicketFragment.ACTION_REFRESH_SELL_TICKET_LIST);
				} else if (mPageType == BuyTicketFragment.ORG_FILTER_QUESET) {
					filterIntent = new Intent(
							OrgPriceFragment.ACTION_REFRESH_ORG_LIST);
				} else if (mPageType == BuyTicketFragment.SWITCH_FILTER_QUESET) {
					filterIntent = new Intent(
							SwitchNoteFragment.ACTION_REFRESH_SWITCH_LIST);
				} else if (mPageType == BuyTicketFragment.BUYBACK_FILTER_QUESET) {
					filterIntent = new Intent(
							BuyBackFragment.ACTION_REFRESH_BUYBACK_LIST);
				}
				// Only the id filter is sent. The label filter stays in this activity's field.
				filterIntent.putExtra("filter", mBuyTicketFilter);
				mContext.sendBroadcast(filterIntent);
				this.finish();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Builds a bottom sheet from the friend_list_dialog layout and fills it from entities. Picking
	 * row N copies entities[N].name to the matching TextView and label field, and entities[N].id
	 * to the id field. The chosen field is decided by type. For example, type 2 at position 2
	 * shows "纸商", sets the label attr to that text and sets the id attr to "2".
	 */
	private void showFilterDialog(Context context,
			final List<BaseEntity> entities, final int type) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.friend_list_dialog, null);
		// A minimum width far beyond any screen makes the layout stretch to the widest width the
		// window allows.
		layout.setMinimumWidth(10000);
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog is dismissed before the selection is applied. A null entry only
				// closes the dialog and changes nothing.
				dlg.dismiss();
				if (entities.get(position) != null) {
					if (type == 1) {
						mTicketTypeText.setText(entities.get(position).name);
						mBuyTicketFilterName.kind = entities.get(position).name;
						mBuyTicketFilter.kind = entities.get(position).id;
					} else if (type == 2) {
						mTicketAttrText.setText(entities.get(position).name);
						mBuyTicketFilterName.attr = entities.get(position).name;
						mBuyTicketFilter.attr = entities.get(position).id;
					} else if (type == 3) {
						mTaxTypeText.setText(entities.get(position).name);
						mBuyTicketFilterName.taxType = entities.get(position).name;
						mBuyTicketFilter.taxType = entities.get(position).id;
					} else if (type == 4) {
						mTicketCountText.setText(entities.get(position).name);
						mBuyTicketFilterName.price = entities.get(position).name;
						mBuyTicketFilter.price = entities.get(position).id;
					} else if (type == 5) {
						mRateText.setText(entities.get(position).name);
						mBuyTicketFilterName.rate = entities.get(position).name;
						mBuyTicketFilter.rate = entities.get(position).id;
					} else if (type == 6) {
						mPublishTimeText.setText(entities.get(position).name);
						mBuyTicketFilterName.days = entities.get(position).name;
						mBuyTicketFilter.days = entities.get(position).id;
					} else if (type == 7) {
						mDirectText.setText(entities.get(position).name);
						mBuyTicketFilterName.action = entities.get(position).name;
						mBuyTicketFilter.action = entities.get(position).id;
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
		// The window attributes are changed and applied through onWindowAttributesChanged before
		// setContentView and show, so the sheet opens anchored to the bottom.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;

		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Cancelling, whether by the button, back or a touch outside, leaves both filters
		// unchanged.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the city picker changes anything; any other result keeps the
		// current region.
		switch (requestCode) {
		case EditProfileActivity.SELECT_CITY_REQUEST:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String province = data.getStringExtra("provice");
					String city = data.getStringExtra("city");
					String cityid = data.getStringExtra("cityid");
					// An empty cityid leaves the previous id in place, even when the label below
					// changes.
					if (!TextUtils.isEmpty(cityid)) {
						mBuyTicketFilter.city = cityid;
					}
					// Equal province and city are shown once, otherwise as "province-city"; for
					// example "A" and "B" give "A-B". An empty province leaves the label
					// unchanged.
					if (!TextUtils.isEmpty(province)
							&& province.equals(city)) {
						mReginText.setText(city);
						mBuyTicketFilterName.city = city;
					} else if (!TextUtils.isEmpty(province)
							&& !TextUtils.isEmpty(city)
							&& !province.equals(city)) {
						mReginText.setText(province + "-" + city);
						mBuyTicketFilterName.city = province + "-" + city;
					}
				} else {
					// A successful result with no data clears the region: the label becomes the
					// no-limit text and the id becomes empty.
					mReginText.setText("不限城市");
					mBuyTicketFilterName.city = "不限城市";
					mBuyTicketFilter.city = "";
				}

			}
			break;
		default:
			break;

		}

		// The superclass is called for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the thread whose looper it was created with, here the main thread, so it can update
	 * dialogs and toasts. One code shows a progress dialog with the String in msg.obj. The others
	 * hide it and show a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String dialogMsgResid = (String) msg.obj;
				showProgressDialog(dialogMsgResid);
				break;
			case 11306:
				baseHideProgressDialog();
				showToast(mContext.getString(R.string.network_error));
				break;
			case 11307:// 超时
				baseHideProgressDialog();
				String timeout = (String) msg.obj;
				// A null or empty message falls back to a string resource, so the toast is never
				// blank.
				if (timeout == null || timeout.equals("")) {
					timeout = mContext.getString(R.string.timeout);
				}
				showToast(timeout);
				break;
			case 11818:
				baseHideProgressDialog();
				String error_Detail = (String) msg.obj;
				// Same fallback rule: the detail text is shown only when present, otherwise a
				// generic failure string.
				if (error_Detail == null || error_Detail.equals("")) {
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
}
