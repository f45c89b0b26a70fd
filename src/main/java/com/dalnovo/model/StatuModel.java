/*
 * Decoded reply of the chat status request: a code and a DataBean with two ids, a numeric status
 * and a list of FAQ entries. getStatuType turns the numeric status into a StatuType by its
 * position in the enum, so the order of the enum constants is what gives each number its meaning.
 */
package com.dalnovo.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of /Chat/status: the user's IM id, the agent's, the chat state and the FAQ list.
 */
public class StatuModel {

    /**
     * values()[status] maps 0 to FAQ and 4 to FEEDBACK, so inserting or reordering constants
     * changes how every status reads.
     */
    public enum StatuType {
        FAQ, WAITTING, CHATTING, CLOSING, FEEDBACK
    }

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Status 0..4 in the order of StatuType.
     */
    public StatuType getStatuType() {
        // Throws NullPointerException when data is null, and ArrayIndexOutOfBoundsException for a
        // status below 0 or above 4; for example, status 2 gives CHATTING.
        return StatuType.values()[data.getStatus()];
    }

    public static class DataBean {
        private String from;
        private String to;
        private int status;
        private ArrayList<Fqa> fqa;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ArrayList<Fqa> getFqa() {
            return fqa;
        }

        public void setFqa(ArrayList<Fqa> fqa) {
            this.fqa = fqa;
        }
    }

    /**
     * Id and title of one suggested question; Serializable, unlike DataBean.
     */
    public static class Fqa implements Serializable {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
