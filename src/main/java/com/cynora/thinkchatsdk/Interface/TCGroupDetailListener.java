/*
 * Adds a completion that carries the created or fetched group.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;

/**
 * Description:群组详情回调
 */
public interface TCGroupDetailListener extends TCBaseListener {

	public void doComplete(TCGroup group);
}
