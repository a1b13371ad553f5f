package com.briratro.listener;

import com.briratro.entity.Group;
import java.util.List;

/**
 * Adds a doComplete carrying a list of Group; BaseListener's methods still
 * apply.
 */
public interface GroupListListener extends BaseListener {

	public void doComplete(List<Group> groupList);
}
