/*
 * Shows a list of User search results in rows built from the group layout, each with an avatar,
 * nickname and signature. updateListView swaps in a new list and refreshes the view. getView
 * recycles rows through a ViewHolder stored in the view's tag and resets every field, so reused
 * rows never show an earlier user's data.
 */
package com.briratro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.User;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;

import java.util.List;

public class MainSearchAdapter extends BaseAdapter {  
	private List<User> mData = null;
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	public MainSearchAdapter(Context ctx, List<User> list){
		mContext = ctx;
		this.mData=list;
		mImageLoader = new ImageLoader();
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}  
	
	/**
	 * Replaces the list reference and triggers a redraw.
	 */
	public void updateListView(List<User> list){  
		this.mData=list;  
		notifyDataSetChanged();  
	}  

	public int getCount() {
		return mData.size();
	}  

	public Object getItem(int position) {
		return mData.get(position);  
	}  

	public long getItemId(int position) {  
		return position;  
	}  
	/**
	 * Inflate and look up views only when no recycled row is offered.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){  
			convertView = mInflater.inflate(R.layout.group, null);  
			viewHolder=new ViewHolder();  
			viewHolder.mHeaderImage = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.mNameText = (TextView) convertView.findViewById(R.id.text_gruop);
			viewHolder.mDescText = (TextView) convertView.findViewById(R.id.text_gruop_desc);

			convertView.setTag(viewHolder);

		}else{
			viewHolder=(ViewHolder) convertView.getTag();  
		}

		// Visibility is forced on every bind, so any other state left on a recycled row is undone.
		viewHolder.mHeaderImage.setVisibility(View.VISIBLE);
		viewHolder.mNameText.setVisibility(View.VISIBLE);
		viewHolder.mDescText.setVisibility(View.VISIBLE);
		User user = mData.get(position);
		// The avatar is fetched through the ImageLoader by URL; without one, the default header
		// image is used.
		if(!TextUtils.isEmpty(user.headsmall)){
			mImageLoader.getBitmap(mContext, viewHolder.mHeaderImage, null, user.headsmall, 0, false, false);
		}else{
			viewHolder.mHeaderImage.setImageResource(R.drawable.default_header);
		}
		if(!TextUtils.isEmpty(user.nickName)){
			viewHolder.mNameText.setText(user.nickName);
			// Left padding of 10 dp is applied only when a nickname exists; an empty-name row
			// keeps whatever padding it had before.
			viewHolder.mNameText.setPadding(FeatureFunction.dip2px(mContext, 10), 0, 0, 0);
		}else{
			// Cleared explicitly so a recycled row does not show a stale name.
			viewHolder.mNameText.setText("");
		}
		if(!TextUtils.isEmpty(user.sign)){
			viewHolder.mDescText.setText(user.sign);
		}else{
			viewHolder.mDescText.setText("");
		}
		return convertView;  
	} 

	static final class ViewHolder {
		ImageView mHeaderImage;
		TextView mNameText;
		TextView mDescText;
	}
}
