/*
 * Holds only text, unlike the chat SDK's message, whose content sits in a body of one of several
 * kinds.
 */
package com.easemob.chat;

/**
 * Stand-in for the chat SDK's message: one text message of the in-memory chat store.
 */
public class EMMessage {
    private final String from;
    private final String to;
    private final String text;
    private final long msgTime;
    private final boolean incoming;

    EMMessage(String from, String to, String text, boolean incoming) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.incoming = incoming;
        this.msgTime = System.currentTimeMillis();
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
