/*
 * Lists BuyTicket entries in buy_ticket_item rows, caching each row's views in a ViewHolder kept
 * in the row's tag so recycled rows skip findViewById. On each call, getView writes every shown
 * field and blanks those the ticket lacks, so a reused row never shows the previous ticket's
 * values. A _status of "1" selects the _done type icons and a red status label; any other value
 * selects the plain icons and a grey label. _status must be non-null, since equals is called on
 * it. The image loader's bitmap map is handed out through getImageBuffer.
 */
package com.briratro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.BuyTicket;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class BuyTicketAdapter extends BaseAdapter{
	
    private final LayoutInflater mInflater;
    
    /**
     * Holds the caller's list itself, so changes to it appear once the list view redraws.
     */
    private List<BuyTicket> mData;
    
    private ImageLoader mImageLoader;
    
    private boolean mIsShowCheckBox = false;
    
    private Context mContext;
    
    public BuyTicketAdapter(Context context, List<BuyTicket> buyTicketList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mData = buyTicketList;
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
		// Ids are the row positions.
		return position;
	}
	
	 public HashMap<String, Bitmap> getImageBuffer()
		{
			// Returns the loader's bitmap map, keyed by strings.
			return mImageLoader.getImageBuffer();
		}
	  public void setIsShowCheckBox(boolean isShow){
	    	this.mIsShowCheckBox = isShow;
	    }


	/** 实现数据内容的设置 */

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it, look up each view once and store the
        // holder in the tag; otherwise reuse the stored holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buy_ticket_item, null);
            holder = new ViewHolder();
            holder.mTypeView = (ImageView) convertView.findViewById(R.id.type_image);
            holder.mNickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.mPhone = (TextView) convertView.findViewById(R.id.phone);
            holder.mType = (TextView)  convertView.findViewById(R.id.type);
            holder.mPrice = (TextView) convertView.findViewById(R.id.price);
            holder.mRate = (TextView) convertView.findViewById(R.id.rate);
            holder.mLeftDays = (TextView) convertView.findViewById(R.id.days);
            holder.mCity = (TextView) convertView.findViewById(R.id.city);
            holder.mTime = (TextView) convertView.findViewById(R.id.time);
            holder.mPublishTime = (TextView) convertView.findViewById(R.id.date);
            holder.mStatus = (TextView)convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Rows are read straight from mData; a null entry leaves the recycled row as it was.
        final BuyTicket  mBuyTicket  = mData.get(position);
		if (mBuyTicket != null) {
			// A recycled row drops the icon, text and time of its earlier ticket where this one
			// has none.
			holder.mTypeView.setBackgroundResource(0);
			// An attr that is empty or matches none of the four strings leaves the icon cleared.
			if(!TextUtils.isEmpty(mBuyTicket.attr)){
				// The same four attr strings map to the _done drawables when _status is "1" and to
				// the plain ones otherwise.
				if(mBuyTicket._status.equals("1")){
					if(mBuyTicket.attr.equals("纸银")){
						holder.mTypeView.setBackgroundResource(R.drawable.zy_done);	
					}else if(mBuyTicket.attr.equals("电银")){
						holder.mTypeView.setBackgroundResource(R.drawable.dy_done);	
					}else if(mBuyTicket.attr.equals("纸商")){
						holder.mTypeView.setBackgroundResource(R.drawable.zs_done);	
					}else if(mBuyTicket.attr.equals("电商")){
						holder.mTypeView.setBackgroundResource(R.drawable.ds_done);	
					}
				}else{
					if(mBuyTicket.attr.equals("纸银")){
						holder.mTypeView.setBackgroundResource(R.drawable.zy);	
					}else if(mBuyTicket.attr.equals("电银")){
						holder.mTypeView.setBackgroundResource(R.drawable.dy);	
					}else if(mBuyTicket.attr.equals("纸商")){
						holder.mTypeView.setBackgroundResource(R.drawable.zs);	
					}else if(mBuyTicket.attr.equals("电商")){
						holder.mTypeView.setBackgroundResource(R.drawable.ds);	
					}
				}
				
			}
			
			if(!TextUtils.isEmpty(mBuyTicket.taxType)){
				holder.mType.setText(mBuyTicket.taxType);
			}else{
				holder.mType.setText("");
			}
			
			
				// A price of "50" reads "50万"; days and rate below get their own suffixes the same
				// way, with "30" days reading "30天".
				if(!TextUtils.isEmpty(mBuyTicket.price)){
					holder.mPrice.setText(mBuyTicket.price+"万");
				}else{
					holder.mPrice.setText("");
				}
			
			
			if(!TextUtils.isEmpty(mBuyTicket.days)){
				holder.mLeftDays.setText(mBuyTicket.days+"天");
			}else{
				holder.mLeftDays.setText("");
			}
			
			// A rate of "3.5" reads "3.5‰".
			if(!TextUtils.isEmpty(mBuyTicket.rate)){
				holder.mRate.setText(mBuyTicket.rate+"‰");
			}else{
				holder.mRate.setText("");
			}
			if(!TextUtils.isEmpty(mBuyTicket.city)){
				holder.mCity.setText(mBuyTicket.city);
			}else{
				holder.mCity.setText("");
			}
			
			// A createTime of 0 means no time, so the whole line is left empty. With 3 contacts the
			// text ends in "已有3人联系".
			if(mBuyTicket.createTime!=0){
				holder.mPublishTime.setText(FeatureFunction.getCreateTime(mBuyTicket.createTime)+"上传  已有"+mBuyTicket.contacts+"人联系");
			}else{
				holder.mPublishTime.setText("");
			}
			
			// Status text and colour follow the same _status test as the icon.
			if(mBuyTicket._status.equals("1")){
				holder.mStatus.setText("买家报价中");
				holder.mStatus.setTextColor(Color.parseColor("#DC5041"));
			}else{
				holder.mStatus.setText("已完成");
				holder.mStatus.setTextColor(Color.parseColor("#B2B2B2"));
			}

		}
        return convertView;
    }
    /**
     * Static, so a holder keeps no reference to the adapter and only points at the row's views.
     */
    static final class ViewHolder {
        private ImageView mTypeView;

        private TextView mNickname;

        private TextView mPhone;

        private TextView mType;

        /** 价格 */
        private TextView mPrice;
        
        /** 利率 */
        private TextView mRate;

        /** 剩余 */
        private TextView mLeftDays;
        
        /**城市*/
        private TextView mCity;

        /** 时间 */
        private TextView mTime;

        /** 状态 */
        private TextView mState;

        /** 日期 */
        private TextView mPublishTime;
        
        private TextView mStatus;
        
        private CheckBox mCheckBox;
        
        @Override
		public int hashCode() {
			return               mNickname.hashCode()
			                   + mState.hashCode()
			                   + mPhone.hashCode()
			                   + mNickname.hashCode()
			                   +mType.hashCode()+mPrice.hashCode()
							   +mRate.hashCode()+mLeftDays.hashCode()
							   +mCity.hashCode()
							   +mPublishTime.hashCode();
		}
       
    }
}
