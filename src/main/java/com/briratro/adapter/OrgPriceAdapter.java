/*
 * Shows a list of OrganizationPrice records as rows of an AdapterView, one inflated
 * orgnization_price_item layout per row. Rows are recycled: a ViewHolder stored in each row's tag
 * keeps the child views, so findViewById runs only when a row is first inflated. getCount, getItem
 * and getView all read the list passed to the constructor. getView sets the type icon from attr
 * and writes each rate as a labelled per-mille text. Empty fields clear their view, so a reused
 * row never shows an earlier record's values.
 */
package com.briratro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.OrganizationPrice;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class OrgPriceAdapter extends BaseAdapter{
    
    private final LayoutInflater mInflater;
    /**
     * The same list object the caller passed in, not a copy. Every position the widget asks for
     * indexes straight into it, so the rows reflect whatever the caller's list holds.
     */
    private List<OrganizationPrice> mData;
    /**
     * Used here only to hand out its image buffer through getImageBuffer.
     */
    private ImageLoader mImageLoader;
    private Context mContext ;
    
    private boolean mIsShowCheckBox = false;
    
    public OrgPriceAdapter(Context context, List<OrganizationPrice> orgPriceList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mData = orgPriceList;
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
        // The id is just the position, so it follows the slot, not the record: whichever record
        // sits at position 3 gets id 3, and ids shift after an insert or removal.
        return position;
    }
    
    public HashMap<String ,Bitmap> getImageBuffer(){
        // Passes through the loader's String-keyed bitmap map as is.
        return mImageLoader.getImageBuffer();
    }
    public void setIsShowCheckBox(boolean isShow){
        this.mIsShowCheckBox = isShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row is not attached here; the widget attaches the
            // returned view itself.
            convertView = mInflater.inflate(R.layout.orgnization_price_item, null);
            holder = new ViewHolder();
            holder.mTypeView = (ImageView) convertView.findViewById(R.id.type_image);
            holder.mOrgName = (TextView) convertView.findViewById(R.id.orgnization);
            holder.mGuoGu = (TextView)convertView.findViewById(R.id.guogu);
            holder.mDaSh =  (TextView)convertView.findViewById(R.id.dash);
            holder.mXiaoSh = (TextView)convertView.findViewById(R.id.xiaosh);
            holder.mQiTa = (TextView)convertView.findViewById(R.id.qita);
            holder.mPrice = (TextView) convertView.findViewById(R.id.price);
            holder.mPublishTime = (TextView) convertView.findViewById(R.id.date);
            // The tag is the only link from a recycled row back to its holder; the cast in the
            // else branch depends on every convertView having been built by this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row keeps the previous record's contents.
        OrganizationPrice mOrganizationPrice = mData.get(position);
        if (null != mOrganizationPrice) {
            // Only these four attr values pick a type icon; any other value sets no background, so
            // a recycled row drops its earlier icon first. Empty fields are cleared below.
            holder.mTypeView.setBackgroundResource(0);
            if(!TextUtils.isEmpty(mOrganizationPrice.attr)){
            if(mOrganizationPrice.attr.equals("纸银")){
                holder.mTypeView.setBackgroundResource(R.drawable.zy_done);
            }else if(mOrganizationPrice.attr.equals("电银")){
                holder.mTypeView.setBackgroundResource(R.drawable.dy_done);
            }else if(mOrganizationPrice.attr.equals("纸商")){
                holder.mTypeView.setBackgroundResource(R.drawable.zs_done);
            }else if(mOrganizationPrice.attr.equals("电商")){
                holder.mTypeView.setBackgroundResource(R.drawable.ds_done);
            }
            }

            if (!TextUtils.isEmpty(mOrganizationPrice.companyName)) {
            	holder.mOrgName.setText(mOrganizationPrice.companyName);
               
            } else {
                holder.mOrgName.setText("");
            }
            // Each rate gets its label and a ‰ suffix, e.g. gg_r "3.2" shows as "国股:3.2‰"; the
            // other three rates follow the same pattern.
            if (!TextUtils.isEmpty(mOrganizationPrice.gg_r)) {
               
            	holder.mGuoGu.setText("国股:"+mOrganizationPrice.gg_r+"‰");
            } else {
                holder.mGuoGu.setText("");
            }
            if (!TextUtils.isEmpty(mOrganizationPrice.ds_r)) {

              	holder.mDaSh.setText("大商:"+mOrganizationPrice.ds_r+"‰");
           } else {
                holder.mDaSh.setText("");
           }
            if (!TextUtils.isEmpty(mOrganizationPrice.xs_r)) {
                
               
                holder.mXiaoSh.setText("小商:"+mOrganizationPrice.xs_r+"‰");
            } else {
                holder.mXiaoSh.setText("");
            }
            if (!TextUtils.isEmpty(mOrganizationPrice.qt_r)) {
             
                holder.mQiTa.setText("其他:"+mOrganizationPrice.qt_r+"‰");
            } else {
                holder.mQiTa.setText("");
            }
            // A createTime of 0 counts as "no time" and clears the whole line, so rate and days
            // appear only when a creation time exists. For example, rate "100" and days "30" give
            // "<time>上传  单张票面100万起  期限30天起".
            if (mOrganizationPrice.createTime != 0) {
               
                holder.mPublishTime.setText(FeatureFunction.getCreateTime(mOrganizationPrice.createTime)+"上传  单张票面"+mOrganizationPrice.rate+"万起  期限"+mOrganizationPrice.days+"天起");
            } else {
                holder.mPublishTime.setText("");
            }
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, created once for each inflated row and reached afterwards
     * through the row's tag.
     */
    static final class ViewHolder {
        private ImageView mTypeView;
        private TextView mOrgName;
        private TextView mGuoGu;
        private TextView mDaSh;
        private TextView mXiaoSh;
        private TextView mQiTa;
        private TextView mPrice;
        private TextView mLeastDays;
        private TextView mPublishTime;
        private TextView mCity;
        private CheckBox mCheckBox;

        @Override
        public int hashCode() {
            return mOrgName.hashCode() + mGuoGu.hashCode() + mDaSh.hashCode() + mOrgName.hashCode()
                    + mXiaoSh.hashCode() + mQiTa.hashCode() + mPrice.hashCode() + mLeastDays.hashCode()
                    + mCity.hashCode() + mPublishTime.hashCode();
        }
    }

}
