/*
 * Thin wrapper over android.util.Log that writes only when CSSDK reports debug mode and both tag
 * and message are non-null; the one-argument i uses the fixed tag CustomerService.
 */
package com.dalnovo.utils;

import android.util.Log;

import com.dalnovo.CSSDK;

/**
 * 日志工具类
 */
public class Logd {
	
	/**
	 * Returns true when either argument is null, after logging which one, so callers skip the real
	 * log call.
	 */
	public static boolean isNull(String tag, String msg) {
		if (null == tag) {
			Log.e(tag, "tag is null");
			return true;
		}
		if (null == msg) {
			Log.e(tag, "msg is null");
			return true;
		}
		return false;
	}
	
	public static void i(String tag, String msg) {
		if (!isNull(tag, msg) && CSSDK.getInstance().getDebugMode())
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (!isNull(tag, msg) && CSSDK.getInstance().getDebugMode())
			Log.d(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if (!isNull(tag, msg) && CSSDK.getInstance().getDebugMode())
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (!isNull(tag, msg) && CSSDK.getInstance().getDebugMode())
			Log.e(tag, msg);
	}
	
	public static void i(String msg) {
		if (!isNull("CustomerService", msg) && CSSDK.getInstance().getDebugMode())
			Log.i("CustomerService", msg);
	}
}
