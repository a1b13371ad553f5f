/*
 * Feeds an ExpandableListView from mTreeList, a list of TreeElement groups whose sub_item lists
 * are the children. Each group and child row inflates the same group layout afresh and reveals
 * only the views whose fields are set. Each row also hooks a check box that keeps group and child
 * isCheck values in step: checking a group copies its state to every child, and toggling a child
 * marks the group checked when any child is checked. Both paths then call notifyDataSetChanged so
 * all rows redraw from the updated flags. mTreeList must be assigned before the list asks for
 * counts, and the row methods need parentContext, which only the Context constructor sets.
 */
package com.briratro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.InviteUserListActivity;
import com.briratro.R;
import com.briratro.entity.TreeElement;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;

import java.util.List;

public class BaseTreeViewAdapter extends BaseExpandableListAdapter {
	
	private int myPaddingLeft = 10;

	public final static int PaddingLeft = 40;

	public final static int ItemHeight = 58;
	
	/**
	 * One loader serves the head image of every row, for groups and children alike.
	 */
	private ImageLoader mImageLoader = new ImageLoader();

	protected List<TreeElement> mTreeList;

	/**
	 * Receives the invite message from child rows and the empty message from refresh.
	 */
	protected Handler mHandler = null;
	
	protected boolean mIsExpandAble = true;
	
	/**
	 * When true, group and child rows show their check boxes; the check listeners are attached
	 * either way.
	 */
	protected boolean mShowSelectCheckBox = false;
	
	/**
	 * When true, type 2 child rows show the invite button.
	 */
	protected boolean mShowInvite = false;
	
	/**
	 * Chooses how child rows are filled: 1 shows name and head, 2 shows the fuller row with
	 * description, invite button and check box; any other value returns the inflated layout
	 * untouched.
	 */
	int type = 0;

	Context parentContext;


	public BaseTreeViewAdapter() {
		
	}

	public BaseTreeViewAdapter(Context context) {
		this.parentContext = context;
	}

	/** 实现数据内容的设置 */

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so each row starts from the layout's default visibility and
		// carries no listener from an earlier row.
		View view = inflater.inflate(R.layout.group, null);

		// Guards the child lookup; getChildrenCount is 0 when sub_item is null or empty.
		if (childPosition < this.getChildrenCount(groupPosition)) {
			
			final TreeElement subItem = (TreeElement) this.getChild(groupPosition,
					childPosition);
			
			if(type==1){
				TextView cityName = (TextView) view.findViewById(R.id.text_name);
				if (subItem != null) {
					String text = subItem.text;
					cityName.setVisibility(View.VISIBLE);
					cityName.setText(text);
					
					// The image view keeps its layout visibility unless a head value is present.
					if(!TextUtils.isEmpty(subItem.head)){
						ImageView imageview = (ImageView) view.findViewById(R.id.img);
							imageview.setVisibility(View.VISIBLE);
							mImageLoader.getBitmap(parentContext, imageview, null, subItem.head, 0, false,
									false);
					}
					
				}
			}else if(type ==2){
				TextView txt_gruop = (TextView) view.findViewById(R.id.text_gruop);
				txt_gruop.setVisibility(View.VISIBLE);
				// Indents the child title by 10 dp, converted to pixels for the screen density.
				txt_gruop.setPadding(FeatureFunction.dip2px(parentContext, 10), 0, 0, 0);

					// Empty text or desc leaves the layout's own text in place.
					if (!TextUtils.isEmpty(subItem.text)) {
						txt_gruop.setText(subItem.text);
					}
					
					TextView text_gruop_desc = (TextView) view.findViewById(R.id.text_gruop_desc);
					text_gruop_desc.setVisibility(View.VISIBLE);
					
					if (!TextUtils.isEmpty(subItem.desc)) {
						text_gruop_desc.setText(subItem.desc);
					}
					
					ImageView imageview = (ImageView) view.findViewById(R.id.img);
							imageview.setVisibility(View.VISIBLE);
							// Here the image view is shown even when head is empty; only the load
							// is skipped.
							if(!TextUtils.isEmpty(subItem.head)){
								mImageLoader.getBitmap(parentContext, imageview, null, subItem.head, 0, false,
										false);
							}
							
					TextView inviteBtn = (TextView) view.findViewById(R.id.invite_btn);
					if(mShowInvite){
						inviteBtn.setVisibility(View.VISIBLE);
						inviteBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Sends subItem.id to the handler under INVITE_USER. Nothing is
								// sent when no handler is set.
								if(mHandler!=null){
									Message msg = new Message();
									msg.what = InviteUserListActivity.INVITE_USER;
									msg.obj = subItem.id;
									mHandler.sendMessage(msg);
								}
							}
						});
					}
					
					
					
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
					if(mShowSelectCheckBox){
						checkBox.setVisibility(View.VISIBLE);
						// setChecked runs before the listener below is attached, so drawing the
						// saved state does not fire onCheckedChanged.
						checkBox.setChecked(subItem.isCheck);
					}else{
						checkBox.setVisibility(View.GONE);
					}
					
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								subItem.isCheck = true;
							}else{
								subItem.isCheck = false;
							}
							// The group counts as checked if at least one child is. For children
							// [false, true, false] the loop stops at index 1 and group.isCheck
							// becomes true; all false leaves isCancel true and clears it.
							boolean isCancel = true;
							TreeElement group = mTreeList.get(groupPosition);
								for (int i = 0; i < group.sub_item.size(); i++) {
									if (group.sub_item.get(i).isCheck == true) {
										isCancel = false;
										break;
									} 
								}
								if (isCancel) {
									//全部没有选中 Group的图标取消
									group.isCheck = false;
								    notifyDataSetChanged();
								} else {
									group.isCheck = true;
									notifyDataSetChanged();
								}
						}
					});
				}
			}
		
		return view;
	}

	/** 实现Group内容的设置 */

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) parentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.group, null);
		
		// Group rows index mTreeList directly, so groupPosition must be below getGroupCount.
		final TreeElement group = mTreeList.get(groupPosition);

		if (group != null) {

			if (!TextUtils.isEmpty(group.text)) {
				TextView txt_gruop = (TextView) view.findViewById(R.id.text_gruop);
				txt_gruop.setVisibility(View.VISIBLE);
				txt_gruop.setText(group.text);
			}
			if(!TextUtils.isEmpty(group.desc)){
				TextView text_gruop_desc = (TextView) view.findViewById(R.id.text_gruop_desc);
				text_gruop_desc.setVisibility(View.VISIBLE);
				text_gruop_desc.setText(group.desc);
			}
			if (!TextUtils.isEmpty(group.head)) {
				ImageView imageview = (ImageView) view.findViewById(R.id.img);
				imageview.setVisibility(View.VISIBLE);
				mImageLoader.getBitmap(parentContext, imageview, null, group.head, 0, false,
						false);
			}
			
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
			if(mShowSelectCheckBox){
				checkBox.setVisibility(View.VISIBLE);
				// As for children, the saved state is set before the listener exists, so it
				// triggers no callback.
				checkBox.setChecked(group.isCheck);
			}else{
				checkBox.setVisibility(View.GONE);
			}
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						group.isCheck = true;
					}else{
						group.isCheck = false;
					}
					
					// Copies the group's new state to each child; a null sub_item skips the loop.
					for (int j = 0; group.sub_item != null && j < group.sub_item.size(); j++) {
						group.sub_item.get(j).isCheck = isChecked;
					}
					
					// Redraws so the child check boxes, bound from isCheck, show the copied state.
					notifyDataSetChanged();
				}
			});
		}
		
		if (!mIsExpandAble) {
		}

		return view;
	}

	/**
	 * Ids are the positions themselves: child 2 of any group has id 2.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getGroup(int groupPosition) {
		return mTreeList.get(groupPosition);
	}

	public String getGroupName(int index) {
		return mTreeList.get(index).text;
	}

	public int getGroupCount() {
		return mTreeList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a group without children; otherwise childPosition must lie within
		// sub_item, as List.get throws past its end.
		if(mTreeList.get(groupPosition).sub_item==null || mTreeList.get(groupPosition).sub_item.size()<=0)
			return null;
		else
		    return mTreeList.get(groupPosition).sub_item.get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		// A null sub_item counts as no children, so callers need not test it.
		if(mTreeList.get(groupPosition).sub_item==null || mTreeList.get(groupPosition).sub_item.size()<=0)
			return 0;
		else
		return mTreeList.get(groupPosition).sub_item.size();
	}

	public void refresh() {
		// Posts an empty Message, with what left at 0, to mHandler.
		mHandler.sendMessage(new Message());
	}

}
