/*
 * Reply envelope for the help tree: an int code, a message and the list of top-level QADataModle
 * nodes, each of which may hold child nodes of its own.
 */
package com.dalnovo.model;

import java.util.List;

public class ReqQADataModle {

    private int code;
    private String msg;
    private List<QADataModle> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<QADataModle> getData() {
        return data;
    }

    public void setData(List<QADataModle> data) {
        this.data = data;
    }
}
