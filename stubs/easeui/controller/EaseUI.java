package easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * Stand-in for the chat UI module's entry point: starts the chat stand-in that its fragments show.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context) {
        EMChat.getInstance().init(context);
        return true;
    }
}
