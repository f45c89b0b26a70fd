/*
 * Chat message for a system reply, with content, prompt text and an FAQ id. A light flag, true at
 * creation, backs Lighthouse and tells whether the row still takes a click. isNoFaqs is a separate
 * flag, false by default.
 */
package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

public class SysReplyModel extends MessageModel implements Lighthouse {

	private String content;

	private String prompt;
	private String FqaId;
	/**
	 * The row offers its choices until setLight(false) greys it, once one of them is answered.
	 */
	private boolean light = true;
	private boolean isNoFaqs = false;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setLight(boolean isLight) {
		this.light = isLight;

	}
	
	public String getFqaId() {
		return FqaId;
	}

	public void setFqaId(String fqaId) {
		FqaId = fqaId;
	}

	public boolean hasLight() {
		return this.light;
	}
	
	public boolean isNoFaqs() {
		return isNoFaqs;
	}

	public void setNoFaqs(boolean isNoFaqs) {
		this.isNoFaqs = isNoFaqs;
	}

	@Override
	public String toString() {
		// Prints light but leaves out isNoFaqs, so two replies that differ only in that flag print
		// the same.
		return "SysReplyModel [content=" + content + ", prompt=" + prompt
				+ ", FqaId=" + FqaId + ", light=" + light + "]";
	}

	
}
