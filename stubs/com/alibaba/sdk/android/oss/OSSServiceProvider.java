package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the cloud storage SDK's provider: the one shared storage service.
 */
public class OSSServiceProvider {
    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
