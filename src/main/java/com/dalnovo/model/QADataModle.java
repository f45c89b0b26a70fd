package com.dalnovo.model;

import java.io.Serializable;
import java.util.List;

/**
 * Node of the help tree: a category whose child list holds its questions.
 */
public class QADataModle implements Serializable {

    private String id;
    private String title;
    private List<QADataModle> child;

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

    public List<QADataModle> getChild() {
        return child;
    }

    public void setChild(List<QADataModle> child) {
        this.child = child;
    }
}
