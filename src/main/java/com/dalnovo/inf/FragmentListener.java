package com.dalnovo.inf;

/**
 * 判断fragment  页面什么时候退回的
 * 
 */
public interface FragmentListener {
	/**
	 * 用户手动退出客服聊天界面
	 */
	public void onDestroy(String key);
}
