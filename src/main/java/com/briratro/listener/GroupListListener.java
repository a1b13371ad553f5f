package com.briratro.listener;

import java.security.acl.Group;
import java.util.List;

/**
 * Adds a doComplete carrying a list of java.security.acl.Group; BaseListener's methods still
 * apply.
 */
public interface GroupListListener extends BaseListener {

	public void doComplete(List<Group> groupList);
}
