package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the chat SDK's entry point: keeps the application context and answers whether a user
 * is logged in to the in-memory chat store of {@link EMChatManager}.
 */
public class EMChat {
    private static final EMChat INSTANCE = new EMChat();
    private Context context;
    private boolean debugMode;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
