package com.dalnovo.inf;

/**
 * 新消息回调接口
 * 
 */
public interface UnReadMsgListener {
	/**
	 * 
	 * @param posi	小数字标的位置
	 */
	 void updateMsgNum(int posi);
}
