package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's image (a drawable resource or an image URL). The system share sheet
 * that the stand-in uses carries text only, so the image is not kept.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
