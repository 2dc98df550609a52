package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push SDK: keeps this device's alias and tags in its own preferences and answers
 * with success on the main looper; {@link #deliver} makes a push arrive at the app's own receiver.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.api.EXTRA_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";
    private static final String PREFS = "push_stand_in";

    /** Nothing to connect to: the stand-in needs no setup. */
    public static void init(Context context) {
    }

    /** The stand-in writes no log of its own. */
    public static void setDebugMode(boolean debug) {
    }

    public static void setAliasAndTags(Context context, final String alias, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alias", alias).putStringSet("tags", kept).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, kept);
                }
            });
        }
    }

    /**
     * Sends the broadcast of a push to the app's own package: a custom message
     * (ACTION_MESSAGE_RECEIVED) carries the text as EXTRA_MESSAGE, a notification as EXTRA_ALERT.
     */
    public static void deliver(Context context, String action, String title, String message, String extrasJson) {
        Intent intent = new Intent(action).setPackage(context.getPackageName())
                .putExtra(EXTRA_TITLE, title)
                .putExtra(ACTION_MESSAGE_RECEIVED.equals(action) ? EXTRA_MESSAGE : EXTRA_ALERT, message)
                .putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
    }
}
