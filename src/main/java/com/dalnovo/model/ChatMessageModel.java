package com.dalnovo.model;

import com.dalnovo.db.tools.LyDBParams;
import com.dalnovo.model.em.MessageSendType;

/**
 * One IM message; its time is in seconds on the wire. The @LyDBParams fields are the columns of
 * the chat database, where unsent messages are kept.
 */
public class ChatMessageModel extends MessageModel {

    @LyDBParams(name = "id")
    private String id;
    @LyDBParams(name = "type")
    public String type;
    @LyDBParams(name = "data")
    private String data;
    private String from;
    private String to;
    private MessageSendType sendStatu;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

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

    public MessageSendType getSendStatu() {
        return sendStatu;
    }

    public void setSendStatu(MessageSendType sendStatu) {
        this.sendStatu = sendStatu;
    }
}
