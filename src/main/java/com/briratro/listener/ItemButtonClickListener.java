/*
 * Callback for a click on a button inside an item, carrying the clicked view and the item's
 * position.
 */
package com.briratro.listener;

import android.view.View;

public interface ItemButtonClickListener {
	public void onItemBtnClick(View view, int position);
}
