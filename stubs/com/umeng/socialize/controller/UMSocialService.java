package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Stand-in for the share SDK's share service: hands the content to the system share sheet
 * (ACTION_SEND through a chooser) and reports completion to the listener on the main looper.
 */
public class UMSocialService {
    private static final int STATUS_OK = 200;
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private String appWebSite;
    private WeiXinShareContent weiXinShareContent;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(WeiXinShareContent weiXinShareContent) {
        this.weiXinShareContent = weiXinShareContent;
    }

    /** The share sheet carries text only (see UMImage). */
    public void setShareImage(UMImage image) {
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Text and link come from the service, for WEIXIN from its WeiXinShareContent; a handler added
     * for the platform overrides title and link.
     */
    public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        String title = null;
        String text = shareContent;
        String url = appWebSite;
        if (platform == SHARE_MEDIA.WEIXIN && weiXinShareContent != null) {
            title = weiXinShareContent.getTitle();
            text = weiXinShareContent.getShareContent();
            url = weiXinShareContent.getTargetUrl();
        }
        UMSsoHandler handler = UMSsoHandler.getHandler(platform);
        if (handler != null && handler.getTitle() != null) {
            title = handler.getTitle();
        }
        if (handler != null && handler.getTargetUrl() != null) {
            url = handler.getTargetUrl();
        }
        listener.onStart();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        Intent chooser = Intent.createChooser(send, platform.name());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, STATUS_OK, new SocializeEntity());
            }
        });
    }
}
