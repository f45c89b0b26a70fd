package com.dalnovo.inf;

import android.view.View;

import com.dalnovo.model.ChatMessageModel;

/**
 * 聊天子控件 click 事件
 * 
 */
public interface ChatItemChildOnclickListener {
	/**
	 * 聊天图片点击
	 * 
	 * @param view
	 * @param msg
	 */
	public abstract void chatImageOnClik(View view, ChatMessageModel msg);

	/**
	 * 发送失败，进行重发操作。
	 * 
	 * @param view
	 * @param position
	 * @param msg
	 */
	public abstract void sendFailOnclick(View view, int position,
			ChatMessageModel msg);
}
