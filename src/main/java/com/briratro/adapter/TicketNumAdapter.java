/*
 * Lists warned ticket numbers in rows that scroll sideways inside a HorizontalScrollView. The
 * content is stretched to the screen width passed in, so the delete button sits just off-screen
 * and appears when the row is swiped left. The touch handler is attached once per inflated row;
 * the texts, the scroll reset and the click handlers are rebound on every getView. The content and
 * the delete button both report to one ItemButtonClickListener with the row position, and the
 * listener tells them apart by the view it receives.
 */
package com.briratro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.TicketNumEntity;
import com.briratro.listener.ItemButtonClickListener;

import java.util.List;

/**
 * 预警票据列表：内容与屏幕同宽，向左滑动露出删除按钮；
 * 点击内容（ll_content）或删除（deletebtn）通过ItemButtonClickListener通知
 */
public class TicketNumAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TicketNumEntity> mList;
	private final int mScreenWidth;
	/**
	 * May stay null; clicks are ignored until setItemBtnClickListener is called.
	 */
	private ItemButtonClickListener mListener;

	public TicketNumAdapter(Context context, List<TicketNumEntity> list, int screenWidth) {
		mContext = context;
		mList = list;
		mScreenWidth = screenWidth;
	}

	public void setItemBtnClickListener(ItemButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ticketnum_item, null);
			final HorizontalScrollView hsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			final View deleteBtn = convertView.findViewById(R.id.deletebtn);
			// The width is set before the row's first layout, so the content fills the screen and
			// the delete button lies beyond it.
			convertView.findViewById(R.id.ll_content).getLayoutParams().width = mScreenWidth;
			// 松手时滑过删除按钮一半则完全露出，否则收回
			hsv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						int width = deleteBtn.getWidth();
						// Example: with an 80 px delete button, a release at scrollX 50 snaps to
						// 80 and shows the whole button, while a release at 40 snaps back to 0.
						// Returning true consumes the release, so the scroll view's own fling
						// handling does not run.
						hsv.smoothScrollTo(hsv.getScrollX() > width / 2 ? width : 0, 0);
						return true;
					}
					return false;
				}
			});
		}
		TicketNumEntity entity = mList.get(position);
		((TextView) convertView.findViewById(R.id.ticket_num)).setText(entity.tno);
		((TextView) convertView.findViewById(R.id.releasetime)).setText(entity.date);
		((HorizontalScrollView) convertView.findViewById(R.id.hsv)).scrollTo(0, 0);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		};
		convertView.findViewById(R.id.ll_content).setOnClickListener(clickListener);
		convertView.findViewById(R.id.deletebtn).setOnClickListener(clickListener);
		return convertView;
	}
}
