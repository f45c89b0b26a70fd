/*
 * Decoded reply of the ticket view request: an int code and a DataBean with the ticket's id,
 * title, numeric status, score as text, a list of feedback strings and a list of ProgressBean
 * entries. Each progress entry pairs what was submitted, content with create_time, with an answer,
 * reply with reply_time, under a serial. No logic lives here, so any field may be null when the
 * reply lacks it.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Ticket/view: one ticket with its state, evaluation and progress entries.
 */
public class TicketDetialFirstModle {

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

    public static class DataBean {
        private String id;
        private String title;
        /**
         * A plain int; nothing here maps it to named states, unlike StatuModel's enum.
         */
        private int status;
        /**
         * A String, not a number, so anyone doing arithmetic on it must parse it first.
         */
        private String score;
        /**
         * Plain strings here, not the id and name Feedback objects of ReqFeedbackModel.
         */
        private List<String> feedback;
        private List<ProgressBean> progress;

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public List<String> getFeedback() {
            return feedback;
        }

        public void setFeedback(List<String> feedback) {
            this.feedback = feedback;
        }

        public List<ProgressBean> getProgress() {
            return progress;
        }

        public void setProgress(List<ProgressBean> progress) {
            this.progress = progress;
        }

        /**
         * One step of the ticket's history; the times are plain strings and nothing here parses or
         * checks their format.
         */
        public static class ProgressBean {
            private String serial;
            private String create_time;
            private String content;
            private String reply;
            private String reply_time;

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getReply() {
                return reply;
            }

            public void setReply(String reply) {
                this.reply = reply;
            }

            public String getReply_time() {
                return reply_time;
            }

            public void setReply_time(String reply_time) {
                this.reply_time = reply_time;
            }
        }
    }
}
