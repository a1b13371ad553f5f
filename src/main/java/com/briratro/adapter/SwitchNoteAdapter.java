/*
 * Binds a list of SwitchNote records to the rows of a list view. The constructor stores the
 * caller's list reference, so later changes to that list appear on the next redraw. getView
 * inflates a row layout only when it is given no recycled view. It keeps the row's text views in a
 * ViewHolder stored as the view's tag. It then copies the note's action, kind, rate, price, days,
 * attribute and formatted creation time into those views.
 */
package com.briratro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.SwitchNote;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @see 汇票的列表
 */
@SuppressLint("ResourceAsColor")
public class SwitchNoteAdapter extends BaseAdapter {

	/**
	 * Obtained from the constructor's context through the layout inflater system service.
	 */
	private final LayoutInflater mInflater;
	
	/**
	 * Created once per adapter; getImageBuffer exposes its string-keyed bitmap map.
	 */
	private ImageLoader mImageLoader;
	
	private Context mContext;

	private boolean mIsShowCheckBox = false;
	
	/**
	 * Same list object the caller passed in, so getCount and getView always read its current
	 * contents.
	 */
	private List<SwitchNote> mData;
	
	public SwitchNoteAdapter(Context ctx, List<SwitchNote> switchNoteList) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = ctx;
		mData = switchNoteList;
		mImageLoader = new ImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids run from 0 to getCount() - 1 and shift when
		// items are inserted or removed.
		return position;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}
	
	public void setIsShowCheckBox(boolean isShow) {
		mIsShowCheckBox = isShow;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;  
		// Inflating and finding views happens only for new rows. A recycled row gets its holder
		// back from the tag, so setTag must stay in this branch.
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.switch_note_item, null);  
			holder = new ViewHolder();
			holder.mAction = (TextView) convertView.findViewById(R.id.action);
			holder.mKind = (TextView) convertView.findViewById(R.id.type);
			holder.mRate = (TextView) convertView.findViewById(R.id.rate);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mLeastDays = (TextView) convertView.findViewById(R.id.days);
			holder.mAttr = (TextView) convertView.findViewById(R.id.attr);
			holder.mPublishTime = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}  
		
		// A null entry leaves the row's views exactly as they were.
		final SwitchNote mSwitchNote = mData.get(position);
		if (mSwitchNote != null) {
			if (!TextUtils.isEmpty(mSwitchNote.action)) {
				holder.mAction.setText(mSwitchNote.action);
				
				// The action text picks the color: 买入 or 正回购 use the subindex_item_third resource
				// color, and 卖出 or 逆回购 use a fixed hex color.
				if(mSwitchNote.action.equals("买入") || mSwitchNote.action.equals("正回购")) {
					holder.mAction.setTextColor(mContext.getResources().getColor(R.color.subindex_item_third));
				}
				else if(mSwitchNote.action.equals("卖出") || mSwitchNote.action.equals("逆回购")) {
					holder.mAction.setTextColor(Color.parseColor("#0A8E0A"));
				}
			} else {
				// Each field is set to empty text when the note's value is empty, so a recycled
				// row does not show the previous note's text.
				holder.mAction.setText("");
			}
			
			if (!TextUtils.isEmpty(mSwitchNote.attr)) {
				holder.mAttr.setText(mSwitchNote.attr);
			} else {
				holder.mAttr.setText("");
			}
			
			if (!TextUtils.isEmpty(mSwitchNote.rate)) {
				holder.mRate.setText(mSwitchNote.rate);
			} else {
				holder.mRate.setText("");
			}
			
			if (!TextUtils.isEmpty(mSwitchNote.price)) {
				holder.mPrice.setText(mSwitchNote.price);
			} else {
				holder.mPrice.setText("");
			}
			
			if (!TextUtils.isEmpty(mSwitchNote.days)) {
				holder.mLeastDays.setText(mSwitchNote.days);
			} else {
				holder.mLeastDays.setText("");
			}
			
			if (!TextUtils.isEmpty(mSwitchNote.kind)) {
				holder.mKind.setText(mSwitchNote.kind);
			} else {
				holder.mKind.setText("");
			}
			
			// A createTime of 0 leaves the time text empty. The value is scaled by 1000 as a long, e.g.
			// 1700000000 becomes 1700000000000, so it cannot overflow an int.
			if (mSwitchNote.createTime != 0) {
				holder.mPublishTime.setText(FeatureFunction.getChatTime(mSwitchNote.createTime * 1000));
			} else {
				holder.mPublishTime.setText("");
			}
		}
		
		return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs only once per inflated row instead of on every
	 * bind.
	 */
	static final class ViewHolder {  
		private TextView mAction;
		private CheckBox mCheckBox;
		private TextView mKind;
		private TextView mRate;
		private TextView mAttr;
		private TextView mXiaoSh;
		private TextView mPrice;
		private TextView mLeastDays;
		private TextView mPublishTime;
		private TextView mQiTa;
		private TextView mCity;
		
		@Override
		public int hashCode() {
			return mAction.hashCode() + mKind.hashCode() + mRate.hashCode()
							+ mAction.hashCode() + mXiaoSh.hashCode() + mQiTa.hashCode()
							+ mPrice.hashCode() + mLeastDays.hashCode() + mCity.hashCode()
							+ mPublishTime.hashCode();
		}
		
	}  

}
