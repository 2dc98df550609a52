/*
 * Opens WebActivity with the page URL and an optional title, summary and share image passed as
 * intent extras. Each overload puts only the extras it takes, so the other keys are absent from
 * the intent.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.ui.activity.WebActivity;

public class WebHelper {

    /**
     * Puts the title and the URL only.
     */
    public static void openWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extras_title", title);
        intent.putExtra("extras_url", url);
        context.startActivity(intent);
    }

    /**
     * Puts the URL only; the intent carries no "extras_title" extra.
     */
    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extras_url", url);
        context.startActivity(intent);
    }

    /**
     * Adds the summary and share image extras on top of the title and the URL.
     */
    public static void openWeb(Context context, String url, String title, String summary, String shareImage) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extras_title", title);
        intent.putExtra("extras_url", url);
        intent.putExtra("extras_summary", summary);
        intent.putExtra("extras_share_image", shareImage);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument form but without "extras_share_image".
     */
    public static void openWeb(Context context, String url, String title, String summary) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extras_title", title);
        intent.putExtra("extras_url", url);
        intent.putExtra("extras_summary", summary);
        context.startActivity(intent);
    }
}
