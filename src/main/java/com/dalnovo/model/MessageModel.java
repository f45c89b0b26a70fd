package com.dalnovo.model;

import com.dalnovo.model.em.MessageFromType;

import java.io.Serializable;

/**
 * Base of every chat row: its time in ms and where it comes from.
 */
public class MessageModel implements Serializable {

    private long time;
    private MessageFromType messageType;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MessageFromType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageFromType messageType) {
        this.messageType = messageType;
    }
}
