/*
 * Adapts a list of BuyTicket records for a list view, inflating buy_ticket_item rows. Each new row
 * has its text views looked up once and stored in a ViewHolder set as the view's tag, so recycled
 * rows reuse those references without further findViewById calls. getItem reads from the list
 * given to the constructor. getImageBuffer exposes the buffer of the adapter's own ImageLoader.
 */
package com.briratro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.BuyTicket;
import com.briratro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DeadBuyTicketAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<BuyTicket> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Gets the inflater from the context's layout inflater service and creates a new ImageLoader
	 * whose buffer getImageBuffer later returns.
	 */
	public DeadBuyTicketAdapter(Context ctx, List<BuyTicket> buyTicketList) {
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = ctx;
		mData = buyTicketList;
		mImageLoader = new ImageLoader();
	}
	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the constructor's list directly, so a position outside that list throws from
		// List.get.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * Passes through the loader's map from String keys to cached bitmaps.
	 */
	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}
	
	private boolean mIsShowCheckBox = false;

	public void setIsShowCheckBox(boolean isShow) {
		mIsShowCheckBox = isShow;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the row is inflated and its
		// views found once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters are not resolved
			// against the list.
			convertView = mInflater
					.inflate(R.layout.buy_ticket_item, null);
			viewHolder = new DeadBuyTicketAdapter.ViewHolder();
			viewHolder.mNickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.mPhone = (TextView) convertView
					.findViewById(R.id.phone);
			viewHolder.mType = (TextView) convertView
					.findViewById(R.id.type);
			viewHolder.mPrice = (TextView) convertView
					.findViewById(R.id.price);
			viewHolder.mRate = (TextView) convertView
					.findViewById(R.id.rate);
			viewHolder.mLeftDays = (TextView) convertView
					.findViewById(R.id.days);
			viewHolder.mCity = (TextView) convertView
					.findViewById(R.id.city);
			viewHolder.mPublishTime = (TextView) convertView
					.findViewById(R.id.date);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (DeadBuyTicketAdapter.ViewHolder) convertView
					.getTag();
		}
		
		return convertView;
	}
	
	/**
	 * Keeps a row's child views so lookups happen only when the row is first inflated.
	 */
	static final class ViewHolder {
		@Override
		public int hashCode() {
			return mNickname.hashCode() + mState.hashCode() + mPhone.hashCode()+
			mNickname.hashCode() + mType.hashCode() + mPrice.hashCode() + mRate.hashCode() + mLeftDays.hashCode()+
			mCity.hashCode()+mPublishTime.hashCode();
		}
		private CheckBox mCheckBox;
		private TextView mNickname;
		private TextView mPhone;
		private TextView mState;
		private TextView mType;
		private TextView mPrice;
		private TextView mRate;
		private TextView mLeftDays;
		private TextView mCity;
		private TextView mPublishTime;
	}
	
	
}
