/*
 * Callback contract with a completion hook and an error hook that receives a TCError.
 */
package com.briratro.listener;

import com.cynora.thinkchatsdk.entity.TCError;

public interface BaseListener {

	public void doComplete();

	public void onError(TCError e);
}
