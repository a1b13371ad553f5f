/*
 * TCApi calls the one-list form for joined groups and the paged form for search.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.List;

/**
 * Description:群组列表回调；不分页的列表用doComplete(List)，分页的用doComplete(List, TCPageInfo)
 */
public interface TCGroupListListener extends TCBaseListener {

	public void doComplete(List list);

	public void doComplete(List list, TCPageInfo pageInfo);
}
