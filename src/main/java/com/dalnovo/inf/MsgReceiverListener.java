/*
 * Listener for incoming data, identified by the key it returns.
 */
package com.dalnovo.inf;

public interface MsgReceiverListener {

	/**
	 * 收到消息时的回调
	 */
	void onMsgReceived(Object data);

	/**
	 * 返回监听者标识
	 * 
	 * @return
	 */
	String getKey();
}
