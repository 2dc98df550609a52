package com.alibaba.sdk.android.oss.storage;

/**
 * Stand-in for the cloud storage SDK's in-memory object: bytes to upload under a key.
 */
public class OSSData extends OSSObject {
    private byte[] data;

    public OSSData(OSSBucket bucket, String key) {
        super(bucket, key);
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    @Override
    byte[] bytes() {
        return data;
    }
}
