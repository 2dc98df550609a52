/*
 * Keeps the messages with one peer in memory only, unlike the chat SDK, which stores conversations
 * in a local database.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's conversation: the text messages with one peer, and how many of them
 * are unread.
 */
public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    synchronized void add(EMMessage message) {
        messages.add(message);
        if (message.isIncoming()) {
            unreadMsgCount++;
        }
    }

    public String getUserName() {
        return userName;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadMsgCount = 0;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
