/*
 * Lists the saved servers, switches the current one when a row is tapped, and opens
 * AddServerActivity from the list footer. onCreate registers mReceiver for
 * ACTION_REFRESH_SERVER_LIST before initComponent loads the list, and onDestroy unregisters it
 * only when mIsRegisterReceiver shows it was registered. Both the receiver and initComponent read
 * the list from Common, so a screen that changes the stored list can send that action to make this
 * one reload. The right title button toggles an edit mode that hides the footer and sets the
 * adapter's mIsCancel flag.
 */
package com.briratro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briratro.adapter.ServerAdapter;
import com.briratro.entity.Server;
import com.briratro.global.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换服务器页
 */
public class ServerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String ACTION_REFRESH_SERVER_LIST = "com.briratro.intent.action.ACTION_REFRESH_SERVER_LIST";//刷新服务器列表
	
	private boolean mIsRegisterReceiver = false;
    /**列表*/
    private ListView mListView;
    /**编辑状态*/
	private boolean mIsEdit = false;
    /**服务器列表适配器*/
	private ServerAdapter mAdapter;
	private List<Server> mServerList;
	private LinearLayout mFootView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notify_page);
		
		//注册广播--
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SERVER_LIST);
		// A receiver registered this way runs onReceive on the main thread, so no broadcast is
		// handled before initComponent below has created mAdapter.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		
		initComponent();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {   
            if (intent == null) 
                return;

            String action = intent.getAction();
            if(action.equals(ACTION_REFRESH_SERVER_LIST)){
            	mServerList = Common.getServerList(mContext);
    			// A null result becomes an empty list, so the adapter and the size checks in
    			// onItemClick always have a list to work with.
    			if (mServerList == null) {
    				mServerList = new ArrayList<Server>();
    			}
    			
            	mAdapter.setData(mServerList);
            	mAdapter.notifyDataSetChanged();
            }
        } 
    };
	
	private void initComponent() {
		setTitleContent(R.drawable.back_btn, R.drawable.edit_btn, mContext.getString(R.string.server));

		findViewById(R.id.leftlayout).setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.notify_list);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(false);
		
		mServerList = Common.getServerList(mContext);
		if (mServerList == null) {
			mServerList = new ArrayList<Server>();
		}
		
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.server_list_footer, null);
		mAdapter = new ServerAdapter(mContext,mServerList);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.right_btn:
			if(mIsEdit){	//点击了完成按钮，退出编辑状态
				mIsEdit = false;
				mRightBtn.setImageResource(R.drawable.edit_btn);
				mFootView.setVisibility(View.VISIBLE);
				showCancelBtn(false);
			}else{	//点击了编辑按钮，进入编辑状态
				mIsEdit = true;
				mRightBtn.setImageResource(R.drawable.title_complete_btn);
				mFootView.setVisibility(View.GONE);
				showCancelBtn(true);
			}
			break;
		}
	}
	
	/** 这个方法是根据点击(或取消)编辑按钮来决定是否显示左边的删除按钮*/
	public void showCancelBtn(boolean isShow){
		mAdapter.mIsCancel = isShow;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// With 3 servers, positions 0 to 2 switch servers and position 3, the footer, opens
		// AddServerActivity.
		if(position < mServerList.size()){
			if(mServerList.get(position).mIsCurrent){
				;//do nothing
			}else{
				// All flags are cleared first, so exactly one entry is marked current after the
				// tap.
				for (int i = 0; i < mServerList.size(); i++) {
					mServerList.get(i).mIsCurrent = false;
				}
				mServerList.get(position).mIsCurrent = true;
				
				//切换服务器
				Common.saveCurrentServer(mContext,mServerList.get(position));
				// The whole list is saved as well, so the changed mIsCurrent flags survive the
				// next reload from Common.
				Common.saveServerList(mContext,mServerList);
				Common.getThinkchatInfo().setServer();
				
				mAdapter.notifyDataSetChanged();
			}
		}else if(position == mServerList.size()){
			Intent intent = new Intent(mContext,AddServerActivity.class);
			startActivity(intent);
		}
	}

}
