package base.cn.figo.aiqilv.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's own cache folder (crops, temporary photos, the chat background).
     */
    public static File getAppCacheDir(Context context) {
        return context.getCacheDir();
    }
}
