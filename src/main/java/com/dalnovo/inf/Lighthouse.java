package com.dalnovo.inf;

/**
 * 聊天数据是否显示头像
 */
public interface Lighthouse {

	/**
	 * 是否要显示头像
	 */
	public abstract void setLight(boolean isLight);

	/**
	 * 是否要显示头像
	 * 
	 * @return
	 */
	public abstract boolean hasLight();
}
