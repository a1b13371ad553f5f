/*
 * Callbacks that every request shares: progress percent, an error with its message, and plain
 * success.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

/**
 * Description:请求回调，在工作线程中调用
 */
public interface TCBaseListener {

	public void onProgress(int percent);

	public void onError(TCError error);

	public void doComplete();
}
