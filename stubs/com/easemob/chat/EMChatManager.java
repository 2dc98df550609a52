package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's manager: the logged-in user and, for each user, the conversations and
 * text messages kept in memory for this process. A message from another user arrives through
 * {@link #receiveTextMessage}; the listeners hear of it on the main looper.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();
    private String currentUser;
    private String nick;

    /** Hears of each message that arrives, on the main looper. */
    public interface MessageListener {
        void onMessage(EMMessage message);
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String user, String password, EMCallBack callback) {
        if (user == null || user.isEmpty()) {
            callback.onError(-1, "no user name");
            return;
        }
        synchronized (this) {
            currentUser = user;
        }
        callback.onSuccess();
    }

    public synchronized void logout() {
        currentUser = null;
        nick = null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void updateCurrentUserNick(String nick) {
        this.nick = nick;
    }

    /** The conversations live in memory only, so they are loaded already. */
    public void loadAllConversations() {
    }

    private Map<String, EMConversation> conversations() {
        Map<String, EMConversation> map = store.get(currentUser);
        if (map == null) {
            map = new LinkedHashMap<>();
            store.put(currentUser, map);
        }
        return map;
    }

    /** The conversation with this peer, created empty when there is none yet. */
    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations().get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations().put(userName, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return currentUser == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(conversations());
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        if (currentUser != null) {
            for (EMConversation conversation : conversations().values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public synchronized EMMessage sendTextMessage(String to, String text) {
        if (currentUser == null) {
            return null;
        }
        EMMessage message = new EMMessage(currentUser, to, text, false);
        getConversation(to).add(message);
        return message;
    }

    /** A text message from another user to the logged-in one arrives. */
    public EMMessage receiveTextMessage(String from, String text) {
        final EMMessage message;
        List<MessageListener> toNotify;
        synchronized (this) {
            if (currentUser == null) {
                return null;
            }
            message = new EMMessage(from, currentUser, text, true);
            getConversation(from).add(message);
            toNotify = new ArrayList<>(listeners);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final MessageListener listener : toNotify) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(message);
                }
            });
        }
        return message;
    }

    public synchronized void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
