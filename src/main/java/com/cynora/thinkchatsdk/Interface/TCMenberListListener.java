/*
 * Member pages arrive as TCUser lists, and pageInfo may be null.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.List;

/**
 * Description:群成员列表回调，列表元素为TCUser
 */
public interface TCMenberListListener extends TCBaseListener {

	public void doComplete(List userList, TCPageInfo pageInfo);
}
