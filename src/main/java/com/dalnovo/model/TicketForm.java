package com.dalnovo.model;

import java.io.Serializable;
import java.util.List;

/**
 * One field of a ticket form: a text field, or an image field whose imgList holds the picked or
 * uploaded images. index is the field's position in the form.
 */
public class TicketForm implements Serializable {

    private int index;
    private String id;
    private String type;
    private String title;
    private int required;
    private String value;
    private List<String> imgList;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
