/*
 * Stand-in for com.igexin.sdk.message.GTTransmitMessage of the Getui push SDK:
 * a pass-through ("透传") message, whose payload is the bytes the sender pushed.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
