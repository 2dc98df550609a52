package base.cn.figo.aiqilv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import base.cn.figo.aiqilv.event.NewChatMessageEvent;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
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

    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveConfig(String key, String value) {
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
        instance = this;
        Fresco.initialize(this);
        Logger.init(getPackageName()).logLevel(Config.IS_DISABLE_LOG ? LogLevel.NONE : LogLevel.FULL);
        EMChat.getInstance().init(this);
        EMChat.getInstance().setDebugMode(!Config.IS_DISABLE_LOG);
        EaseUI.getInstance().init(this);
        JPushInterface.setDebugMode(!Config.IS_DISABLE_LOG);
        JPushInterface.init(this);
        // Every new chat message refreshes the unread tips (MainActivity).
        EMChatManager.getInstance().addMessageListener(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new NewChatMessageEvent());
            }
        });
    }
}
