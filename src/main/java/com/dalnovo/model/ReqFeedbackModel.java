/*
 * Holds the decoded reply that lists the reasons a low evaluation can pick from: a code and a
 * DataBean whose feedback list carries id and name pairs. It has only fields and accessors, with
 * no checks, so data or its list may be null.
 */
package com.dalnovo.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of /Config/getConfig: the reasons a one-star evaluation can give.
 */
public class ReqFeedbackModel {

    /**
     * Kept as a String, unlike the int code of the other reply models in this package.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ArrayList<Feedback> feedback;

        public ArrayList<Feedback> getFeedback() {
            return feedback;
        }

        public void setFeedback(ArrayList<Feedback> feedback) {
            this.feedback = feedback;
        }

        /**
         * Serializable, unlike DataBean and the outer class.
         */
        public static class Feedback implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
