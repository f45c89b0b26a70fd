/*
 * Kinds of message origin; WebSocketService tags every parsed incoming socket frame as SERVICE.
 */
package com.dalnovo.model.em;

public enum MessageFromType {
	 MYSELF, SERVICE,FQA,FQA_REPLY,FQA_REPLY_NORESULT,REQUEST,NOTE
}
