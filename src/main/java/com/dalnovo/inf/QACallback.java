/*
 * Pair of callbacks that receive a request's response as an untyped Object.
 */
package com.dalnovo.inf;

public interface QACallback {
	// 网络请求操作成功或响应数据正常处理后的回调函数
	public abstract void onSuccess(Object responseInfo);

	// 网络请求操作失败或响应数据异常/处理失败后的回调函数
	public abstract void onFail(Object responseInfo);
}
