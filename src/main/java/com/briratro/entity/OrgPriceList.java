/*
 * Uses readPage for the status and paging, then builds one OrganizationPrice from each data
 * element. With no data the list stays empty; a bad element ends the loop and keeps the prices
 * read before it.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构报价列表：状态、分页信息和data中的列表
 */
public class OrgPriceList extends PageList {
	public List<OrganizationPrice> mOrgPriceList = new ArrayList<OrganizationPrice>();

	public OrgPriceList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mOrgPriceList.add(new OrganizationPrice(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
