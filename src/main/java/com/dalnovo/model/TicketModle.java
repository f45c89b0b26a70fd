/*
 * Serializable node of the ticket question tree: identifiers, the question text shown in the list,
 * and a child list of the same type holding the next level.
 */
package com.dalnovo.model;

import java.io.Serializable;
import java.util.List;

public class TicketModle implements Serializable{

	String id;
	String quest_id;
	String pid;//一级的时候不存在id
	
	String quest_id_text;//问题
	
	/**
	 * A null child makes a first-level TicketLevelFragment show a toast instead of opening a
	 * second level.
	 */
	List<TicketModle> child;
	public boolean isAdd=false;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuest_id() {
		return quest_id;
	}

	public void setQuest_id(String quest_id) {
		this.quest_id = quest_id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getQuest_id_text() {
		return quest_id_text;
	}

	public void setQuest_id_text(String quest_id_text) {
		this.quest_id_text = quest_id_text;
	}

	public List<TicketModle> getChild() {
		return child;
	}

	public void setChild(List<TicketModle> child) {
		this.child = child;
	}

	@Override
	public String toString() {
		// Concatenating child calls each child's toString in turn, so the whole subtree below this
		// node is printed.
		return "TicketModle [id=" + id + ", quest_id=" + quest_id + ", pid="
				+ pid + ", quest_id_text=" + quest_id_text + ", child=" + child
				+ "]";
	}

}
