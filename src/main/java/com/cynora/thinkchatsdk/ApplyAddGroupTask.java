/*
 * Sends an apply-to-join-group request on its own thread once start() is called. run() checks
 * connectivity first, then calls the manager's api with the group id and listener. A network
 * failure or ThinkchatException becomes a TCError for the listener.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

final class ApplyAddGroupTask extends Thread{
	final TCChatManager manager;
	private final TCBaseListener listener;
	private final String groupId;
	ApplyAddGroupTask(TCChatManager manager,String groupId,TCBaseListener listener){
		this.manager=manager;
		this.groupId=groupId;
		this.listener=listener;
	}
	@Override
	public final void run() {
		if(TCChatManager.verifyNetwork(TCChatManager.mContext)){
			try {
				manager.api.applyAddGroup(groupId,listener);
			} catch (ThinkchatException e) {
				TCError tcError=new TCError();
				tcError.errorMessage="网络连接超时";
				if(listener!=null)listener.onError(tcError);
			}
		}else{
			TCError tcError=new TCError();
			tcError.errorMessage="网络连接错误";
			// A null listener means nothing is reported.
			if(listener!=null)listener.onError(tcError);
		}
	}
}
