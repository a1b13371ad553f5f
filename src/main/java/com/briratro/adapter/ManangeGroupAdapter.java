/*
 * Lists Group entries for a management screen, showing each name, a delete button and a selection
 * marker. mType and the group's own flags decide whether the delete button shows. Clicking it
 * sends a DEL_GROUP_NAME message with the group name to the handler passed in, which does the
 * actual deletion. The isSelected flag controls the selection image.
 */
package com.briratro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.ManagementGroupActivity;
import com.briratro.R;
import com.briratro.entity.Group;

import java.util.List;

public class ManangeGroupAdapter extends BaseAdapter {

	List<Group> mData;
	Context mContext;
	Handler mHandler;
	/**
	 * 2 hides every delete button, 1 shows it on groups that may be deleted, and other values
	 * leave its visibility unchanged.
	 */
	int mType = 0;
	private final LayoutInflater mInflater;
	public ManangeGroupAdapter(Context ctx,List<Group> data,Handler handler,int type){
		mData = data;
		mContext = ctx;
		mHandler = handler;
		mType = type;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.manage_group_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mGroupNameView = (TextView) convertView
					.findViewById(R.id.group_name);
			viewHolder.mDelBtn = (Button) convertView
					.findViewById(R.id.del_btn);
			viewHolder.mSelectView = (ImageView) convertView.findViewById(R.id.select_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Group group = mData.get(position);
		viewHolder.mGroupNameView.setText(group.groupName);
		if(mType == 2){
			viewHolder.mDelBtn.setVisibility(View.GONE);
		}else{
			// System groups and the group named "我的好友" get INVISIBLE rather than GONE, so the
			// button keeps its space and the row layout stays aligned.
			if(group.system.equals("1") 
					|| group.groupName.equals("我的好友")){
				// 只显示不能删除
				viewHolder.mDelBtn.setVisibility(View.INVISIBLE);
			}else{
				// For mType values other than 1 and 2, a deletable group's button keeps the
				// visibility it was inflated or recycled with.
				if(mType == 1){
					// 显示删除，并且可以删除
					viewHolder.mDelBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// A new listener is set on every bind, so a recycled button always acts on the group now
		// shown.
		viewHolder.mDelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Message message = new Message(); 
				// The handler receives DEL_GROUP_NAME with the group name as the object.
				message.what = ManagementGroupActivity.DEL_GROUP_NAME;
				// The handler receives the name, not the position, so the deletion is identified
				// by group name.
				message.obj = group.groupName;
				mHandler.sendMessage(message); 
			}
		});
		
		// Set in both branches so a recycled row does not keep a previous group's marker.
		if(group.isSelected){
			viewHolder.mSelectView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mSelectView.setVisibility(View.GONE);
		}

		return convertView;
	}

	static final class ViewHolder {
		@Override
		public int hashCode() {
			int sum = mGroupNameView.hashCode() + mDelBtn.hashCode()+
			mSelectView.hashCode() + mSortKeyView.hashCode();
			return sum;
		}

		private CheckBox mCheckBox;
		TextView mGroupNameView;
		TextView mSortKeyView;
		Button mDelBtn;
		ImageView mSelectView;
	}

}
