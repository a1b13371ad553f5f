/*
 * Sends a refuse-join-group request, with a message, on its own thread once start() is called.
 * run() checks connectivity through TCChatManager, then hands group id, message and listener to
 * the manager's api. Both failure paths report a TCError to the listener.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.ThinkchatException;

final class RefuseAddGroupTask extends Thread{
	final TCChatManager manager;
	private final TCBaseListener listener;
	private final String groupId;
	private final String message;
	RefuseAddGroupTask(TCChatManager manager,String groupId,String message,TCBaseListener listener){
		this.manager=manager;
		this.groupId=groupId;
		this.message=message;
		this.listener=listener;
	}
	@Override
	public final void run() {
		if(TCChatManager.verifyNetwork(TCChatManager.mContext)){
			try {
				manager.api.refuseAddGroup(groupId,message,listener);
			} catch (ThinkchatException e) {
				TCError tcError=new TCError();
				tcError.errorMessage="网络连接超时";
				if(listener!=null)listener.onError(tcError);
			}
		}else{
			TCError tcError=new TCError();
			tcError.errorMessage="网络连接错误";
			// Errors are dropped when the listener is null.
			if(listener!=null)listener.onError(tcError);
		}
	}
}
