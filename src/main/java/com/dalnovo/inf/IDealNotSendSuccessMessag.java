package com.dalnovo.inf;

import com.dalnovo.model.ChatMessageModel;

/**
 * 处理 由于网络原因没有发送成功的消息。
 * 
 */
public interface IDealNotSendSuccessMessag {

	/**
	 * 保存消息进行二次回发
	 * 
	 * @param msg
	 */
	void saveErrorMsg(ChatMessageModel msg);

	/**
	 * 发送消息成功回调
	 * 
	 * @param msgId
	 * @param status
	 */
	void updateErrorMsgState(String msgId, String status);

	/**
	 * 再次发送消息
	 */
	void reSendOldMsg();
}
