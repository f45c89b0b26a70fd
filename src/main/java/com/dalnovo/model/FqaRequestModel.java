package com.dalnovo.model;

/**
 * A question the user asked in the chat's FAQ state.
 */
public class FqaRequestModel extends MessageModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
