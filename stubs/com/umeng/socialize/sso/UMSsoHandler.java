package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK's platform handler base: a platform's own title and link, in force
 * once added to the SDK.
 */
public abstract class UMSsoHandler {
    private static final Map<SHARE_MEDIA, UMSsoHandler> ADDED = new HashMap<>();
    private String title;
    private String targetUrl;

    protected abstract SHARE_MEDIA getPlatform();

    public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return ADDED.get(platform);
    }

    public void addToSocialSDK() {
        synchronized (UMSsoHandler.class) {
            ADDED.put(getPlatform(), this);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
