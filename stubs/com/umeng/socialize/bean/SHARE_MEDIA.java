package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list: the platforms the app offers.
 */
public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ
}
