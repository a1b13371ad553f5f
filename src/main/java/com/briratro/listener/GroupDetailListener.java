package com.briratro.listener;

import com.briratro.entity.Group;

/**
 * Adds a doComplete carrying a Group; BaseListener's methods must still be
 * implemented.
 */
public interface GroupDetailListener extends BaseListener {

	public void doComplete(Group group);
}
