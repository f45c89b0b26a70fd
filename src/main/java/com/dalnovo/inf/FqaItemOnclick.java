/*
 * Callback handing a tapped Fqa question and its adapter position to a listener.
 */
package com.dalnovo.inf;

import com.dalnovo.model.StatuModel;

public interface FqaItemOnclick {
	/**
	 * 问题的点击返回
	 * @param f
	 */
	public abstract void fqaOnclick(StatuModel.Fqa f, int adaptePos);
}
