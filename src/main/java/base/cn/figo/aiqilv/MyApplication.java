/*
 * Starts the image loader, logger, chat SDK with its UI kit and push SDK once per process. It then
 * turns every incoming chat message into an event and, unless that chat is open in front, a system
 * notification. It also gives static access to the single application object and to one private
 * preferences file; both work only after onCreate has stored the instance.
 */
package base.cn.figo.aiqilv;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import base.cn.figo.aiqilv.event.NewChatMessageEvent;
import base.cn.figo.aiqilv.ui.activity.ChatActivity;

import cn.figo.aiqilv.R;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import easeui.controller.EaseUI;

/**
 * The app's Application: starts the libraries and holds the app's one preferences file.
 */
public class MyApplication extends Application {
    private static final String PREFS_NAME = "aiqilv_config";

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Reads through the stored instance, so a call before onCreate has run throws a
     * NullPointerException; the file is created on first use.
     */
    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveConfig(String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its success result is
        // dropped; a null value removes the key.
        getSharedPreferences().edit().putString(key, value).commit();
    }

    /**
     * Screen width in pixels.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so the static helpers work for everything started below.
        instance = this;
        Fresco.initialize(this);
        Logger.init(getPackageName()).logLevel(Config.IS_DISABLE_LOG ? LogLevel.NONE : LogLevel.FULL);
        EMChat.getInstance().init(this);
        EMChat.getInstance().setDebugMode(!Config.IS_DISABLE_LOG);
        EaseUI.getInstance().init(this);
        JPushInterface.setDebugMode(!Config.IS_DISABLE_LOG);
        JPushInterface.init(this);
        // Every new chat message refreshes the unread tips (MainActivity); one outside the open chat
        // with its sender is notified under the sender's id, which ChatActivity cancels.
        EMChatManager.getInstance().addMessageListener(new EMChatManager.MessageListener() {
            @Override
            public void onMessage(EMMessage message) {
                EventBus.getDefault().post(new NewChatMessageEvent());
                // Skipped only when the chat screen is in front and open with this sender. For
                // example, chatting with 1001 while 1002 writes still notifies, with id 1002.
                if (!(ChatActivity.isOnForce && message.getFrom().equals(ChatActivity.chatId))) {
                    // The sender id is both the notification id and the PendingIntent request
                    // code, so each sender keeps one notification that a newer message replaces;
                    // parseInt throws for a non-numeric id.
                    int id = Integer.parseInt(message.getFrom());
                    Intent intent = new Intent(MyApplication.this, ChatActivity.class).putExtra("userId", message.getFrom())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, new NotificationCompat.Builder(MyApplication.this)
                            .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))
                            .setContentText(message.getText()).setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(MyApplication.this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .build());
                }
            }
        });
    }
}
