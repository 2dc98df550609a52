package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the share SDK's WeChat content: the title, text and link shared to WEIXIN (the image
 * is not kept, see UMImage).
 */
public class WeiXinShareContent {
    private String shareContent;
    private String targetUrl;
    private String title;

    public WeiXinShareContent(UMImage image) {
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
