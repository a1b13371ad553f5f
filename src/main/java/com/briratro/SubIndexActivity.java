/*
 * Shows one market-list fragment, chosen by the "pos" extra, across the whole content area, and
 * first copies the "type" extra into the static mType. For type 1, or when a pos is given, the
 * list opens at once. Otherwise a bottom dialog offers the categories, and the tapped row's index
 * is passed to showList as the pos. The dialog's string array must therefore stay in the same
 * order as the switch in showList.
 */
package com.briratro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briratro.Fragment.BuyBackFragment;
import com.briratro.Fragment.BuyTicketFragment;
import com.briratro.Fragment.OrgPriceFragment;
import com.briratro.Fragment.SellTicketFragment;
import com.briratro.Fragment.SwitchNoteFragment;
import com.briratro.adapter.LevelAdapter;

/**
 * 行情列表界面：pos 0买票 1卖票 2组织价 3转帖 4回购；
 * type 1行情 2我的收藏 3我的发布，收藏和发布没有pos时先选择分类
 */
public class SubIndexActivity extends Activity {

	/** 1行情列表，2我的收藏，3我的发布；ThinkchatInfo据此选择接口 */
	public static int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mType is static, so the last instance to run onCreate sets it for every reader. It is
		// written before the restore check, so it is also set again after the activity is
		// recreated.
		mType = getIntent().getIntExtra("type", 1);
		// On recreation the FragmentManager restores the fragment that was added earlier, so
		// adding another one or showing the dialog again would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		if (mType == 1 || getIntent().hasExtra("pos")) {
			showList(getIntent().getIntExtra("pos", 0));
		} else {
			showCategoryDialog();
		}
	}

	private void showList(int pos) {
		Fragment fragment;
		switch (pos) {
		case 1:
			fragment = new SellTicketFragment();
			break;
		case 2:
			fragment = new OrgPriceFragment();
			break;
		case 3:
			fragment = new SwitchNoteFragment();
			break;
		case 4:
			fragment = new BuyBackFragment();
			break;
		// Any pos outside 1 to 4, including the default 0, gives the buy-ticket list.
		default:
			fragment = new BuyTicketFragment();
			break;
		}
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** 我的收藏、我的发布：选择要看的分类，取消则关闭界面 */
	private void showCategoryDialog() {
		final Dialog dlg = new Dialog(this, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_list_dialog, null);
		layout.setMinimumWidth(10000);
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setAdapter(new LevelAdapter(this, new String[] {
				getString(R.string.buy_ticket_info), getString(R.string.sell_ticket_info),
				getString(R.string.organization_price), getString(R.string.switch_note),
				getString(R.string.buy_back_info) }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.setOnCancelListener(null);
				dlg.dismiss();
				showList(position);
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.setContentView(layout);
		dlg.show();
	}
}
