package com.dalnovo.inf;

/**
 * Reports whether the user marked the reply solved, passing pm along.
 */
public interface ReplyOnclick {

	/**
	 * 回复是否解决
	 * @param isSolve
	 */
	public void replySolve(boolean isSolve,String pm);
}
