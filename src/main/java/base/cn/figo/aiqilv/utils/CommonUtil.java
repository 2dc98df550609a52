/*
 * Small helpers built on a Context: the version code, hiding the keyboard, dp to pixel conversion
 * and the display metrics.
 */
package base.cn.figo.aiqilv.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

    /**
     * The app's versionCode, or 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only names the window whose keyboard is hidden through its window token; any
        // view in that window serves.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // density is pixels per dp, so 16 dp at density 2.0 gives 32.0 px; the result is not
        // rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static DisplayMetrics getDispalyMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
