/*
 * Registers the signed-in user with JPush by setting the alias to the user's id and the tags to a
 * fixed push tag plus a version tag. It records what JPush confirms in shared preferences so that
 * repeat calls can be skipped. requestSetAliasAndTag compares the wanted values with those records
 * through isDirverHasSeted before it calls the SDK. MyTagAliasCallback writes the records and the
 * time only when JPush reports success. Clearing sends an empty alias and an empty tag set, and on
 * success these overwrite the records, so the next request sets the values again.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;

import base.cn.figo.aiqilv.Config;
import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.utils.CommonUtil;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashSet;
import java.util.Set;

public class JpushHelper {
    public static final String SP_ALIAS = "sp_alias";
    public static final String SP_TAGS = "sp_tags";
    public static final String SP_LAST_TIME = "sp_last_time";

    public void requestSetAliasAndTag(Context context, UserBean driver) {
        Logger.d("requestSetAliasAndTag");
        if (driver == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // Skips the SDK call when the recorded alias and tag JSON already match what would be
        // sent.
        if (isDirverHasSeted(context.getApplicationContext(), driver)) {
            return;
        }
        HashSet<String> tags = createTag(context.getApplicationContext());
        Logger.i("jpush  try to set alias: %s,tag：%s", driver.getId(), new Gson().toJson(tags));
        // The result arrives in MyTagAliasCallback, which records the values only on success.
        JPushInterface.setAliasAndTags(context.getApplicationContext(), driver.getId(), tags, new MyTagAliasCallback(context.getApplicationContext()));
    }

    /**
     * 清除别名和标签
     */
    public void clearAliasAndTag(Context context) {
        HashSet<String> tags = new HashSet<>();
        Logger.i( "clearAliasAndTag");
        JPushInterface.setAliasAndTags(context.getApplicationContext(), "", tags, new MyTagAliasCallback(context.getApplicationContext()));
    }

    /**
     * Unlike the overload above, this uses the given context as it is and the caller's callback,
     * so nothing is recorded here unless that callback records it.
     */
    public void clearAliasAndTag(Context context, TagAliasCallback callback) {
        HashSet<String> tags = new HashSet<>();
        Logger.i( "clearAliasAndTag");
        JPushInterface.setAliasAndTags(context, "", tags, callback);
    }

    /**
     * True only when both records equal the current values; the tags are compared as Gson JSON
     * strings, so the saved string must come from the same serialisation as the one built here.
     */
    public boolean isDirverHasSeted(Context context, UserBean driver) {
        HashSet<String> tags = createTag(context);
        String oldTags = getRecordTags(context);
        String oldAlias = getRecordAlias(context);
        Logger.i("oldTags:" + oldTags);
        Logger.i("oldAlias:" + oldAlias);
        Logger.i("tags:" + new Gson().toJson(tags));
        Logger.i("id:" + driver.getId());
        return oldTags.equals(new Gson().toJson(tags)) && oldAlias.equals(driver.getId());
    }

    /**
     * 创建Tag，包含推送标签和版本号
     */
    public HashSet<String> createTag(Context context) {
        HashSet<String> tags = new HashSet<String>();
        tags.add(Config.JPUSH_TAG);
        // Example: version code 12 gives the tag "ver_12", so after an app update the check in
        // isDirverHasSeted fails and the values are set again.
        tags.add("ver_" + CommonUtil.getVersionCode(context.getApplicationContext()));
        return tags;
    }

    public String getRecordTags(Context context) {
        return MyApplication.getSharedPreferences().getString(SP_TAGS, "");
    }

    public String getRecordAlias(Context context) {
        return MyApplication.getSharedPreferences().getString(SP_ALIAS, "");
    }

    public void setRecordTags(Context context, String tags) {
        MyApplication.saveConfig(SP_TAGS, tags);
    }

    public void setRecordAlias(Context context, String alias) {
        MyApplication.saveConfig(SP_ALIAS, alias);
    }

    /**
     * 保存最后设置时间
     */
    public static void saveLastSetTime(long time) {
        // commit writes synchronously, so the time is stored before the method returns.
        MyApplication.getSharedPreferences().edit().putLong(SP_LAST_TIME, time).commit();
    }

    public long getLastSetTime() {
        // Returns 0 when no successful set has been recorded.
        return MyApplication.getSharedPreferences().getLong(SP_LAST_TIME, 0);
    }

    /**
     * Receives the SDK result of a set call; it keeps the context to reach preferences and to
     * reissue the call.
     */
    public class MyTagAliasCallback implements TagAliasCallback {
        Context context;

        public MyTagAliasCallback(Context context) {
            this.context = context;
        }

        @Override
        public void gotResult(int i, String s, Set<String> set) {
            Logger.i( "jpush  gotResult i: %d", i);
            // Codes other than 0 and 6002 are only logged, and the records stay unchanged.
            switch (i) {
                case 0:
                    // Stores what JPush reports back rather than what was requested, so the next
                    // comparison uses the confirmed alias and tags.
                    String tags = new Gson().toJson(set);
                    setRecordTags(context, tags);
                    setRecordAlias(context, s);
                    saveLastSetTime(System.currentTimeMillis());
                    Logger.i( "jpush set success alias:%s,tag: %s", s, tags);
                    break;
                case 6002:
                    // 失败后重新设置
                    Logger.i( "jpush set Failed 6002, retry set again");
                    // Retries with the alias and tags from this result and a new callback, so a
                    // further 6002 triggers another retry and a later success is recorded.
                    JPushInterface.setAliasAndTags(context, s, set, new MyTagAliasCallback(context.getApplicationContext()));
                    break;
            }
        }
    }
}
