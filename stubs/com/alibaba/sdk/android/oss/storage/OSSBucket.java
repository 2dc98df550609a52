package com.alibaba.sdk.android.oss.storage;

/**
 * Stand-in for the cloud storage SDK's bucket: a name.
 */
public class OSSBucket {
    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
