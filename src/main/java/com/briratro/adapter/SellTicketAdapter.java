/*
 * Shows a list of BuyTicket records as rows built from sell_ticket_item, reusing recycled rows
 * through a ViewHolder kept in each row's tag, as the organization price list does. getView binds
 * one ticket per row. The _status field drives two things: it picks between the "_done" and plain
 * icon sets for the four attr values, and it sets the status label's text and colour. The price,
 * city and remaining days get unit suffixes, and the creation time is joined with the contact
 * count. Fields that are empty or zero clear their view, so a reused row never keeps an earlier
 * ticket's values.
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

public class SellTicketAdapter extends BaseAdapter{
    
    private final LayoutInflater mInflater;
    /**
     * The caller's list object itself, not a copy; getCount, getItem and getView all index into it
     * directly.
     */
    private List<BuyTicket> mData;
    /**
     * Used here only to expose its image buffer through getImageBuffer.
     */
    private ImageLoader mImageLoader;
    private Context mContext ;
    
    private boolean mIsShowCheckBox = false;
    
    public SellTicketAdapter(Context context, List<BuyTicket> buyTicketList) {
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
        // The position doubles as the id, so a record's id changes whenever records before it are
        // added or removed.
        return position;
    }
    
    public HashMap<String ,Bitmap> getImageBuffer(){
        return mImageLoader.getImageBuffer();
    }
    public void setIsShowCheckBox(boolean isShow){
        this.mIsShowCheckBox = isShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the widget attaches the returned row.
            convertView = mInflater.inflate(R.layout.sell_ticket_item, null);
            holder = new ViewHolder();
            holder.mTypeView = (ImageView) convertView.findViewById(R.id.type_image);
            holder.mNickname = (TextView) convertView.findViewById(R.id.tax_name);
            holder.mType = (TextView)convertView.findViewById(R.id.type);
            holder.mPrice =  (TextView)convertView.findViewById(R.id.price);
            holder.mRate = (TextView)convertView.findViewById(R.id.rate);
            holder.mLeftDays = (TextView)convertView.findViewById(R.id.days);
            holder.mCity = (TextView) convertView.findViewById(R.id.city);
            holder.mPublishTime = (TextView) convertView.findViewById(R.id.date);
            holder.mStatus = (TextView) convertView.findViewById(R.id.status);
            // Later calls get the holder back from this tag, so every recycled convertView must
            // come from this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a null entry nothing is bound, and the recycled row keeps the earlier ticket's
        // contents.
        BuyTicket mBuyTicket = mData.get(position);
        if (null != mBuyTicket) {
            // A recycled row drops the icon, text and time of its earlier ticket where this one
            // has none.
            holder.mTypeView.setBackgroundResource(0);
            if(!TextUtils.isEmpty(mBuyTicket.attr)){
                // Status "1" selects the "_done" drawables and any other status selects the plain
                // ones. For example, attr "电银" with status "2" gives R.drawable.dy. An attr
                // outside the four values leaves the background cleared.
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
            // Unlike the fields below, class_name is set with no empty check.
            holder.mNickname.setText(mBuyTicket.class_name);
            if (!TextUtils.isEmpty(mBuyTicket.price)) {
                // Price is shown with a 万 suffix, e.g. "50" becomes "50万".
                holder.mPrice.setText(mBuyTicket.price+"万");
            } else {
                holder.mPrice.setText("");
            }
            if (!TextUtils.isEmpty(mBuyTicket.city)) {
                holder.mCity.setText(mBuyTicket.city);
            } else {
                holder.mCity.setText("");
            }
            if (!TextUtils.isEmpty(mBuyTicket.days)) {
                // Days are shown as a count to expiry, e.g. "30" becomes "30天到期".
                holder.mLeftDays.setText(mBuyTicket.days+"天到期");
            } else {
                holder.mLeftDays.setText("");
            }
            // Zero means "no time" and clears the line, contact count included. For example,
            // contacts 5 gives "<time>上传  已有5人联系".
            if (mBuyTicket.createTime != 0) {
                holder.mPublishTime.setText(FeatureFunction.getCreateTime(mBuyTicket.createTime)+"上传"+"  已有"
                                    + mBuyTicket.contacts+"人联系");
            } else {
                holder.mPublishTime.setText("");
            }
            // status "1": still receiving buyer quotes; anything else: finished
            if(mBuyTicket._status.equals("1")){
                holder.mStatus.setText("买家报价中");
                // Both branches set the text and the colour, so a reused row never keeps the other
                // state's colour.
                holder.mStatus.setTextColor(Color.parseColor("#DC5041"));
            }else{
                holder.mStatus.setText("已完成");
                holder.mStatus.setTextColor(Color.parseColor("#B2B2B2"));
            }
        }
        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and reached afterwards through the row's
     * tag.
     */
    static final class ViewHolder {
        private ImageView mTypeView;
        private TextView mState;
        private TextView mArriveTime;
        private TextView mNickname;
        private TextView mType;
        private TextView mPrice;
        private TextView mRate;
        private TextView mLeftDays;
        private TextView mCity;
        private TextView mPublishTime;
        private TextView mStatus;
        private CheckBox mCheckBox;

        @Override
        public int hashCode() {
            return mNickname.hashCode() + mState.hashCode() + mArriveTime.hashCode()
                    + mNickname.hashCode() + mType.hashCode() + mPrice.hashCode() + mRate.hashCode()
                    + mLeftDays.hashCode() + mCity.hashCode() + mPublishTime.hashCode();
        }
    }

}
