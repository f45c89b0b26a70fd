/*
 * Three send states for an outgoing message: sending, failed or succeeded.
 */
package com.dalnovo.model.em;

public enum MessageSendType {
    SENDING,FAIL,SUCEESS
}
