package com.dalnovo.inf;

/**
 * Callbacks for a connection's text messages, connect, and close with error code.
 */
public interface ConnectMananger {

	/**
	 * 返回的文本消息
	 * 
	 * @param origin
	 */
	public abstract void onTextMessage(String origin);

	/**
	 * connect success
	 */
	public abstract void onConnected();

	/**
	 * connection closed
	 */
	public abstract void onClose(int errorCode, String desc);

}
