/*
 * Uses readPage for the status and paging, then builds one BuyTicket from each data element. With
 * no data the list stays empty; a bad element ends the loop and keeps the items read before it.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 求票/卖票列表：状态、分页信息和data中的列表
 */
public class BuySellTicketList extends PageList {
	public List<BuyTicket> mBuyTicketList = new ArrayList<BuyTicket>();

	public BuySellTicketList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mBuyTicketList.add(new BuyTicket(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
