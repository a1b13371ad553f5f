package com.briratro;

import android.app.Activity;
import android.os.Bundle;

/**
 * 行情列表界面：pos 0买票 1卖票 2组织价 3转帖 4回购；type 1行情 2我的收藏 3我的发布
 */
public class SubIndexActivity extends Activity {

	/** 1行情列表，2我的收藏，3我的发布；ThinkchatInfo据此选择接口 */
	public static int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 1);
	}
}
