/*
 * Holds the Android Context given at construction for subclass actions to use.
 */
package com.briratro.action;

import android.content.Context;

public abstract class BaseAction {
	protected Context context;

	public BaseAction(Context context) {
		this.context = context;
	}
}
