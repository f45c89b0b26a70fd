/*
 * Callback pair the connectivity receiver calls when the network comes up or goes down.
 */
package com.dalnovo.net;

public interface ConnectionListener {

	/**
	 * 联网
	 */
	abstract void onChangedConnect();

	/**
	 * 没有联网
	 */
	abstract void onChangedDisConnect();

}
