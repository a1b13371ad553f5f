/*
 * Adapts a list of User records into friend rows with an alphabetical section header. initKeyMap
 * maps each uppercase first letter of mSort, or "#" for empty or non-letter keys, to the first row
 * carrying it. getView works out the same key for a row and shows the header only at that row. The
 * map is rebuilt whenever the data is set, and avatars come through an ImageLoader buffer that
 * callers can reach.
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
import com.briratro.entity.User;
import com.briratro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<User> mData;
	private Context mContext;
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Builds the key map at once so getView finds an entry for every row.
	 */
	public FriendAdapter(Context ctx, List<User> data) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		initKeyMap();
	}

	/**
	 * Rebuilds the key map for the new list but does not call notifyDataSetChanged; the caller
	 * must refresh the view.
	 */
	public void setData(List<User> data) {
		mData = data;
		initKeyMap();
	}

	/**
	 * First letter (or "#") to the position of the first row with that key.
	 */
	private HashMap<String, Integer> mKeyMap = new HashMap<String, Integer>();

	/**
	 * initKeyMap : <key,value>--<"A",0> . the k-v means first
	 * letter -- position.
	 */
	public void initKeyMap() {
		// Cleared so keys from a previous list cannot point at stale positions.
		if (!mKeyMap.isEmpty()) {
			mKeyMap.clear();
		}

		int start = 0;
		// "-1" can never equal an uppercase letter, so the first letter met is always recorded.
		String temp = "-1";
		// Example: mSort values "adam", "alice", "bob", "", "1x" give A to 0, B to 2 and # to 3;
		// row 1 repeats A and row 4 finds # already present.
		for (int i = start; i < mData.size(); i++) {
			String s;
			if (TextUtils.isEmpty(mData.get(i).mSort)) {
				// Empty sort keys and non-letter first characters all share the "#" key, at its
				// first row.
				if (!mKeyMap.containsKey("#")) mKeyMap.put("#", i);
				continue;
			}
			s = String.valueOf(mData.get(i).mSort.charAt(0)).toUpperCase();
			if (isLetter(s)) {
				// A letter is recorded only when it differs from the previous letter, so the list
				// is expected to be sorted with each letter in one run; a letter that returns
				// after another letter replaces its earlier position.
				if (!s.equals(temp)) {
					mKeyMap.put(s, i);
					temp = s;
				}
			} else if (!mKeyMap.containsKey("#")) {
				mKeyMap.put("#", i);
			}
		}
	}

	/**
	 * Returns the field itself, so callers see later rebuilds.
	 */
	public HashMap<String, Integer> getSortKey() {
		return mKeyMap;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	/**
	 * isLetter : is str a letter?
	 */
	private boolean isLetter(String str) {
		// Applied to one character, this accepts only ASCII letters; any other first character,
		// such as a CJK character, falls under "#".
		String reg = "[a-zA-Z]+";
		Pattern pattern = Pattern.compile(reg);
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	private boolean mIsShowCheckBox = false;

	public void setIsShowCheckBox(boolean isShow) {
		mIsShowCheckBox = isShow;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and find the views only for a new row; a recycled row brings its holder in the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mUserNameTextView = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.mHeaderView = (ImageView) convertView
					.findViewById(R.id.headerimage);
			viewHolder.mSignView = (TextView) convertView
					.findViewById(R.id.sign);
			viewHolder.mSortKeyView = (TextView) convertView
					.findViewById(R.id.sortKey);
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkperson);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		User user = mData.get(position);

		// 是否显示复选框
		if (mIsShowCheckBox) {
			// Visibility is set in both branches because a recycled row may carry the other state.
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}

		// Derives the key exactly as initKeyMap does, so the lookup below finds an entry.
		String currentStr = "#";
		if (TextUtils.isEmpty(user.mSort)) {
			currentStr = "#";
		} else {
			currentStr = String.valueOf(user.mSort.charAt(0)).toUpperCase();
			if (!isLetter(currentStr)) {
				currentStr = "#";
			}
		}
		if (mKeyMap != null) {
			// The header shows only on the first row of its key's run; for example, with A at 0,
			// row 1 hides it.
			if (mKeyMap.get(currentStr).intValue() == position) {
				viewHolder.mSortKeyView.setVisibility(View.VISIBLE);
				viewHolder.mSortKeyView.setText(currentStr);
			} else {
				viewHolder.mSortKeyView.setVisibility(View.GONE);
			}
		}

		viewHolder.mUserNameTextView.setText(user.nickName);
		// Falls back to the default_sign string when the user has no signature.
		if (!TextUtils.isEmpty(user.sign)) {
			viewHolder.mSignView.setText(user.sign);
		} else {
			viewHolder.mSignView.setText(mContext
					.getString(R.string.default_sign));
		}
		if (!TextUtils.isEmpty(user.headsmall)) {
			// The URL is set as the view's tag before loading starts.
			viewHolder.mHeaderView.setTag(user.headsmall);
			// A placeholder is shown only when the bitmap is not already buffered, so a recycled
			// row does not keep showing the previous user's image.
			if (mImageLoader.getImageBuffer().get(user.headsmall) == null) {
				viewHolder.mHeaderView.setImageBitmap(null);
				viewHolder.mHeaderView.setImageResource(R.drawable.default_header);
			}
			mImageLoader.getBitmap(mContext, viewHolder.mHeaderView, null,
					user.headsmall, 0, false, false);
		} else {
			viewHolder.mHeaderView.setImageResource(R.drawable.default_header);
		}

		// The check state follows user.isShow even when the checkbox is hidden.
		viewHolder.mCheckBox.setChecked(user.isShow);
		return convertView;

	}

	static final class ViewHolder {
		@Override
		public int hashCode() {
			return mUserNameTextView.hashCode() + mSignView.hashCode()
					+ mHeaderView.hashCode() + mSortKeyView.hashCode();
		}

		private CheckBox mCheckBox;
		ImageView mHeaderView;
		TextView mUserNameTextView;
		TextView mSignView;
		TextView mSortKeyView;
	}
}
