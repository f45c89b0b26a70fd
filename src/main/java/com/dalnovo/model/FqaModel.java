/*
 * Chat message carrying a title and a list of Fqa questions. It implements Lighthouse through a
 * light flag that starts true. isNoFaqs is a separate flag, false by default, with only a getter
 * and setter.
 */
package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

import java.util.ArrayList;

/**
 * fqa问题json解析对象
 *
 */
public class FqaModel extends MessageModel implements Lighthouse {

	
	private String title;
	/**
	 * The row offers its choices until setLight(false) greys it, once one of them is answered.
	 */
	private boolean light = true;
	private boolean isNoFaqs = false;
	/**
	 * Null until setFqaDatas is called; the getter returns this same list object.
	 */
	private ArrayList<StatuModel.Fqa> fqaDatas;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<StatuModel.Fqa> getFqaDatas() {
		return fqaDatas;
	}

	public void setFqaDatas(ArrayList<StatuModel.Fqa> fqaDatas) {
		this.fqaDatas = fqaDatas;
	}

	@Override
	public void setLight(boolean isLight) {
		this.light = isLight;
	}

	@Override
	public boolean hasLight() {
		return this.light;
	}
	
	public boolean isNoFaqs() {
		return isNoFaqs;
	}

	public void setNoFaqs(boolean isNoFaqs) {
		this.isNoFaqs = isNoFaqs;
	}
	
}
