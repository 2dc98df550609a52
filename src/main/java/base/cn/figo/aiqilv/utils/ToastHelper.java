/*
 * Shows msg as a short toast in the given context.
 */
package base.cn.figo.aiqilv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void ShowToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
