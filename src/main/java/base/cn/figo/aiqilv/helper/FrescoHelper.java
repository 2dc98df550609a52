/*
 * Builds image URIs for the image loader from local files, drawable resources, assets and remote
 * URLs. An empty remote URL falls back to the placeholder drawable. A URL on the image CDN prefix
 * gets a processing suffix appended, either a fixed avatar size, a chosen width, or a width plus
 * watermark; any other URL is passed through unchanged.
 */
package base.cn.figo.aiqilv.helper;

import android.net.Uri;
import android.text.TextUtils;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

public class FrescoHelper {

    public static Uri getUriFromFile(String filePath) {
        return Uri.parse("file://" + filePath);
    }

    public static Uri getUriFromResource(int resourceId) {
        return Uri.parse("res:///" + resourceId);
    }

    public static Uri getUriFromAsset(int assetId) {
        return Uri.parse("asset://" + assetId);
    }

    public static Uri getUriAvatar(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return getUriFromResource(R.drawable.ic_photo_hold);
        } else {
            if (imageUrl.startsWith("http://img-cdn.example/")) {
                // Avatars request a fixed 200-pixel-wide processed PNG.
                return Uri.parse(imageUrl + "@200w|180-1ci.png");
            } else {
                return Uri.parse(imageUrl);
            }
        }
    }

    public static Uri getUriDiyWidth(String imageUrl, int width) {
        if (TextUtils.isEmpty(imageUrl)) {
            return getUriFromResource(R.drawable.ic_photo_hold);
        } else {
            if (imageUrl.startsWith("http://img-cdn.example/")) {
                // The width goes into the suffix, e.g. width 600 gives "@600w_1.jpg".
                return Uri.parse(imageUrl + "@" + width + "w_1.jpg");
            } else {
                return Uri.parse(imageUrl);
            }
        }
    }

    public static Uri getWaterMark(String imageUrl, int width) {
        if (TextUtils.isEmpty(imageUrl)) {
            return getUriFromResource(R.drawable.ic_photo_hold);
        } else {
            if (imageUrl.startsWith("http://img-cdn.example/")) {
                // Watermark offsets scale with the width: width 600 gives y=30 and x=15, both by
                // integer division.
                int padding = width / 20;
                // URL-safe Base64 name of the watermark image
                String waterMark = "c2h1aXlpbi5wbmdAMTBQ";
                Uri uri = Uri.parse(imageUrl + "@" + width + "w_1.jpg|watermark=1&object=" + waterMark + "&t=100&p=7&&y=" + padding + "&x=" + padding / 2);
                Logger.i("uri:" + uri.toString());
                return uri;
            } else {
                return Uri.parse(imageUrl);
            }
        }
    }

}
