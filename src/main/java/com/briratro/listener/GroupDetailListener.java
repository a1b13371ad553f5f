package com.briratro.listener;

import java.security.acl.Group;

/**
 * Adds a doComplete carrying a java.security.acl.Group; BaseListener's methods must still be
 * implemented.
 */
public interface GroupDetailListener extends BaseListener {

	public void doComplete(Group group);
}
