package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's settings: the stand-in shows no toast of its own, so there is
 * nothing to close.
 */
public class SocializeConfig {

    public void closeToast() {
    }
}
