package com.dalnovo.inf;

import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.StatuModel;

/**
 * 聊天消息接收回调
 * 
 */
public interface ChatReceiverListener {

	/**
	 * 消息发送成功与否时的回调
	 */
	void pushChatStatus(boolean result, boolean upload, StatuModel data);

	/**
	 * 处理接收到的消息
	 */
	void pushHandlerMessage(ChatMessageModel msg);

	/**
	 * 返回监听者标识
	 * 
	 */
	String getKey();

	/**
	 * 外部刷新聊天历史界面
	 */
	void refreshHistory();
}
